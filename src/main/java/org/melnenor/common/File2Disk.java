/*
 * initDisk ignores its argument, getFileFromDisk always returns null, and main does nothing.
 */
package org.melnenor.common;

import java.io.File;

public class File2Disk {

/**
 * 
 * @param filepath 上传文件在磁盘中的路径
 */
	public void initDisk( File filepath ) {
		return;
	}

/**
 * 返回存储对象数组
 */
	public byte [] getFileFromDisk() {
		byte [] filebytes = null;
		return filebytes;
	}

	public static void main(String[] args) {

	}

}

package org.melnenor.client;

import java.io.File;

/** The folder of the file last opened or saved. */
public class LastDir {

	private File lastDir;

	public void updateLastDir(File file) {
		if (file != null) {
			lastDir = file.isDirectory() ? file : file.getParentFile();
		}
	}
}

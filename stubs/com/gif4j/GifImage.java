/*
 * Stand-in for the commercial gif4j library's GifImage, which no registry here serves: only the
 * members GifHelper calls. It holds a GIF's comment extension texts apart from the rest of the
 * file, which it keeps byte for byte.
 */
package com.gif4j;

import java.util.ArrayList;
import java.util.List;

public class GifImage {

	/** Header, logical screen descriptor and global colour table. */
	byte[] head = new byte[0];

	/** Every block but the comments and the trailer, each as it stood in the file. */
	final List<byte[]> blocks = new ArrayList<byte[]>();

	final List<String> comments = new ArrayList<String>();

	public void addComment(String comment) {
		comments.add(comment);
	}

	public String getComment(int index) {
		return comments.get(index);
	}

	public int getNumberOfComments() {
		return comments.size();
	}

	public void removeComment(int index) {
		comments.remove(index);
	}
}

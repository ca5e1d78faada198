/*
 * Creates a securex folder under the user's home directory and an empty text file inside it,
 * printing any I/O failure.
 */
package example;

import java.io.File;
import java.io.IOException;

public class CreatFile {
	public static void main(String args[]) {
		try {
			boolean success = (new File(System.getProperty("user.home") + "\\securex")).mkdir();
			File f1 = new File(System.getProperty("user.home") + "\\securex\\" + "aaaaaaaaaa.txt");
			success = f1.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

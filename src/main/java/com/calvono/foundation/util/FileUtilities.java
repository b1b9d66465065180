package com.calvono.foundation.util;

import java.io.FileWriter;
import java.io.IOException;

public class FileUtilities {

	/**
	 * writes the text to the file
	 * 
	 * @param content
	 *            text to write
	 * @param fileName
	 *            file to write to
	 */
	public static void toFile(String content, String fileName) throws IOException {
		FileWriter out = new FileWriter(fileName);
		try {
			out.write(content);
		} finally {
			out.close();
		}
	}
}

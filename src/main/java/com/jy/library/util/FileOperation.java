/*
 * Recursive size and delete helpers over folders, plus a size formatter.
 */
package com.jy.library.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileOperation {

	/**
	 * Bytes of every file under the folder; 0 when it doesn't exist.
	 */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		// listFiles is null for a plain file or a missing path, where length gives the file's
		// bytes or 0.
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			size += getFolderSize(f);
		}
		return size;
	}

	/**
	 * A short size such as 0KB, 12KB or 3.5MB.
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.#");
		if (size < 1024 * 1024) {
			// At most one decimal, with a trailing zero dropped: 1536 gives 1.5KB, 2048 gives 2KB
			// and 500 gives 0.5KB.
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * Deletes what is under the folder, and the folder too when deleteThisPath is set.
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
		File file = new File(filePath);
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children always get true, so nested folders go entirely; only the top folder
				// honors the flag.
				deleteFolderFile(f.getPath(), true);
			}
		}
		// exists is checked first, so a path that is already missing is not an error.
		if (deleteThisPath && file.exists() && !file.delete()) {
			throw new IOException("can't delete " + filePath);
		}
	}
}

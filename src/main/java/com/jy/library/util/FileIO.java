/*
 * UTF-8 text helpers in which both public readers funnel a stream into one private reader that
 * buffers all of it in memory.
 */
package com.jy.library.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIO {

	public static enum FileWriteMode {
		/**
		 * The only mode; any other value would open the file for appending.
		 */
		NEW;
	}

	/**
	 * Returns the whole file as UTF-8 text, or null when it can't be read.
	 */
	public static String readUTF8(String filePath) {
		try {
			// A missing file throws FileNotFoundException, which is an IOException, so it also
			// ends in null.
			return readUTF8(new FileInputStream(filePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * NEW replaces the file, making its folder first.
	 */
	public static void writeUTF8(String content, String filePath, FileWriteMode mode) throws IOException {
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file, mode != FileWriteMode.NEW);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Returns the asset as UTF-8 text, or null when it is missing.
	 */
	public static String readUTF8FromAsset(String filePath, Context context) {
		try {
			return readUTF8(context.getAssets().open(filePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Closes the stream it is given in every case, so callers hand over ownership.
	 */
	private static String readUTF8(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoding happens once, after all bytes are in, so a multi-byte character split
			// across two 4096-byte reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

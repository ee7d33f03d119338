/*
 * Extracts a ZIP stream into a folder; the path overload passes the archive's own folder to the
 * stream overload.
 */
package com.jy.library.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * Unpacks every entry of in under folder, making the folders the entries name.
	 */
	public static void decompress(File folder, ZipInputStream in) throws IOException {
		byte[] buf = new byte[8192];
		ZipEntry entry;
		try {
			while ((entry = in.getNextEntry()) != null) {
				File file = new File(folder, entry.getName());
				// File entries create their parent folders too, since no directory entry need come
				// before them.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int len;
				// read returns -1 at the end of the current entry, not of the archive, and that
				// ends this inner loop.
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
			}
		} finally {
			// The stream is always closed here, so the caller must not reuse it.
			in.close();
		}
	}

	/**
	 * Unpacks the zip file into the folder that holds it.
	 */
	public static void decompress(String zipPath) throws IOException {
		decompress(new File(zipPath).getParentFile(), new ZipInputStream(new FileInputStream(zipPath)));
	}
}

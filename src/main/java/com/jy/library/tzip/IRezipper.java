/*
 * Contract for editing a zip archive: adds, replacements and deletions are queued by entry path,
 * then commit writes the result to a new file. Each method reports success as a boolean.
 */
package com.jy.library.tzip;

import java.io.File;
import java.io.InputStream;

public interface IRezipper {
	public boolean add(String zipPath, File file);

	public boolean add(String zipPath, String filePath);

	public boolean replace(String zipPath, File file);

	public boolean replace(String zipPath, String filePath);

	public boolean replace(String zipPath, InputStream fileStream);

	public boolean delete(String zipPath);

	/**
	 * 修改或者添加后，需要进行commit
	 * 
	 * @param commitPath
	 *            完成后的文件路径
	 */
	public boolean commit(String commitPath);

	public boolean close();

	public boolean open(String zipFile);
}

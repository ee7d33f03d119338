/*
 * Rewrites a zip archive into a new file. open loads the source archive, then add, delete and
 * replace only record pending changes in three collections, and commit streams a fresh archive
 * from those records. The calls need the order open, queue changes, commit, close: every queueing
 * method returns false until open has succeeded, and commit reads the same sourceFile that close
 * later releases. In the output, added files come first, then the surviving source entries in
 * their original order, with any replacement content written under the source entry's name.
 */
package com.jy.library.tzip;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class DefaultZipper implements IRezipper {
	private ZipFile sourceFile = null; // Wrapper
	private final Map<String, File> filesToAdd; // ZipPath : LocalPath
	private final List<String> filesToDelete; // ZipPath
	private final Map<String, InputStream> filesToReplace; // ZipPath : NewFile				
	
	public DefaultZipper() {
		filesToAdd = new HashMap<>();
		filesToDelete = new ArrayList<>();
		filesToReplace = new HashMap<>();
	}
	
	@Override
	public boolean open(String zipFile) {
		
		try {
			// If this throws, sourceFile keeps its previous value, so with no earlier successful
			// open the queueing methods keep returning false.
			sourceFile = new ZipFile(zipFile);
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	public boolean add(String zipPath, File file) {
		if (sourceFile == null || file == null || !file.exists()) return false;
		// Keyed by zip path, so adding the same path twice keeps only the last file; the file is
		// only opened during commit, so it must still exist then.
		filesToAdd.put(zipPath, file);
		return true;
	}
	
	@Override
	public boolean add(String zipPath, String filePath) {
		File file = new File(filePath);
		return add(zipPath, file);
	}
	
	@Override
	public boolean delete(String zipPath) {
		if (sourceFile == null) return false;
		// Paths are matched exactly against source entry names during commit; a path that is not
		// in the source has no effect.
		filesToDelete.add(zipPath);
		return true;
	}
	
	@Override
	public boolean replace(String zipPath, File file) {
		if (sourceFile == null) return false;
		try {
			// The stream is opened here and stays open until commit reads and closes it.
			return replace(zipPath, new FileInputStream(file));
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	public boolean replace(String zipPath, String filePath) {
		File file = new File(filePath);
		return replace(zipPath, file);
	}
	
	@Override
	public boolean replace(String zipPath, InputStream fileStream) {
		if (sourceFile == null || fileStream == null) return false;
		filesToReplace.put(zipPath, fileStream);
		return true;
	}
	
	@Override
	public boolean commit(String commitPath) {
		try {
			File commitFile = new File(commitPath);
			if (!commitFile.exists()) {
				commitFile.createNewFile();
			}
			
			// Opened with append set to false, so an existing file at commitPath is overwritten
			// from its start.
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(commitFile, false));
			Enumeration<? extends ZipEntry> zipEntries = sourceFile.entries();
			// A 128-byte copy buffer shared by every entry copy below; each read loop ends when
			// read returns -1.
			byte[] buffer = new byte[128];
			
			// ADD
			for (Map.Entry<String, File> mapEntry : filesToAdd.entrySet()) {
				File newFile = mapEntry.getValue();
				
				ZipEntry newEntry = new ZipEntry(mapEntry.getKey());
				// ZipEntry.isDirectory is true when the name ends with '/', and no entry is
				// started for such a key.
				if (!newEntry.isDirectory()) {
					out.putNextEntry(newEntry);
				}
				
				InputStream inputStream = new FileInputStream(newFile);
				
				int size;
				while ((size = inputStream.read(buffer)) != -1) {
					out.write(buffer, 0, size);
				}
				
				out.closeEntry();
				inputStream.close();
			}
			
			// DELETE & REPLACE //
			while (zipEntries.hasMoreElements()){
				ZipEntry ze = zipEntries.nextElement();
				
				// Source directory entries are dropped, so the output holds only file entries
				// whose names carry their folders. An added file takes the place of its source entry.
				if (ze.isDirectory() || filesToDelete.contains(ze.getName()) || filesToAdd.containsKey(ze.getName())){
					continue;
				}
				
				// Untouched entries copy the source entry so their name and metadata carry over; the
				// data is compressed again, so the compressed size is left to the output stream.
				ZipEntry outEntry = new ZipEntry(ze);
				outEntry.setCompressedSize(-1);
				if (filesToReplace.containsKey(ze.getName())) {
					// replaced content has its own sizes and checksum
					outEntry = new ZipEntry(ze.getName());
				}
				out.putNextEntry(outEntry);
				
				InputStream inputStream;
				if (filesToReplace.containsKey(ze.getName())){
					inputStream = filesToReplace.get(ze.getName());
				}
				else{
					inputStream = sourceFile.getInputStream(ze);
				}
				
				int size;
				while ((size = inputStream.read(buffer)) != -1) {
					out.write(buffer, 0, size);
				}
				
				out.closeEntry();
				inputStream.close();
			}
			// Replacements whose path was deleted or is not in the source are closed unread.
			for (InputStream unused : filesToReplace.values()) {
				unused.close();
			}
			
			// Closing the ZipOutputStream writes the archive's central directory; without this the
			// output is not a readable zip.
			out.close();
			return true;
		}
		catch (FileNotFoundException e) {
			// Errors are logged under the tag "npk", and commit reports them by returning false.
			Log.e("npk", e.getLocalizedMessage());
			e.printStackTrace();
		}
		catch (IOException e) {
			Log.e("npk", e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return false;
	}
	
	@Override
	public boolean close() {
		try {
			// With no archive opened, close still returns true.
			if (sourceFile != null) {
				sourceFile.close();
			}
			return true;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
}

/*
 * Builds a small source archive, edits it through a DefaultZipper, and checks that commit writes
 * the edited set to a new file while the source keeps all four entries.
 */
package com.jy.library.tzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultZipperTest {

	/**
	 * Reads every entry into a name-to-text map; the TreeMap makes the equality check ignore entry
	 * order.
	 */
	private static Map<String, String> entries(String path) throws Exception {
		Map<String, String> entries = new TreeMap<String, String>();
		ZipFile zip = new ZipFile(path);
		for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
			entries.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), "UTF-8"));
		}
		zip.close();
		return entries;
	}

	@Test
	public void commitWritesTheSourceWithTheEdits() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
		String source = new File(dir, "source.zip").getPath();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(source));
		for (String name : new String[] { "dir/", "dir/keep.txt", "old.txt", "gone.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.endsWith("/") ? new byte[0] : ("was " + name).getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		File added = new File(dir, "added.txt");
		Files.write(added.toPath(), "new".getBytes("UTF-8"));

		IRezipper zipper = new DefaultZipper();
		// Edits fail before open, as does opening a missing archive.
		assertFalse(zipper.add("a.txt", added));
		assertFalse(zipper.delete("gone.txt"));
		assertFalse(zipper.open(new File(dir, "none.zip").getPath()));
		assertTrue(zipper.open(source));
		// add and replace reject a file path that doesn't exist, and later edits in the same
		// session still succeed.
		assertFalse(zipper.add("x.txt", new File(dir, "none.txt").getPath()));
		assertFalse(zipper.replace("old.txt", new File(dir, "none.txt")));
		assertTrue(zipper.add("new/added.txt", added.getPath()));
		assertTrue(zipper.replace("old.txt", new ByteArrayInputStream("replaced".getBytes("UTF-8"))));
		assertTrue(zipper.delete("gone.txt"));
		String result = new File(dir, "result.zip").getPath();
		assertTrue(zipper.commit(result));
		assertTrue(zipper.close());

		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("dir/keep.txt", "was dir/keep.txt");
		expected.put("new/added.txt", "new");
		expected.put("old.txt", "replaced");
		// The empty dir/ entry does not appear in the result, only files: keep.txt is copied
		// unchanged, old.txt takes the stream's text and gone.txt is absent.
		assertEquals(expected, entries(result));
		// The source still has its four entries, the directory included, so commit writes a
		// separate file.
		assertEquals(4, entries(source).size());
	}
}

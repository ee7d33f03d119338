/*
 * Tests the JSON updatables and the Updatable builder against a local StubServer serving files
 * from dataDir/served. Each update helper blocks on a latch until the background callback fires,
 * then returns the recorded outcome string.
 */
package com.jy.library.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.jy.library.util.FileIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appserver.StubServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdatableTest {
	private Context context;
	private String dataDir;
	private StubServer server;
	private String outcome;

	@Before
	public void serve() throws Exception {
		context = RuntimeEnvironment.getApplication();
		dataDir = context.getApplicationInfo().dataDir;
		server = new StubServer(new File(dataDir, "served"), 8099, 1);
	}

	@After
	public void stop() {
		server.stop();
	}

	private String served(String name, String content) throws Exception {
		FileIO.writeUTF8(content, dataDir + "/served/download/" + name, FileIO.FileWriteMode.NEW);
		return "http://localhost:8099/download/" + name;
	}

	/** Runs update and waits for its callback on the background thread. */
	private String update(JsonMapUpdatable map) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		map.update(new JsonMapUpdatable.UpdateCallback() {
			public void onDone() {
				outcome = "done";
				done.countDown();
			}

			public void onError() {
				outcome = "error";
				done.countDown();
			}
		});
		// Fails the test if no callback arrives within 10 seconds, instead of hanging.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return outcome;
	}

	private String update(JsonArrayUpdatable array) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		outcome = "";
		array.update(new JsonArrayUpdatable.UpdateCallback() {
			public void onDone() {
				outcome += "done";
				done.countDown();
			}

			public void onError(Exception e) {
				// Does not count down, so only onDone releases the wait; an error followed by done
				// reads "error,done".
				outcome += "error,";
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return outcome;
	}

	@Test
	public void jsonMapUpdatesFromUrlAndSavesKeys() throws Exception {
		String[] keys = { "apk_version", "db_version" };
		String local = dataDir + "/main.json";
		String remote = served("main.json", "{\"apk_version\":\"1.0.0\",\"db_version\":\"2\",\"db_path\":\"new\"}");
		JsonMapUpdatable map = new JsonMapUpdatable(keys, "file:///android_asset/main.json", local, remote, context);
		// No update has run yet, so the value is not the remote 2 and there are no updated keys.
		assertEquals("1", map.getKey("db_version", JsonMapUpdatable.FileLocation.LOCAL));
		assertNull(map.getUpdatedKeys());
		assertEquals("done", update(map));
		// Only the watched keys are compared, and only db_version comes back as changed; db_path
		// is not watched.
		assertEquals(Collections.singletonMap("db_version", "2"), map.getUpdatedKeys());
		map.saveUpdateKey("db_version");
		map.saveUpdateKey("missing");
		JsonMapUpdatable saved = new JsonMapUpdatable(keys, "file:///android_asset/none.json", local, remote, context);
		// A fresh instance whose asset is missing reads the saved local file: db_version is 2 but
		// db_path keeps its old value, so saveUpdateKey writes one key.
		assertEquals("2", saved.getKey("db_version", JsonMapUpdatable.FileLocation.LOCAL));
		assertEquals("https://updates.example/download/hs_tool/data.zip", saved.getKey("db_path", JsonMapUpdatable.FileLocation.LOCAL));
		// Unlike saveUpdateKey, this also brings db_path to the remote value, though db_path is
		// not a watched key.
		map.saveAllUpdatedKeys();
		assertEquals("new", new JsonMapUpdatable(keys, null, local, remote, context).getKey("db_path", JsonMapUpdatable.FileLocation.LOCAL));

		// A missing remote file and a body that is not JSON both end in onError.
		assertEquals("error", update(new JsonMapUpdatable(keys, null, local, remote + ".gone", context)));
		assertEquals("error", update(new JsonMapUpdatable(keys, null, local, served("bad.json", "not json"), context)));
		map = new JsonMapUpdatable(new String[] { "absent" }, null, local, remote, context);
		update(map);
		// With no watched key changed, getUpdatedKeys stays null rather than becoming an empty
		// map.
		assertNull(map.getUpdatedKeys());
		try {
			// Neither the asset nor the local file exists, so the constructor throws
			// FileNotFoundException.
			new JsonMapUpdatable(keys, "file:///android_asset/none.json", dataDir + "/none.json", remote, context);
			fail();
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void jsonArrayPrefersItsDataFileAndSavesTheRemoteArray() throws Exception {
		String local = dataDir + "/array.json";
		String asset = served("asset.json", "[1]");
		JsonArrayUpdatable array = new JsonArrayUpdatable(asset.replace("http://localhost:8099", dataDir + "/served"), local,
				served("array.json", "[3,4,5]"), context);
		assertEquals(1, array.at(0, JsonArrayUpdatable.FileLocation.LOCAL));
		assertNull(array.at(1, JsonArrayUpdatable.FileLocation.LOCAL));
		assertEquals("done", update(array));
		assertEquals(3, array.length(JsonArrayUpdatable.FileLocation.REMOTE_URL));
		array.saveUpdatedArray();
		array = new JsonArrayUpdatable(null, local, served("empty.json", "[]"), context);
		assertEquals(5, array.at(2, JsonArrayUpdatable.FileLocation.LOCAL));
		update(array);
		array.saveUpdatedArray();
		// An empty remote array leaves the saved file unchanged.
		assertEquals("[3,4,5]", FileIO.readUTF8(local));
		// A remote object in place of an array calls onError and then still calls onDone.
		assertEquals("error,done", update(new JsonArrayUpdatable(null, local, served("bad.json", "{}"), context)));
	}

	/**
	 * Updatable stub whose flags decide each read's result and whose read string records, in
	 * order, which reads ran.
	 */
	static class Probe extends Updatable {
		String read = "";
		private final boolean remote, local, assets;

		Probe(Context context) {
			super(context);
			remote = local = assets = true;
		}

		Probe(String remote, String local, String assets) {
			super(null);
			this.remote = !remote.isEmpty();
			this.local = !local.isEmpty();
			this.assets = !assets.isEmpty();
		}

		public boolean hasUpdate() {
			return remote;
		}

		public boolean readFromRemote() {
			read += "remote";
			return remote;
		}

		public boolean readFromLocal() {
			read += "local,";
			return local;
		}

		public boolean readFromAssets() {
			read += "assets";
			return assets;
		}
	}

	@Test
	public void builderCreatesTheCallersSubclassAndReadsInOrder() {
		// getUpdate reads only the remote source.
		assertEquals("remote", Updatable.Builder.getUpdate(Probe.class, null, "y", "", "").read);
		assertEquals("remote", Updatable.Builder.getUpdate(Probe.class, context).read);
		assertNull(Updatable.Builder.getUpdate(Probe.class, null, "", "y", "y"));
		// With two strings no Probe constructor fits, and the builder gives null.
		assertNull(Updatable.Builder.getUpdate(Probe.class, null, "y", "y"));
		// getLocal stops at the first local success and tries assets only when local fails.
		assertEquals("local,", Updatable.Builder.getLocal(Probe.class, null, "", "y", "y").read);
		assertEquals("local,assets", Updatable.Builder.getLocal(Probe.class, null, "", "", "y").read);
		// When both local sources fail the result is null, even though the remote would succeed.
		assertNull(Updatable.Builder.getLocal(Probe.class, null, "y", "", ""));
		assertNull(Updatable.Builder.getLocal(Updatable.class, context));
	}
}

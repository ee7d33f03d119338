/*
 * Runs one BinaryUpdatable per start command and wires its callback to the installer and to
 * stopSelf.
 */
package com.yj.hearthstoneassistant;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.jy.library.update.BinaryUpdatable;

import java.io.File;

/**
 * Downloads the APK in the "url" extra under <dataDir>/temp, hands it to the installer, then
 * stops.
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final BinaryUpdatable apkUpdatable = new BinaryUpdatable(getApplicationInfo().dataDir + "/temp/update.apk",
				intent.getStringExtra("url"));
		apkUpdatable.update(new BinaryUpdatable.ProgressCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(long current, long total) {
			}

			@Override
			public void onError(Exception ex) {
				stopSelf();
			}

			@Override
			public void onFinish() {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(apkUpdatable.getLocalPath())),
						"application/vnd.android.package-archive");
				// onFinish runs on the download thread, and starting an activity from a service
				// context needs a new task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(install);
				stopSelf();
			}
		});
		// If the process is killed, the system does not restart the service for this command.
		return START_NOT_STICKY;
	}
}

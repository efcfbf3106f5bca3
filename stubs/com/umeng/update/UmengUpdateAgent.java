/*
 * Stand-in for the update service, which can't be had. The setting "umeng.update.server" (a system
 * property) names the stand-in server on this machine: a file or a loopback URL of a properties
 * file with versionCode, version, updateLog and path. The check compares that versionCode with the
 * app's own and answers the listener later, on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener = null;

	public static String serverUrl() {
		return System.getProperty("umeng.update.server",
				new File(System.getProperty("java.io.tmpdir"), "selfie-server/update.properties").toURI().toString());
	}

	public static void update(Context context) {
		final Context appContext = context.getApplicationContext();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				UpdateResponse response = null;
				try {
					Properties props = new Properties();
					InputStream in = new URL(serverUrl()).openStream();
					props.load(in);
					in.close();
					int latest = Integer.parseInt(props.getProperty("versionCode", "0").trim());
					int own = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
					response = new UpdateResponse();
					response.hasUpdate = latest > own;
					response.version = props.getProperty("version");
					response.updateLog = props.getProperty("updateLog");
					response.path = props.getProperty("path");
					status = response.hasUpdate ? 0 : 1;
				} catch (Exception e) {
					status = 3;
				}
				final int updateStatus = status;
				final UpdateResponse updateInfo = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onUpdateReturned(updateStatus, updateInfo);
						}
					}
				});
			}
		}, "update check").start();
	}

	/** The stand-in checks on any network. */
	public static void setUpdateOnlyWifi(boolean wifiOnly) {
	}

	/** The stand-in never pops up by itself; the listener decides. */
	public static void setUpdateAutoPopup(boolean popup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Copies the file the server names into the app's download folder, in the background. */
	public static void startDownload(Context context, final UpdateResponse response) {
		final File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File source = new File(response.path);
					dir.mkdirs();
					InputStream in = new FileInputStream(source);
					OutputStream out = new FileOutputStream(new File(dir, source.getName()));
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					in.close();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "update download").start();
	}
}

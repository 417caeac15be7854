/*
 * Saves a URL's content to DraroVan/Downloads on external storage and posts MessageEvent(101,
 * "SUCCESS") on the default EventBus when done. download creates both folders if needed and
 * rejects names resolving outside the download folder. It then percent-encodes the URL, streams it
 * to the file in 23 KiB chunks and makes the file readable. Any exception is printed and
 * swallowed, so a failure posts no event.
 */
package com.drarovan.android.downloader;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.drarovan.android.model.events.MessageEvent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.greenrobot.eventbus.EventBus;

public class FileDownloader {
	private String storagePath;

	/**
	 * chmod 777 opens access to all users, while setReadable(true, true) grants read to the owner
	 * only.
	 */
	private static void makeReadable(File file) {

		// Below API 16 a shell command is used
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			try {
				Runtime.getRuntime()
						.exec("chmod 777 " + file.getCanonicalPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// From API 16 on the File API is used
		else {
			file.setReadable(true, true);
		}
	}

	public void download(Context context, String productUnescapedUri,
			String downloadFileName) {

		try {

			storagePath = Environment.getExternalStorageDirectory().toString();

			File appFolder = new File(storagePath, "/DraroVan/");
			if (!appFolder.exists()) {
				appFolder.mkdir();
			}

			File downloadFolder = new File(storagePath + "/DraroVan/",
					"Downloads/");
			if (!downloadFolder.exists()) {
				downloadFolder.mkdir();
			}

			makeReadable(downloadFolder);

			File file = new File(downloadFolder, downloadFileName);
			// Canonical paths resolve "..", so a name like "../x" is rejected. The trailing
			// separator also rejects a sibling folder such as "../Downloads2/x".
			if (!file.getCanonicalPath().startsWith(
					downloadFolder.getCanonicalPath() + File.separator)) {
				throw new IOException("Download file name outside folder: "
						+ downloadFileName);
			}

			/*
			 * Define InputStreams to read from the URLConnection opened by
			 * "URL.openConnection"
			 */

			String productEscapedUri = Uri.encode(productUnescapedUri,
					"@#&=*+-_.,:!?()/~'%");
			URL url = new URL(productEscapedUri);
			URLConnection urlConnection = url.openConnection();
			BufferedInputStream inputStream = new BufferedInputStream(
					urlConnection.getInputStream(), 23 * 1024);

			/* Define Streams to write to external storage */
			FileOutputStream outputStream = new FileOutputStream(file);

			/* Copy the response in fixed-size chunks */

			byte[] buffer = new byte[23 * 1024];
			int len;
			// read returns -1 at end of stream and may fill only part of the buffer, so each pass
			// writes just len bytes.
			while ((len = inputStream.read(buffer, 0, 23 * 1024)) != -1) {
				outputStream.write(buffer, 0, len);
			}

			makeReadable(file);

			outputStream.close();
			inputStream.close();

			EventBus.getDefault().post(new MessageEvent(101, "SUCCESS"));

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}

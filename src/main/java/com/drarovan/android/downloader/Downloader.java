/*
 * Each intent's "downloadFileName" and "downloadURL" extras go to a new FileDownloader, which runs
 * on the IntentService worker thread.
 */
package com.drarovan.android.downloader;

import android.app.IntentService;
import android.content.Intent;

public class Downloader extends IntentService {

	public Downloader() {
		super("download_file_service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String downloadFileName = intent.getStringExtra("downloadFileName");
		String url = intent.getStringExtra("downloadURL");

		new FileDownloader().download(getApplicationContext(), url,
				downloadFileName);

	}


}

/*
 * Waits for the DownloadManager completion broadcast of one download id. When it arrives, it opens
 * the system installer on the downloaded APK, but only if the APK has this app's package name and
 * the same signing certificates as the installed app. UpdateManager creates it with the id
 * returned by enqueue and registers it.
 */
package com.xh.shm.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

public class DownLoadCompleteReceiver  extends BroadcastReceiver{
	/**
	 * Broadcasts for any other download id are ignored.
	 */
	private long id;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("receiver","on receive");
		long receivedId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
		if(receivedId == id){
			DownloadManager mDownloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri fileUri = mDownloadManager.getUriForDownloadedFile(receivedId);
			Toast.makeText(context,"下载完成",Toast.LENGTH_SHORT).show();
			Intent install = new Intent(Intent.ACTION_VIEW);
			// Turns the content URI into a file path, which both the signature check and
			// Uri.fromFile need.
			String path = ContentUtils.getPath(context,fileUri);
			Log.e("update",path);
			// On a failed check a toast reports it and no installer is started.
			if (!hasSameSigner(context, path)) {
				Toast.makeText(context,"安装包校验失败",Toast.LENGTH_SHORT).show();
				return;
			}
			install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			// Needed because a receiver's context is not an Activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		}
	}

	public DownLoadCompleteReceiver(long id ){
		this.id = id;
	}

	private static boolean hasSameSigner(Context context, String path) {
		PackageManager pm = context.getPackageManager();
		// Reads package name and signatures from the archive file without installing it.
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		// Rejects archives that cannot be parsed, have no signatures, or belong to another
		// package.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so both lists must hold equal
			// certificates in the same order.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

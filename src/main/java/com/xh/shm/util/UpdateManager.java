/*
 * Compares a server-reported version with the installed versionName and, when the server's version
 * is newer, asks the user to confirm before downloading the APK through the system
 * DownloadManager. Accepting enqueues the download into the public Downloads folder as shm.apk. It
 * then registers a DownLoadCompleteReceiver, built with the enqueued id, for the download-complete
 * broadcast. Otherwise a toast says the app is already current.
 */
package com.xh.shm.util;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.xh.shm.javaBean.Versionupdate;

public class UpdateManager {

	public static void Update(final Versionupdate versionupdate, final Context context) {
		// Fallback used when the package lookup fails.
		String currentVersion = "1.0";
		try {
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionName;
		}catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (isNewer(versionupdate.getVersion(),currentVersion)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle("版本更新")
					.setMessage("检查到新版本，是否立即更新？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(versionupdate.getUrl()));
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
							.setTitle("同学帮帮忙").setDescription("正在下载更新")
							.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,"shm.apk");
					DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
					long id = downloadManager.enqueue(request);
					Toast.makeText(context,"开始下载",Toast.LENGTH_SHORT).show();
					// The receiver gets the id returned by enqueue, and it is registered only
					// after the user confirms.
					context.registerReceiver(new DownLoadCompleteReceiver(id),new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.create().show();
		} else {
			Toast.makeText(context,"已经是最新版本了~",Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * Compares dot-separated versions numerically part by part: major first, then minor, then
     * patch, with a missing current patch treated as 0. For example, 1.2.1 against 1.2 compares 1
     * > 0 and gives true, and 1.10 against 1.9 gives true because 10 > 9. Equal versions give
     * false, as does a new version with no third part whose first two parts match.
     */
    private static boolean isNewer(String newVersion,String currentVersion) {
        boolean result = false;
        String newVersions[] = newVersion.split("\\.");
        String currentVersions[] = currentVersion.split("\\.");
        Log.e("version",newVersion+"  "+currentVersion);
        if (Integer.parseInt(newVersions[0]) > Integer.parseInt(currentVersions[0])) {
            result = true;
        } else if (Integer.parseInt(newVersions[0]) < Integer.parseInt(currentVersions[0])) {
            result = false;
        } else {
            if (Integer.parseInt(newVersions[1]) > Integer.parseInt(currentVersions[1])) {
                result = true;
            } else if (Integer.parseInt(newVersions[1]) < Integer.parseInt(currentVersions[1])) {
                result = false;
            } else if (newVersions.length > 2) {
                result = Integer.parseInt(newVersions[2]) > (currentVersions.length > 2 ? Integer.parseInt(currentVersions[2]) : 0);
            }
        }

        return result;
    }
}

/*
 * Downloads an APK from the intent's url extra into a fixed file on external storage, on the
 * IntentService worker thread. While it runs, a Runnable on the Handler refreshes a progress
 * notification once a second. Dismissing the notification sends a cancel broadcast; CancelReceiver
 * then messages the Handler, which stops the service. onDestroy unregisters the receiver,
 * disconnects the connection and stops the refresh. After downloadFile returns, a completion
 * broadcast with the file path goes out only when the bytes written equal a positive
 * Content-Length.
 */
package com.renbetro.client.customer.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.renbetro.client.customer.R;
import com.renbetro.client.customer.activity.MainActivity;
import com.renbetro.client.customer.util.LogUtil;
import com.renbetro.client.customer.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 处理要下载的文件，并在下载完成之后向外发送广播，同时在通知栏显示下载进度条
 *
 */
public class DownloadService extends IntentService {

	private static final String TAG = DownloadService.class.getSimpleName();
	/**
	 * Kept as a field so onDestroy can disconnect a download that is still in progress.
	 */
	private HttpURLConnection huc;
	private RemoteViews rViews;
	private Notification notification;
	private NotificationManager notificationManager;

	//文件总长度
	private int fileLength;
	//文件下载长度  见 downloadFile方法
	private int downloadLength;

	/**
	 * Created once per service instance, so later intents handled by the same instance reuse the
	 * registration.
	 */
	private BroadcastReceiver receiver;

	//handler 用于post进度更新消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.i(this, "得到消息");
			// The message is not inspected, so any message stops the service.
			stopSelf();
		}
	};
	//持续更新下载进度的线程，每隔1s post一次
	private Runnable run = new Runnable() {

		@Override
		public void run() {
			// The percentage uses integer arithmetic, so 512 of 2048 bytes gives 512*100/2048 =
			// 25.
			rViews.setProgressBar(R.id.download_pb, 100,
					downloadLength * 100 / fileLength, false);
			notification.contentView = rViews;
			notificationManager.notify(0, notification);
			// Reschedules itself until removeCallbacks(run) runs at the end of onHandleIntent or
			// in onDestroy.
			handler.postDelayed(run, 1000);
		}
	};


	public DownloadService() {
		super("com.renbetro.client.customer.DownloadService");
	}

	/**
	 * 在启动Service之后，该方法就会在后台执行，此时不需要手动开启Thread.
	 * Service执行完成之后就会自动停止执行
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// Requires an extras Bundle holding a url string.
		String url = intent.getExtras().getString("url");
		//得到SDcard下的名为Youayou的文件夹，不存在则创建
		File downloadTo = new File(Environment
				.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Renbetro");

		// The mkdir result is ignored, so a failure only shows up later as FileNotFoundException
		// in downloadFile.
		if (!downloadTo.exists()) {
			downloadTo.mkdir();
		}
		//创建下载文件
		File downloadFile = new File(downloadTo, "renbetro.apk");
		//创建通知
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.ic_launcher, getResources().getString(R.string.version_update),
				System.currentTimeMillis());
		Intent intentNotifi = new Intent(this, MainActivity.class);
		notification.contentIntent = PendingIntent.getActivity(this, 0, intentNotifi, 0);
		notification.contentIntent = null;

		//当用户取消下载的时候 通用BroadcastReceiver处理
		//创建广播过滤器
		IntentFilter intentFilter = new IntentFilter("com.renbetro.client.customer.downloadCancel");
		//注册广播
		//再次启动时已注册过，沿用同一个
		if (receiver == null) {
			receiver = new CancelReceiver();
			registerReceiver(receiver, intentFilter);
		}
		//创建PendingIntent  点击通知栏取消 广播出Intent 让BroadcasrRecevicer接收
		Intent cancelIntent = new Intent("com.renbetro.client.customer.downloadCancel");
		// Fires when the user dismisses the notification, sending the cancel action that
		// CancelReceiver listens for.
		notification.deleteIntent = PendingIntent.getBroadcast(this, 1, cancelIntent, 0);

		//创建 进度条
		rViews = new RemoteViews(getPackageName(), R.layout.download_pb);
		// The bar starts at 0 of 100 before any byte is read.
		rViews.setProgressBar(R.id.download_pb, 100, 0, false);
		notification.contentView = rViews;
		//显示进度条
		notificationManager.notify(0, notification);

		// Reset for each intent so the count from an earlier download cannot satisfy the
		// completion check.
		downloadLength = 0;
		downloadFile(url, downloadFile);
		//下载完成删除通知
		handler.removeCallbacks(run);
		// Removes the notification whether the download finished, failed or was cancelled.
		notificationManager.cancel(0);
		//文件下载完成 或者中途被取消 都会走到这里
		if (fileLength > 0 && fileLength == downloadLength) {
			// For example, a Content-Length of 2048 with 2048 bytes written sends this broadcast,
			// but a download cut off at 1024 bytes does not.
			Intent completeIntent = new Intent("com.renbetro.client.customer.downloadComplete");
			completeIntent.putExtra("downloadFile", downloadFile.getPath());

			sendBroadcast(completeIntent);
		}
	}

	/**
	 * 下载APK文件
	 *
	 * @param url          HTTP请求的地址
	 * @param downloadFile 保存文件的files
	 */
	private void downloadFile(String url, File downloadFile) {
		InputStream ips = null;
		FileOutputStream op = null;
		try {
			// The file is opened and truncated before connecting, so a failed request still leaves
			// an empty or partial file.
			op = new FileOutputStream(downloadFile);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "找不到保存下载文件的目录");
			e.printStackTrace();
			return;
		}

		try {
			URL urlBase = new URL(url);
			huc = (HttpURLConnection) urlBase.openConnection();
			huc.setRequestMethod("GET");
			//读取超时时间为10s
			huc.setReadTimeout(10000);
			//连接超时3s
			huc.setConnectTimeout(3000);
			//得到文件总长度
			String s = huc.getHeaderField("Content-Length");
			if (s != null) {
				fileLength = Integer.valueOf(s);
				//得到字节输入流
				ips = huc.getInputStream();
				//得到HTTP返回状态
				int resCode = huc.getResponseCode();
				// getInputStream is called before this check, and for an error status it throws
				// IOException, which the catch below handles.
				if (resCode == HttpURLConnection.HTTP_OK) {
					// The refresh loop starts only after a 200 response with a parsed length.
					handler.post(run);//每隔1s 更新下进度条
					byte[] bytes = new byte[1024];
					int len;
					while ((len = ips.read(bytes)) != -1) {
						assert op != null;
						//写入读到的字节数
						op.write(bytes, 0, len);
						//用于进度条显示
						downloadLength += len;
					}

				} else {
					Log.e(TAG, "服务器返回码" + resCode);
				}
			} else {
				// Without a Content-Length header nothing is downloaded, and a fileLength of 0
				// keeps the completion check false.
				fileLength = 0;
				ToastUtil.showShortToast(getApplicationContext(), "Update failed");
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (op != null) {
					op.close();
				}
				if (ips != null) {
					ips.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		//服务结束或者取消的时候 注销广播
		unregisterReceiver(receiver);
		// huc stays null only if this instance never opened a connection.
		if (huc != null) {
			huc.disconnect();
		}

		//移除线程
		handler.removeCallbacks(run);
		super.onDestroy();
	}

	/**
	 * It only messages the handler, which calls stopSelf.
	 */
	private class CancelReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(this, "得到终止service 广播");
			handler.sendEmptyMessage(1);
			LogUtil.i(this, "得到终止service 广播...");
		}
	}
}

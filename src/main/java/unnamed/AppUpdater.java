/*
 * Checks for an app update, lets the user choose, then downloads and installs the package. A
 * thread running this object fetches the update type, description and URL and posts message 0.
 * handleMessage runs on the constructing thread and turns that message into a toast or dialog.
 * downloadTask runs download, which writes progress and apkFile, posts message 2 per chunk and
 * posts message 1 at the end. download reads downloadUrl, which run sets only for types "1" and
 * "9", so the check must finish first.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.mid.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdater implements Handler.Callback, Runnable {

	public String updateDesc;
	private boolean cancelled;
	private static AppUpdater instance = null;
	public Handler uiHandler;
	public String downloadUrl;
	private String updateType;
	private int progress;
	ProgressBar progressBar;
	private TextView progressText;
	LayoutInflater inflater;
	Context context;
	/**
	 * Set after the first check result is handled; from then on, results of types other than "1"
	 * and "9" show nothing.
	 */
	private boolean hasResult;
	private AlertDialog dialog;
	String apkFile;
	private HttpFetcher requestSender;
	private UpdateCheckRequest updateRequest;
	private boolean installing;
	public Runnable downloadTask;

	/**
	 * The check itself runs when a thread runs this updater.
	 */
	public AppUpdater(Context context) {
		this.context = context;
		instance = this;
		// Handler(this) binds to the constructing thread's looper, so construct this on the UI
		// thread for handleMessage to update views.
		uiHandler = new Handler(this);
		updateRequest = new UpdateCheckRequest();
		requestSender = new HttpFetcher(updateRequest, null, context);
		downloadTask = new Runnable() {
			public void run() {
				download();
			}
		};
	}

	// 下载更新包：进度以消息2通知，结束时发消息1，arg1为1表示文件已完整下载
	final void download() {
		// arg1 starts at 0, so any exception below still reaches handleMessage as a failed
		// download.
		Message done = new Message();
		done.what = 1;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// An unknown length (-1) skips progress updates and accepts whatever was read as
			// complete.
			int size = connection.getContentLength();
			File file = new File(Environment.getExternalStorageDirectory(), "com.taobao.mid");
			file.mkdirs();
			file = new File(file, "update.apk");
			InputStream input = connection.getInputStream();
			FileOutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int total = 0;
			for (int count; (count = input.read(buffer)) != -1; ) {
				output.write(buffer, 0, count);
				total += count;
				if (size > 0) {
					// Whole percent, e.g. 2048 of 8192 bytes gives 25; the handler reads the field
					// when message 2 arrives.
					progress = total * 100 / size;
					uiHandler.sendEmptyMessage(2);
				}
			}
			output.close();
			input.close();
			apkFile = file.getPath();
			// A byte count that differs from a known length leaves arg1 at 0, so no install is
			// offered.
			done.arg1 = (size < 0 || total == size) ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		uiHandler.sendMessage(done);
	}

	final void showToast(String notice) {
		if (instance != null) {
			Toast toast = Toast.makeText(context, notice, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			if(updateType.equals("9")){
				finish();
			}
		}
	}

	private void showInstallDialog() {
		if (instance != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle("提示").setMessage("更新已完成，请确认立即安装。")
					.setPositiveButton("确定", new InstallConfirmListener(this))
					.setNegativeButton("取消", new NoOpClickListener(this));
			dialog = builder.create();
			dialog.setOnDismissListener(new InstallDismissListener(this));
			dialog.show();
		}
	}

	private void showBackgroundDownloadDialog(String notice) {
		if (instance != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle("提示").setMessage(notice)
					.setPositiveButton("后台更新", new DownloadClickListener(this))
					.setNegativeButton("取消", new InstallCancelListener(this));
			builder.setOnCancelListener(new CancelDialogListener(this));
			builder.show();
		}
	}

	final void finish() {
		dismissDialog();
	}

	private void showForceUpdateDialog(String notice) {
		if (instance != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context)
					.setTitle("提示").setMessage(notice)
					.setPositiveButton("确定", new LayoutDownloadClickListener(this))
					.setNegativeButton("取消", new RetryClickListener(this));
			builder.setOnCancelListener(new RetryCancelListener(this));
			builder.show();
		}
	}

	final void onInstallCancelled() {
	}

	final void installApk(String fileName) {
		// The package-archive MIME type routes the file to the system installer; finish then drops
		// the stored dialog.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(fileName);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		finish();
	}

	public void dismissDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}

	/**
	 * Message 2 refreshes the progress views when they are set, 0 handles the check result and 1
	 * ends a download. Returning false lets the Handler's own handleMessage run too.
	 */
	public boolean handleMessage(Message msg) {
		if (msg.what == 2) {
			if (progressBar != null) {
				progressBar.setProgress(progress);
				if (progressText != null) {
					progressText.setText(progress + "%");
				}
			}
		}
		if (msg.what == 0) {
			cancelled = false;
			// Types "1" and "9" act on every result. "2" shows the no-update toast, and all other
			// types show the error toast, only while hasResult is false.
			if (!hasResult && updateType.equals("2")) {
				showToast(context.getResources().getString(R.string.notice_noupdate));
			} else if (updateType.equals("1")) {
				// Only an http or https URL opens the dialog, whose text is the description
				// carried in msg.obj.
				if (URLUtil.isNetworkUrl(downloadUrl)) {
					showBackgroundDownloadDialog((String) msg.obj);
				} else {
					showToast("错误的URL");
				}
			} else if (!hasResult && (updateType.equals("-1") || updateType.equals("0"))) {
				showToast(context.getResources().getString(R.string.notice_errorupdate));
			} else if (updateType.equals("9")) {
				if(URLUtil.isNetworkUrl(downloadUrl)) {
					showForceUpdateDialog((String) msg.obj);
				}
				else {
					showToast("错误的URL");
				}
			} else if(!hasResult && updateType.equals("3")) {
				showToast(context.getResources().getString(R.string.notice_errorupdate));
			}	else if(!hasResult && updateType.equals("4")) {
				showToast(context.getResources().getString(R.string.notice_errorupdate));
			} else if(!hasResult) {
				showToast(context.getResources().getString(R.string.notice_errorupdate));
			}
			hasResult = true;
		} else if (msg.what == 1) {
			installing = false;
			if (msg.arg1 == 1) {
				// Type "9" starts the installer at once; other types ask first.
				if (updateType.equals("9")) {
					installApk(apkFile);
				} else {
					showInstallDialog();
				}
			} else {
				showToast(context.getResources().getString(R.string.notice_errorupdate));
			}
		}
		return false;
	}

	public void run() {
		try {
			// A null type makes equals throw, and the catch treats it as type "-1" like any other
			// failure.
			updateType = (String) requestSender.fetch(null);
			updateDesc = updateRequest.getUpdateDesc();
			if (updateType.equals("1") || updateType.equals("9")) {
				downloadUrl = updateRequest.getUpdateUrl();
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = updateDesc;
			uiHandler.sendMessage(msg);
		} catch (Exception e) {
			// This message has no obj, so handleMessage shows the error toast unless a result was
			// already handled.
			updateType = "-1";
			uiHandler.sendEmptyMessage(0);
		}
	}

}

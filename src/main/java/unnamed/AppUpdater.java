package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

public class AppUpdater implements Handler.Callback, Runnable {

	public String apkPath;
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
	private boolean hasResult;
	private AlertDialog dialog;
	String apkFile;
	private HttpFetcher requestSender;
	private UpdateCheckRequest fetcher;
	private boolean installing;
	public Runnable downloadTask;

	final void showToast(String notice) {
		if (instance != null) {
			Toast toast = Toast.makeText(context, notice, 5000);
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
			AlertDialog dialog = builder.create();
			dialog.setOnDismissListener(new InstallDismissListener(this));
			builder.show();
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
			if (!hasResult && updateType.equals("2")) {
				showToast(context.getResources().getString(R.string.notice_noupdate));
			} else if (updateType.equals("1")) {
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
			updateType = (String) requestSender.fetch((byte[]) null);
			apkPath = fetcher.getUpdateDesc();
			if (updateType.equals("1") || updateType.equals("9")) {
				downloadUrl = fetcher.getUpdateUrl();
			}
			Message msg = new Message();
			msg.what = 0;
			msg.obj = apkPath;
			uiHandler.sendMessage(msg);
		} catch (Exception e) {
			updateType = "-1";
		}
	}

}

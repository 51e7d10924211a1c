/*
 * Dialog button handler that stores a LayoutInflater built from the updater's context, then runs
 * the updater's downloadTask on a new daemon thread; if starting fails, a 下载失败 toast is shown.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.LayoutInflater;

class LayoutDownloadClickListener implements DialogInterface.OnClickListener{
	/**
	 * 弹出对话框，升级确定下载，程序下载
	 */
	final AppUpdater updater;

    LayoutDownloadClickListener(AppUpdater updater){
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which){
        try{
            // Assigned before start(), so the new thread already sees it.
            this.updater.inflater = LayoutInflater.from(this.updater.context);
            Thread thread = new Thread(updater.downloadTask);
            thread.setDaemon(true);
            thread.start();
        } catch (Exception e) {
            this.updater.showToast("下载失败");
            e.printStackTrace();
        }
    }
}  // class close

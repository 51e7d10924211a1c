/*
 * Dialog button handler that clears the updater's progressBar and then runs its downloadTask on a
 * new daemon thread; if starting fails, a 下载失败 toast is shown.
 */
package unnamed;

import android.content.DialogInterface;

class DownloadClickListener implements DialogInterface.OnClickListener{
	/**
	 * 弹出对话框，确定是否下载升级
	 */
    final AppUpdater updater;

    DownloadClickListener(AppUpdater updater){
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which){
        try{
        	this.updater.progressBar = null;
            Thread thread = new Thread(updater.downloadTask);  //执行下载对话框和对应显示
            // As a daemon thread, it does not keep the JVM alive by itself.
            thread.setDaemon(true);
            thread.start();
        	} catch (Exception e) {
            this.updater.showToast("下载失败");
            e.printStackTrace();
        }
    }
}  // class close

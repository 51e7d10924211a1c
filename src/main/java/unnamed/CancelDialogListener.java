package unnamed;

import android.content.DialogInterface;

/**
 * Dialog cancel listener that passes a cancel of the dialog, such as by the back key, on to the
 * updater's onInstallCancelled().
 */
class CancelDialogListener implements DialogInterface.OnCancelListener{
	/**
	 *取消下载对话框
	 */
	final AppUpdater updater;
	
	CancelDialogListener(AppUpdater updater){
		this.updater = updater;
	}

    @Override
    public void onCancel(DialogInterface dialogInterface){
        this.updater.onInstallCancelled();
    }//onCancel() close
}	// class close

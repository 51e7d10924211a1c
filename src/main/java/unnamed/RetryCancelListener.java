/*
 * Dialog cancel listener that calls the updater's finish() whenever the dialog is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

class RetryCancelListener implements DialogInterface.OnCancelListener{
	
	final AppUpdater updater;

    RetryCancelListener(AppUpdater updater){
        this.updater = updater;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface){
        this.updater.finish();
    }
}  // class close

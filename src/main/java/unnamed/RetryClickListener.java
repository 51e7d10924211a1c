/*
 * Dialog button handler that calls the updater's finish() on any click, whatever button index is
 * passed.
 */
package unnamed;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener{
	/**
	 * 继续升级
	 */
	final AppUpdater updater;

    RetryClickListener(AppUpdater updater){
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which){
        this.updater.finish();
    }
}//class close

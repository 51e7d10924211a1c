/*
 * Click handler whose onClick does nothing; it holds the updater but calls nothing on it.
 */
package unnamed;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener{
	/**
	 *不升级下载
	 */
	final AppUpdater updater;

    NoOpClickListener(AppUpdater updater){
        this.updater = updater;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which){
    }  //onClick() close
}  // class close

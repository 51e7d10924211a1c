/*
 * Dialog button listener that installs owner.apkFile; any exception is caught, shown as a toast
 * and printed, so the click never propagates it.
 */
package unnamed;

import android.content.DialogInterface;

class InstallConfirmListener implements android.content.DialogInterface.OnClickListener {
	final AppUpdater owner;
	InstallConfirmListener(AppUpdater owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try
        {
      owner.installApk(owner.apkFile);
        }catch(Exception ex)
        {
      owner.showToast("\u6253\u5f00\u5b89\u88c5\u5305\u5931\u8d25");
      ex.printStackTrace();
        }
	}

}

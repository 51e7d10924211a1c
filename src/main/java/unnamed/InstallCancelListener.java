/*
 * Dialog button listener that calls owner.onInstallCancelled on any click, whichever button was
 * pressed.
 */
package unnamed;

import android.content.DialogInterface;

class InstallCancelListener implements DialogInterface.OnClickListener {
	final AppUpdater owner;
	InstallCancelListener(AppUpdater owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.onInstallCancelled();
	}

}

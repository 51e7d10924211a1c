/*
 * Dismiss listener holding an AppUpdater; closing the dialog triggers no action.
 */
package unnamed;

import android.content.DialogInterface;

class InstallDismissListener implements DialogInterface.OnDismissListener {
	final AppUpdater owner;
	InstallDismissListener(AppUpdater owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

}

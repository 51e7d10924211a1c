/*
 * Dialog button listener that finishes the owner's activity whichever button is pressed, ignoring
 * both the dialog and the button index.
 */
package unnamed;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final TitleBarController owner;

    ExitDialogClickListener(TitleBarController titleBarController) {
        owner = titleBarController;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.finish();
    }

}

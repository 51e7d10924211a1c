/*
 * Dialog button listener bound to a TitleBarController; its onClick takes no action, whichever
 * button is pressed.
 */
package unnamed;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

    final TitleBarController owner;

    DialogClickListener(TitleBarController titleBarController) {
        owner = titleBarController;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}

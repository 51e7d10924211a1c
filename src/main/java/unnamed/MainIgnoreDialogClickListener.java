/*
 * Dialog button listener holding a MainActivity reference; its onClick takes no action and never
 * uses that reference.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.mid.MainActivity;

public class MainIgnoreDialogClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    public MainIgnoreDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}

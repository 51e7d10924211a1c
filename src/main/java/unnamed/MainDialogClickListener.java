/*
 * Dialog button listener that keeps a MainActivity, but its onClick has an empty body, so presses
 * trigger no action of their own.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.mid.MainActivity;

public class MainDialogClickListener implements DialogInterface.OnClickListener {
  final MainActivity activity;

  public MainDialogClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
};

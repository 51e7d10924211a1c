/*
 * On a dialog button click, hides the session panel for the activity and then finishes that
 * activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.taobao.mid.MainActivity;

public class ExitDialogListener implements DialogInterface.OnClickListener{

	final MainActivity activity;
	
	public ExitDialogListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SessionManager.getInstance(this.activity).hidePanel();
        activity.finish();
	}

}

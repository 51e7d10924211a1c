/*
 * Handles a tap on the day mall's night switch. The switch state is copied into a global flag and
 * reported to the container's group handler with a message code that depends on the state.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.taobao.mid.MainDaySubLayout;
import com.taobao.mid.TaoApplication;

public class DayMallNightSwitchClickListener implements View.OnClickListener {
	final MainDaySubLayout dayMallContainer;

	public DayMallNightSwitchClickListener(MainDaySubLayout layout) {
		this.dayMallContainer = layout;
	}

	/**
	 * Copies the switch state into isnightnotify_on. It posts 3646 when on and 3662 when off, with
	 * the new value as obj.
	 */
	public void onClick(View view) {
		if (this.dayMallContainer.nightmallswitcher.isChecked()) {
			// The flag is set before the message is built, so obj and the global agree when the
			// handler reads them.
			TaoApplication.isnightnotify_on = true;
			Message msg1 = new Message();
			msg1.what = 3646;
			msg1.obj = Boolean.valueOf(TaoApplication.isnightnotify_on);
			this.dayMallContainer.groupHandler.sendMessage(msg1);
		}else{
			TaoApplication.isnightnotify_on = false;
			Message msg2 = new Message();
			msg2.what = 3662;
			msg2.obj = Boolean.valueOf(TaoApplication.isnightnotify_on);
			this.dayMallContainer.groupHandler.sendMessage(msg2);
		}
		
	}
}

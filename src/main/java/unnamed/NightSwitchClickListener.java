/*
 * On each click, copies the checked state of layout.nightmallswitcher into
 * TaoApplication.isnightnotify_on and notifies the layout's groupHandler. It sends code 3646 when
 * checked and 3662 when not, with the new state boxed as a Boolean in obj.
 */
package unnamed;

import android.os.Message;
import android.view.View;

import com.taobao.mid.MainNightSubLayout;
import com.taobao.mid.TaoApplication;

public class NightSwitchClickListener implements View.OnClickListener {
  final MainNightSubLayout layout;

  public NightSwitchClickListener(MainNightSubLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onClick(View view) {
    if (layout.nightmallswitcher.isChecked()) {
      TaoApplication.isnightnotify_on = true;

      Message rm = new Message();
      rm.what = 3646;
      rm.obj = TaoApplication.isnightnotify_on;
      layout.groupHandler.sendMessage(rm);

    } else {
      TaoApplication.isnightnotify_on = false;

      Message rm = new Message();
      rm.what = 3662;
      rm.obj = TaoApplication.isnightnotify_on;
      layout.groupHandler.sendMessage(rm);

    }
  }
};

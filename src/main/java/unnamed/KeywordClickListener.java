/*
 * Handles a tap on a keyword tag in a MainNightSubLayout. It highlights the tapped tag, clears the
 * others and stores its text in TaoApplication.selectstring. It then resets the recommendation
 * list, its scroller and lastscrollindex, and sends message 4015 with the keyword to the layout's
 * handler.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.mid.MainNightSubLayout;
import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

public class KeywordClickListener implements View.OnClickListener {
  final MainNightSubLayout layout;

  public KeywordClickListener(MainNightSubLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onClick(View view) {
    String tempkeyword = null;
    for (int i = 0; i < layout.scrollkeywordlayout.getChildCount(); i++) {
      RelativeLayout scrolllayout = (RelativeLayout) layout.scrollkeywordlayout.getChildAt(i);
      TextView tempkeywordview = (TextView) scrolllayout.getChildAt(0);
      if (view == tempkeywordview) {
        tempkeywordview.setBackgroundResource(R.drawable.scrollkeywordbk);
        tempkeyword = (String) tempkeywordview.getText();
        TaoApplication.selectstring = tempkeyword;
        // The second selection follows only keywords listed in second_strlist_keyword. With that
        // list ["A","B"], tapping "A" sets both globals, while tapping "C" changes only
        // selectstring.
        if (layout.second_strlist_keyword.contains(tempkeyword)) {
          TaoApplication.second_selectstring = tempkeyword;
        }
      } else {
        tempkeywordview.setBackgroundResource(0);
      }
    }
    layout.recomlistAdapter.clear();
    layout.horscrollrecomitemview.smoothScrollTo(0, 0);
    layout.horscrollrecomitemview.closeIndexNotify();
    layout.lastscrollindex = 0;
    Message msg = new Message();
    msg.what = 4015;
    msg.obj = tempkeyword;
    // When no tag matched the clicked view, obj is null here.
    layout.handler.sendMessage(msg);
  }
};

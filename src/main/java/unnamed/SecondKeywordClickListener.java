/*
 * Handles a tap on a second-level keyword tag in scrollkeywordlayout1. It highlights the tapped
 * tag, clears the others and stores its text only in TaoApplication.second_selectstring. It then
 * empties recomlistAdapter1, scrolls horscrollrecomitemview1 back to the start, resets
 * lastscrollindex1 and sends message 4016 with the keyword to the layout's handler.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.mid.MainNightSubLayout;
import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

public class SecondKeywordClickListener implements View.OnClickListener {
  final MainNightSubLayout layout;

  public SecondKeywordClickListener(MainNightSubLayout layout) {
    this.layout = layout;
  }

  @Override
  public void onClick(View view) {
    String tempkeyword = null;
    for (int i = 0; i < layout.scrollkeywordlayout1.getChildCount(); i++) {
      RelativeLayout scrolllayout = (RelativeLayout) layout.scrollkeywordlayout1.getChildAt(i);
      TextView tempkeywordview = (TextView) scrolllayout.getChildAt(0);
      if (view == tempkeywordview) {
        tempkeywordview.setBackgroundResource(R.drawable.scrollkeywordbk);
        // The tag text must be a plain String, because another CharSequence type makes this cast
        // throw.
        tempkeyword = (String) tempkeywordview.getText();
        TaoApplication.second_selectstring = tempkeyword;
      } else {
        tempkeywordview.setBackgroundResource(0);
      }
    }
    layout.recomlistAdapter1.clear();
    layout.horscrollrecomitemview1.smoothScrollTo(0, 0);
    layout.horscrollrecomitemview1.closeIndexNotify();
    layout.lastscrollindex1 = 0;
    // 加载相应的数据
    Message msg = new Message();
    msg.what = 4016;
    msg.obj = tempkeyword;
    // If no tag matched the clicked view, obj is null.
    layout.handler.sendMessage(msg);
  }
};

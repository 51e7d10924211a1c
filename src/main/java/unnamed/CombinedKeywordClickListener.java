/*
 * Handles a tap on a first-level keyword tag in a MainNightSubLayout. It gives the tapped tag the
 * highlight background, clears the others, and writes the tag text to both
 * TaoApplication.selectstring and second_selectstring. It then empties the recommendation list,
 * scrolls its horizontal view back to the start, resets lastscrollindex and sends message 4015
 * with the keyword to the layout's handler.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.mid.MainNightSubLayout;
import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

/**
 * 一级词的点击响应，同时设置二级选择词
 */
public class CombinedKeywordClickListener implements View.OnClickListener {
  final MainNightSubLayout layout;

  public CombinedKeywordClickListener(MainNightSubLayout layout) {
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
        // The tag text must be a plain String, because any other CharSequence makes this cast
        // throw.
        tempkeyword = (String) tempkeywordview.getText();
        TaoApplication.selectstring = tempkeyword;
        TaoApplication.second_selectstring = tempkeyword;
      } else {
        tempkeywordview.setBackgroundResource(0);
      }
    }
    layout.recomlistAdapter.clear();
    layout.horscrollrecomitemview.smoothScrollTo(0, 0);
    layout.horscrollrecomitemview.closeIndexNotify();
    layout.lastscrollindex = 0;
    // 加载相应的数据
    Message msg = new Message();
    msg.what = 4015;
    // If the clicked view matches no tag, tempkeyword stays null and the message still goes out
    // with a null obj.
    msg.obj = tempkeyword;
    layout.handler.sendMessage(msg);
  }
};

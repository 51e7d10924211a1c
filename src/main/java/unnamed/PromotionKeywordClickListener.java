/*
 * Resets every keyword in layout.scrollkeywordlayout and highlights the clicked one. It then
 * scrolls the recommendation view back to its start and resets lastscrollindex. Finally it sends
 * message 3984 to layout.handler and stores a fixed keyword in TaoApplication.selectstring.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.mid.MainDaySubLayout;
import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

public class PromotionKeywordClickListener implements View.OnClickListener {

	final MainDaySubLayout layout;

	public PromotionKeywordClickListener(MainDaySubLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {

		for(int i = 0; i < layout.scrollkeywordlayout.getChildCount(); i++) {
			RelativeLayout rl = (RelativeLayout)layout.scrollkeywordlayout.getChildAt(i);
			// Each child must be a RelativeLayout whose first child is a TextView, and the clicked
			// view must itself be a TextView, or the casts throw.
			TextView content = (TextView)rl.getChildAt(0);
			content.setTextColor(0xff003399);
			content.setBackgroundResource(0);
		}

		//选中的背景色
		((TextView)v).setTextColor(0xffffffff);
		((TextView)v).setBackgroundResource(R.drawable.scrollkeywordbk);

		//回到至顶
		layout.horscrollrecomitemview.smoothScrollTo(0, 0);
		layout.horscrollrecomitemview.closeIndexNotify();
		layout.lastscrollindex = 0;
		Message msg = new Message();
		msg.what = 3984;
		layout.handler.sendMessage(msg);
		TaoApplication.selectstring = "促销";

	}

}

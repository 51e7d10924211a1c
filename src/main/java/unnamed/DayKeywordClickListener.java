/*
 * Highlights the tapped keyword in the tab row of layout.scrollkeywordlayout and stores its text
 * in TaoApplication.selectstring. It then empties the recommendation grid, resets its horizontal
 * scroll, and sends message 4015 with that keyword to layout.handler.
 */
package unnamed;

import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.mid.MainDaySubLayout;
import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

public class DayKeywordClickListener implements View.OnClickListener {
	final MainDaySubLayout layout;

	public DayKeywordClickListener(MainDaySubLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onClick(View clicked) {
		String selstring = null;
		int tabNumber = layout.scrollkeywordlayout.getChildCount();
		
		// Each tab is a RelativeLayout whose first child is the TextView that gets the click. Only
		// the clicked one is painted white on the keyword background; every other tab is reset to
		// 0xff003399 with no background.
		for (int i = 0; i < tabNumber; i++) {
			TextView view = (TextView) ((RelativeLayout) layout.scrollkeywordlayout
					.getChildAt(i)).getChildAt(0);

			if (clicked == view) {
				
				view.setTextColor(0xffffffff);
				view.setBackgroundResource(R.drawable.scrollkeywordbk);
				selstring = (String)view.getText();
				TaoApplication.selectstring = selstring;
			} else {
				view.setTextColor(0xff003399);
				view.setBackgroundResource(0);
			}
		}

		layout.recomlistAdapter.clear();
		layout.recomitem_gridview.setAdapter(layout.recomlistAdapter);
		layout.horscrollrecomitemview.smoothScrollTo(0, 0);
		layout.horscrollrecomitemview.closeIndexNotify();
		layout.lastscrollindex = 0;
        
		Message msgOut = new Message();
		msgOut.what = 4015;
		// selstring stays null when the clicked view matched no tab.
		msgOut.obj = selstring;
		layout.handler.sendMessage(msgOut);
	}
}

/*
 * Drives a horizontally scrolling grid that marks the current item on a detail page and lets the
 * user jump to another. The current item is kept in currentIndex and marked by storing
 * R.drawable.frame under "pressed_index_id" in its adapter map, with R.color.transparent written
 * to the previous one. setIndex(index, true) sizes and centres the strip, and 2 s later its own
 * Handler calls showGridView, which scrolls to the current item's page and slides the grid in.
 * Taps go to parent_handler as message 149 with the new position and a direction code.
 */
package com.taobao.mid.sublayout;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.taobao.mid.R;
import com.taobao.mid.TaoApplication;

import java.util.Map;

import unnamed.AppUtil;
import unnamed.PageAnimations;

//商品详情页中的商品切换v-gridview
public class DetailGridView implements Handler.Callback ,AdapterView.OnItemClickListener{
	/**
	 * Message code for the internal handler; handleMessage reacts to no other code.
	 */
	private final static int SHOW_GRIDVIEW = 2;
	private GridView gridView;
	private RelativeLayout.LayoutParams layoutParams;
	private LinearLayout layout;
	private HorizontalScrollView scrollView;
	private SimpleAdapter adapter;
	private Handler handler;
	private Handler parent_handler;
	/**
	 * -1 means no current item: onItemClick then ignores taps, and setIndex skips clearing an old
	 * mark.
	 */
	private int currentIndex;

	public DetailGridView(SimpleAdapter adapter_temp, ViewGroup group,
			Handler hanlder) {
		adapter = adapter_temp;
		parent_handler = hanlder;
		// A Handler made this way uses the Looper of the constructing thread, so construction must
		// happen on a thread that has one, such as the UI thread.
		handler = new Handler(this);
		currentIndex = -1;
		// group's child 2 must be a HorizontalScrollView holding a RelativeLayout whose child 0 is
		// this LinearLayout; the LinearLayout's child 0 is the GridView fetched below.
		layout = (LinearLayout) ((RelativeLayout) ((HorizontalScrollView) group
				.getChildAt(2)).getChildAt(0)).getChildAt(0);
		layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		scrollView = (HorizontalScrollView) group.findViewById(R.id.scrollView);
		gridView = (GridView) ((LinearLayout) ((RelativeLayout) ((HorizontalScrollView) group
				.getChildAt(2)).getChildAt(0)).getChildAt(0)).getChildAt(0);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
		case SHOW_GRIDVIEW:
			// Uses currentIndex at delivery time, so a setIndex call within the 2 s delay changes
			// where the grid scrolls.
			showGridView(currentIndex);
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Message message = new Message();
		message.what=149;
		message.arg1=position;
		// arg2 is 141 when moving to a higher index and 140 when moving to a lower one. Tapping
		// the current item sends nothing, nor does a tap while no item is current (-1, the
		// detail is closing).
		if(currentIndex != -1 && currentIndex<position)
		{
			((Map<String, Object>)adapter.getItem(currentIndex)).put("pressed_index_id", R.color.transparent);
			((Map<String, Object>)adapter.getItem(position)).put("pressed_index_id", R.drawable.frame);
			adapter.notifyDataSetChanged();
			currentIndex=position;
			message.arg2 = 141;
			parent_handler.sendMessage(message);
		}
		else if(currentIndex>position)
		{
			((Map<String, Object>)adapter.getItem(currentIndex)).put("pressed_index_id", R.color.transparent);
			((Map<String, Object>)adapter.getItem(position)).put("pressed_index_id", R.drawable.frame);
			adapter.notifyDataSetChanged();
			currentIndex=position;
			message.arg2 = 140;
			parent_handler.sendMessage(message);
		}
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	/**
	 * Recentres only while the grid is visible and the scroll view is narrower than the screen;
	 * the strip width comes from the last setIndex(…, true).
	 */
	public void setGridViewPosition() {
		WindowManager wm = (WindowManager) TaoApplication.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		RelativeLayout.LayoutParams layout_temp = (android.widget.RelativeLayout.LayoutParams) scrollView
				.getLayoutParams();
		// The left margin centres the strip, so an 800 px screen and a 605 px strip give a margin
		// of 97; a strip wider than the screen is left-aligned.
		if (gridView.getVisibility() == View.VISIBLE
				&& layout_temp.width < dm.widthPixels) {
			layout_temp.leftMargin = Math.max((dm.widthPixels - layoutParams.width) / 2, 0);
			scrollView.setLayoutParams(layout_temp);
		}
	}

	public void setIndex(int index, boolean bFromUser) {
		
		// Clearing the old mark before setting the new one leaves at most one map holding the
		// frame; index must lie within the adapter's range.
		if(currentIndex != -1){
			((Map<String, Object>)adapter.getItem(currentIndex)).put("pressed_index_id", R.color.transparent);
		}
		currentIndex=index;
		((Map<String, Object>)adapter.getItem(currentIndex)).put("pressed_index_id", R.drawable.frame);
		adapter.notifyDataSetChanged();

		// With bFromUser false only the mark moves: there is no resize and no delayed reveal.
		if (bFromUser) {

			int count = adapter.getCount();
			// Example: 10 items give 10*56 + 9*5 = 605 px.
			layoutParams.width=count*56+(count-1)*5;
			layout.setLayoutParams(layoutParams);
			RelativeLayout.LayoutParams layout_temp = (android.widget.RelativeLayout.LayoutParams) scrollView
					.getLayoutParams();
			WindowManager wm = (WindowManager) TaoApplication.context
					.getSystemService(Context.WINDOW_SERVICE);
			Display disp = wm.getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			disp.getMetrics(dm);
			if (AppUtil.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
					&& layoutParams.width < dm.widthPixels) {//landscape
				
				layout_temp.leftMargin = (dm.widthPixels - layoutParams.width) / 2;
				scrollView.setLayoutParams(layout_temp);
				
			} else if (AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
					&& layoutParams.width < dm.widthPixels) {//portrait
				

				layout_temp.leftMargin = (dm.widthPixels - layoutParams.width) / 2;
				scrollView.setLayoutParams(layout_temp);
				
			} else {
				// Reached when the strip is at least as wide as the screen, e.g. 10 items (605 px)
				// on a 480 px portrait screen, or when the orientation is neither value.
				layout_temp.leftMargin = 0;
				scrollView.setLayoutParams(layout_temp);
				
			}
			// Each call queues another reveal, and earlier queued ones are not removed.
			handler.sendEmptyMessageDelayed(SHOW_GRIDVIEW, 2000);
		}
	}

	public void setVisibility(int visible) {
		gridView.setVisibility(visible);
	}

	public void showGridView(int position) {
		WindowManager wm = (WindowManager) TaoApplication.context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp;
		DisplayMetrics dm;
		if (AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			disp = wm.getDefaultDisplay();
			dm = new DisplayMetrics();
			disp.getMetrics(dm);
			// Portrait: a 480 px wide screen gives numRound 7, so position 10 scrolls to 10/8*480
			// = 480 px, while positions 0 to 7 stay at 0.
			int numRound = dm.widthPixels * 12 / 800;
			if (position > numRound)
				scrollView.scrollTo(position / (numRound + 1)
						* dm.widthPixels, 0);
			else
				scrollView.scrollTo(0, 0);
		} else {
			disp = wm.getDefaultDisplay();
			dm = new DisplayMetrics();
			disp.getMetrics(dm);
			// Landscape: an 800 px wide screen gives numRound 12, so position 20 scrolls to
			// 20/13*800 = 800 px, while position 12 stays at 0.
			int numRound = dm.widthPixels * 20 / 1280;
			if (position > numRound)
				scrollView.scrollTo(position / (numRound + 1)
						* dm.widthPixels, 0);
			else
				scrollView.scrollTo(0, 0);
		}
		// A GONE grid stays hidden. Otherwise it is made VISIBLE and slides in.
		if (gridView.getVisibility() != View.GONE) {
			gridView.setVisibility(View.VISIBLE);
			gridView.startAnimation(PageAnimations.getInstance().pushBottomIn);
		}
	}

}

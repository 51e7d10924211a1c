/*
 * Builds the advanced filter drop-down: a single-choice list of R.array.advance_filter entries
 * shown in a popup under the view whose id is getRelateID(). Choosing a row dismisses the popup,
 * copies the row's text onto the button found by buttonId, marks the row in the adapter and posts
 * message 147 to parentHandler with the row in arg1. initialBtnState puts the button and the
 * adapter back on row 0. setWidth does nothing, so the button text is never shortened for
 * orientation.
 */
package com.taobao.mid.searchfilter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taobao.mid.R;

import unnamed.CheckedListAdapter;
import unnamed.PopupPanel;

public class Popup_advance_Filter extends PopupPanel implements AdapterView.OnItemClickListener {

	private Activity parentActivity;
	private ListView advance_list;
	private RelativeLayout view;
	private CheckedListAdapter advance_adapter;
	/**
	 * Static: all instances share it, and each constructor replaces it.
	 */
	private static String[] advanceitem;
	private Button advanceBtn;

	public Popup_advance_Filter(Activity parentActivity, Handler handler,
			int buttonId) {
		super(parentActivity, handler, buttonId);
		this.parentActivity = parentActivity;
		advanceitem = parentActivity.getResources().getStringArray(
				R.array.advance_filter);
		RelativeLayout v = (RelativeLayout) super.getParentView().getChildAt(1);
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		setArrowPosition(ARROW_MIDDLE);
		view = (RelativeLayout) inflater.inflate(R.layout.popup_advance_filter,
				v).findViewById(R.id.advance_layout);
		// The inflated container's child 0 must be the ListView; unlike the other two filters, no
		// row is checked at construction.
		advance_list = (ListView) view.getChildAt(0);
		advance_adapter = new CheckedListAdapter(parentActivity,
				R.layout.popup_single_choice, advanceitem);
		advance_list.setAdapter(advance_adapter);
		advance_list.setOnItemClickListener(this);
		advanceBtn = (Button)parentActivity.findViewById(buttonId);
	}

	public void ShowWindow() {
		this.getPopupWindow().showAsDropDown(
				parentActivity.findViewById(getRelateID()), -85, 10);
	}
	
	//恢复初始状态
	public void initialBtnState(){
		advanceBtn.setText(advanceitem[0]);
		advance_adapter.setSelectedIndex(0);
		advance_adapter.notifyDataSetChanged();	
	}
	
	@Override
	public void setWidth(Configuration newConfig) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		getPopupWindow().dismiss();
		advanceBtn.setText(advanceitem[position]);
		advance_adapter.setSelectedIndex(position);
		Message msg = new Message();
		// Only the row index is sent and obj stays null, so the receiver has to map it back to an
		// entry itself.
		msg.arg1 = position;
		msg.what = 147;
		parentHandler.sendMessage(msg);
	}	
	

}

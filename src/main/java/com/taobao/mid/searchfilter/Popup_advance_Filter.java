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
	private ListView sort_list;
	private RelativeLayout view;
	private CheckedListAdapter sort_array;
	private static String[] advanceitem;
	private Button advanceBtn;

	public Popup_advance_Filter(Activity parentActivity, Handler handler,
			int buttonId) {
		super(parentActivity, handler, buttonId);
		this.parentActivity = parentActivity;
		// This static array is replaced on each construction and shared by all instances.
		advanceitem = parentActivity.getResources().getStringArray(
				R.array.advance_filter);
		RelativeLayout v = (RelativeLayout) super.getParentView().getChildAt(1);
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		setArrowPosition(2);
		view = (RelativeLayout) inflater.inflate(R.layout.popup_advance_filter,
				v).findViewById(R.id.advance_layout);
		sort_list = (ListView) view.getChildAt(0);
		sort_array = new CheckedListAdapter(parentActivity,
				R.layout.popup_single_choice, advanceitem);
		sort_list.setAdapter(sort_array);
		sort_list.setOnItemClickListener(this);
		advanceBtn = (Button)parentActivity.findViewById(buttonId);
	}

	public void ShowWindow() {
		this.getPopupWindow().showAsDropDown(
				parentActivity.findViewById(getRelateID()), -85, 10);
	}
	
	//恢复初始状态
	public void initialBtnState(){
		// The reset restores the first entry's text and selection index 0.
		advanceBtn.setText(advanceitem[0]);
		sort_array.setSelectedIndex(0);
		sort_array.notifyDataSetChanged();	
	}
	
	@Override
	public void setWidth(Configuration newConfig) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		getPopupWindow().dismiss();
		advanceBtn.setText(advanceitem[position]);
		sort_array.setSelectedIndex(position);
		Message msg = new Message();
		msg.arg1 = position;
		// What 147 marks an advance choice; only the position is sent, in arg1.
		msg.what = 147;
		parentHandler.sendMessage(msg);
	}	
	

}

/*
 * Builds the sort-order drop-down: a single-choice list from R.array.entries_list_sequencing shown
 * under the anchor view. The selection is reflected on a button layout, with the text in child 0
 * and the arrow image in child 1. It is also sent to parentHandler as message 143 with the
 * matching key from order_array. setBtnState maps a row to the button's label and arrow,
 * initialBtnState restores row 0, and setWidth does nothing.
 */
package com.taobao.mid.searchfilter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.mid.R;

import unnamed.CheckedListAdapter;
import unnamed.PopupPanel;

public class Popup_sort_Filter extends PopupPanel implements AdapterView.OnItemClickListener {

	private Activity parentActivity;
	private ListView sort_list;
	private RelativeLayout view;
	private CheckedListAdapter sort_adapter;
	private String[] sortitem;
	private RelativeLayout btn_layout;
	
	/**
	 * Indexed by list row, so the resource array must list its entries in this same order and have
	 * at most five of them, or onItemClick throws.
	 */
	public static final String[] order_array = { "_coefp", "bid", "_bid", "_ratesum",
		"_sale" };

	/** 得到排序所有的名称 */
	public Popup_sort_Filter(Activity parentActivity, Handler handler,
			int buttonId) {
		super(parentActivity, handler, buttonId);
		this.parentActivity = parentActivity;		
		RelativeLayout v = (RelativeLayout) super.getParentView().getChildAt(1);
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		view = (RelativeLayout) inflater.inflate(R.layout.popup_sort_filter, v)
				.findViewById(R.id.sort_layout);
		setArrowPosition(ARROW_RIGHT);
		sort_list = (ListView) view.getChildAt(0);
		sortitem = parentActivity.getResources().getStringArray(R.array.entries_list_sequencing);
		sort_adapter = new CheckedListAdapter(parentActivity,
				R.layout.popup_single_choice, sortitem);
		sort_list.setAdapter(sort_adapter);
		sort_list.setOnItemClickListener(this);
		// Row 0 starts checked, matching the label that initialBtnState restores.
		sort_list.setItemChecked(0, true);
		btn_layout = (RelativeLayout)parentActivity.findViewById(buttonId);
	}

	public void ShowWindow() {
		// Shifted 50 px left and 10 px down from the anchor.
		this.getPopupWindow().showAsDropDown(
				parentActivity.findViewById(getRelateID()), -50, 10);
	}
	
	//恢复初始状态
	public void initialBtnState(){
		((TextView)btn_layout.getChildAt(0)).setText("排序:人气");
		((ImageView)btn_layout.getChildAt(1)).setBackgroundResource(R.drawable.order_arrow);
		// The label and arrow set just above are the same as those from setBtnState(0).
		sort_adapter.setSelectedIndex(0);
		sort_adapter.notifyDataSetChanged();	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.getPopupWindow().dismiss();
		setBtnState(position);
		sort_adapter.setSelectedIndex(position);
		Message msg = new Message();
		// Row 1 sends "bid" and row 2 sends "_bid"; the row index itself is not sent.
		msg.obj = order_array[position];
		msg.what = 143;
		parentHandler.sendMessage(msg);
	}
	
	public void setBtnState(int position){
		// Rows 1 and 2 share the price label and differ only in the arrow: row 1 gets
		// order_arrow_up and row 2 gets order_arrow. Any position outside 0 to 4 leaves the button
		// unchanged.
		switch(position){
		case 0: 
			((TextView)btn_layout.getChildAt(0)).setText("排序:人气");
			((ImageView)btn_layout.getChildAt(1)).setBackgroundResource(R.drawable.order_arrow);
			break;
		case 1: 
			((TextView)btn_layout.getChildAt(0)).setText("排序:价格");
			((ImageView)btn_layout.getChildAt(1)).setBackgroundResource(R.drawable.order_arrow_up);
			break;
		case 2: 
			((TextView)btn_layout.getChildAt(0)).setText("排序:价格");
			((ImageView)btn_layout.getChildAt(1)).setBackgroundResource(R.drawable.order_arrow);
			break;
		case 3: 
			((TextView)btn_layout.getChildAt(0)).setText("排序:信誉");
			((ImageView)btn_layout.getChildAt(1)).setBackgroundResource(R.drawable.order_arrow);
			break;
		case 4: 
			((TextView)btn_layout.getChildAt(0)).setText("排序:销量");
			((ImageView)btn_layout.getChildAt(1)).setBackgroundResource(R.drawable.order_arrow);
			break;		
		}
	}
	
	@Override
	public void setWidth(Configuration newConfig) {
	}





}

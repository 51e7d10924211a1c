/*
 * Builds the location filter drop-down: a single-choice list of names from
 * R.array.entries_list_address, inflated into child 1 of getParentView(), with the chosen name
 * shown on the button found by buttonId. A tap goes to onItemClick, which dismisses the popup,
 * writes the name onto the button (shortened in portrait) and posts message 144 to parentHandler
 * with the full name and its row. selectedIndex is set there and reset by initialBtnState, and
 * setWidth reads it to shorten the name again for the current orientation.
 */
package com.taobao.mid.searchfilter;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taobao.mid.R;

import unnamed.AppUtil;
import unnamed.CheckedListAdapter;
import unnamed.PopupPanel;

public class Popup_addr_Filter extends PopupPanel implements AdapterView.OnItemClickListener {
	
	private Activity parentActivity;
	private ListView addr_list;
	private RelativeLayout view;
	private CheckedListAdapter addr_adapter;
	/**
	 * Static, so every instance shares one array, and each constructor reloads it from resources.
	 */
	private static String[] addressitem;
	private Button addrBtn;
	/** The chosen row, whose full name setWidth shortens again for the new orientation. */
	private int selectedIndex = 0;

	/** 得到地域所有的名称 */
	public Popup_addr_Filter(Activity parentActivity, Handler handler,
			int buttonId) {
		super(parentActivity, handler, buttonId);
		this.parentActivity = parentActivity;
		addressitem = parentActivity.getResources().getStringArray(
				R.array.entries_list_address);
		RelativeLayout v = (RelativeLayout) super.getParentView().getChildAt(1);
		LayoutInflater inflater = LayoutInflater.from(parentActivity);
		// inflate with a root attaches the layout to v and returns v, so the container is then
		// found by id; its child 0 must be the ListView.
		view = (RelativeLayout) inflater.inflate(R.layout.popup_addr_filter, v)
				.findViewById(R.id.addr_layout);
		setArrowPosition(ARROW_MIDDLE);
		addr_list = (ListView) view.getChildAt(0);
		addr_adapter = new CheckedListAdapter(parentActivity,
				R.layout.popup_single_choice, addressitem);
		addr_list.setAdapter(addr_adapter);
		addr_list.setOnItemClickListener(this);
		// Row 0 starts checked, matching the initial selectedIndex of 0.
		addr_list.setItemChecked(0, true);
		addrBtn = (Button)parentActivity.findViewById(buttonId);

	}

	public void ShowWindow() {
		// Offsets in pixels: 85 to the left of and 10 below the view whose id is getRelateID().
		this.getPopupWindow().showAsDropDown(
				parentActivity.findViewById(getRelateID()), -85, 10);
	}
	
	public void initialBtnState(){
		addrBtn.setText("所在地");
		// After this reset, a later setWidth writes addressitem[0] over the label set above,
		// shortened as needed.
		selectedIndex = 0;
		addr_adapter.setSelectedIndex(0);
		addr_adapter.notifyDataSetChanged();		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		getPopupWindow().dismiss();
		String adrItem = addressitem[position];
		
		if(AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
			//竖屏时，按钮为了布局美观不能太长
			Display disp = parentActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			disp.getMetrics(dm); 	
			// Example: a 480 px wide display gives 4, so a 6-character name shows as its first 3
			// characters plus "..."; in landscape this method does no shortening.
			int arrangeLength = disp.getWidth()/100;	//手机屏幕竖屏时，按钮可用最大字符
			if(adrItem.length() > arrangeLength){		//超出最大字符，截取，显示省略号
				adrItem = adrItem.substring(0,arrangeLength-1)+"...";
			}		
		}
		addrBtn.setText(adrItem);
		Message msg = new Message();
		// obj carries the full name even when the button shows it shortened.
		msg.obj = addressitem[position];
		msg.arg1 = position;
		// Recorded so that a later setWidth can shorten this name for a new orientation.
		selectedIndex = position;
		addr_adapter.setSelectedIndex(position);
		msg.what = 144;
		parentHandler.sendMessage(msg);
	}

	@Override
	public void setWidth(Configuration newConfig) {
		// This shortens the chosen name afresh, not the button's text, which may end in "...".
		String adrItem = addressitem[selectedIndex];
		if(AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
			//竖屏时，按钮为了布局美观不能太长
			Display disp = parentActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			disp.getMetrics(dm); 	
			int arrangeLength = disp.getWidth()/100;	//手机屏幕竖屏时，按钮可用最大字符
			if(adrItem.length() > arrangeLength){		//超出最大字符，截取，显示省略号
				adrItem = adrItem.substring(0,arrangeLength-1)+"...";
			}		
		}else{
			// Landscape keeps at most 13 characters: a 15-character name becomes its first 12 plus
			// "...".
			if(adrItem.length() > 13){		//超出最大字符，截取，显示省略号
				adrItem = adrItem.substring(0,12)+"...";
			}				
		}
		addrBtn.setText(adrItem);		
	}	

}

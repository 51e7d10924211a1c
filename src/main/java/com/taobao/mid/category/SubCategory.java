/*
 * A RootCategory for the second-level category list. Every data-row tap goes to the parent as 71,
 * with no leaf check, and a footer tap still retries in state 3. setSubTitle sets the header text
 * and the current category's URL and id together.
 */
package com.taobao.mid.category;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

public class SubCategory extends RootCategory {
	/**
	 * The same handler passed to super, kept here because RootCategory's copy is private.
	 */
	private Handler parentHandler;
	private View subLayout;
	private TextView subText;
	public String subURL;
	public String catId;
	
	public SubCategory(Activity owner, ListView listview, Handler parent,
			View sub, TextView subTitle) {
		super(owner, listview, parent);
		this.subLayout = sub;
		this.subText = subTitle;
		this.parentHandler = parent;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		if (id >= 0) {
			Message m = new Message();
			m.obj = contentLoader.getItem((int) id);
			// show product list
			m.what = 71;
			parentHandler.sendMessage(m);
		}
		if (id == -1 && currentFooter == 3) {
			contentLoader.loadNextPage();
		}
	}
	/**
	 * subURL and catId are public, so they hold whatever the last call set, for readers outside
	 * the class.
	 */
	public void setSubTitle(String desc,String url,String id)
	{
		subText.setText(desc);
		subURL = url;
		catId = id;
	}

}

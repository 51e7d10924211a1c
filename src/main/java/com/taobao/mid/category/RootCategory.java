/*
 * Runs a paged category ListView. It builds a ListPageController tied to its own handler, adds a
 * three-state footer and loads the next page when the list reaches its end or the footer is tapped
 * in state 3. A tap on a data row goes to the parent handler as 70 for a non-leaf category or 71
 * for a leaf. Messages 73, 74 and -2 on its own handler switch the footer to states 2, 1 and 3,
 * and -2 also shows a timeout toast.
 */
package com.taobao.mid.category;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taobao.mid.R;

import java.util.Map;

import unnamed.AppUtil;
import unnamed.CategoryTouchListener;
import unnamed.ListPageController;

public class RootCategory implements Handler.Callback, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	public ListPageController contentLoader;
	private ListView listView;
	private Handler handler;
	private Handler parentHandler;
	private LayoutInflater inflate;
	private RelativeLayout	layout;
	/**
	 * The footer state last set by showFooter; a footer tap retries loading only in state 3.
	 */
	public int currentFooter = 1;

	private Activity activity;

	public RootCategory(Activity owner, ListView listview, Handler parent) {
		this.activity = owner;
		this.listView = listview;
		this.handler = new Handler(this);
		this.inflate = (LayoutInflater) activity.getSystemService(owner.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent. Its first three children are the footer states that
		// showFooter switches between.
		this.layout      = (RelativeLayout)inflate.inflate(R.layout.categroy_footer, null);
		contentLoader = new ListPageController(1, owner, handler, true);
		this.parentHandler = parent;
		
		// The footer is added before setAdapter, because older Android releases require
		// addFooterView to come first.
		listView.addFooterView(layout);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		this.showFooter(1);
		listView.setAdapter(contentLoader.getAdapter());
		listView.setOnTouchListener(new CategoryTouchListener(this));
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// Data rows carry ids from 0 upward, and the id is used as the loader index; a footer row
		// reports id -1.
		if (id >= 0) {
			Message m = new Message();
			m.obj = contentLoader.getItem((int) id);
			// 70: show sub category, 71: show product list
			if (AppUtil.getMapValue(m.obj, "leaf").equals("false"))
				m.what = 70;
			else
				m.what = 71;
			parentHandler.sendMessage(m);
		}
		if (id == -1 && currentFooter == 3) {
			contentLoader.loadNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The check also holds when a short list fits on screen. Because onScroll runs on every
		// scroll change, loadNextPage can be called more than once while the bottom stays in view.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			contentLoader.loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 73:
			this.showFooter(2);
			break;
		case 74:
			this.showFooter(1);
			break;
		case -2:
			this.showFooter(3);
			AppUtil.showToast(activity, activity.getResources().getString(R.string.categroy_timeout));
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
	
	/**
	 * Makes exactly one of the three footer children visible. Any other id changes no view but is
	 * still stored: showFooter(5) leaves the footer as it was and sets currentFooter to 5.
	 */
	public void showFooter(int footerid) {
		if (footerid == 1) {
			layout
			.getChildAt(0)
			.setVisibility(View.VISIBLE);
			layout
			.getChildAt(1)
			.setVisibility(View.INVISIBLE);
			layout
			.getChildAt(2)
			.setVisibility(View.INVISIBLE);
		} else if (footerid == 2) {
			layout
			.getChildAt(1)
			.setVisibility(View.VISIBLE);
			layout
			.getChildAt(0)
			.setVisibility(View.INVISIBLE);
			layout
			.getChildAt(2)
			.setVisibility(View.INVISIBLE);
		} else if (footerid == 3) {
			layout
			.getChildAt(2)
			.setVisibility(View.VISIBLE);
			layout
			.getChildAt(0)
			.setVisibility(View.INVISIBLE);
			layout
			.getChildAt(1)
			.setVisibility(View.INVISIBLE);
		}
		currentFooter = footerid;
	}

	public void setParam(Map config) {
		contentLoader.setFilter(config);
	}

	public void start() {
		contentLoader.refresh();
	}

	public void stop() {
		contentLoader.shutdown();
	}

	public void setVisibility(int visibility) {
		listView.setVisibility(visibility);
	}


	/**
	 * Empties the loader and puts the footer back in state 1, ready for the next start.
	 */
	public void clear() {
		contentLoader.reset();
		this.showFooter(1);
	}

}

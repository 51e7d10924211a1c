/*
 * A SimpleAdapter that shows the "name" and "num" of each row map in the intro and num views, and
 * also acts as a PagedDataSource for a paging loader. The loader appends pages through addItems or
 * empties the list through clear. It signals the parent handler with 73 when loading finishes and
 * 74 when a next page is requested.
 */
package com.taobao.mid.category;

import android.content.Context;
import android.os.Handler;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.taobao.mid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import unnamed.PagedDataSource;

public class CategoryAdapter extends SimpleAdapter implements PagedDataSource {
	/**
	 * This is the same list passed to super, so changing it directly changes what SimpleAdapter
	 * shows.
	 */
	private ArrayList listcontent = null;
	private static final String NEXTPAGE = "nextPage";
	private static final String URL = "url";
	private static final String WORD = "word";
	private Handler parentHandler;

	@Override
	public void pageFinsh() {

	}

	@Override
	public void loadFinsh() {
		// load finished
		parentHandler.sendEmptyMessage(73);
	}

	public CategoryAdapter(Context context, ArrayList data, Handler parentHandler) {
		super(context, data, R.layout.popup_category_filter_item, new String[] {
				"name", "num" }, new int[] { R.id.intro, R.id.num });
		this.listcontent = data;
		this.parentHandler = parentHandler;
	}

	@Override
	public void addItems(Vector items) {
		int size = items.size();
		for (int i = 0; i < size; i++) {
			HashMap item = (HashMap) items.elementAt(i);
			listcontent.add(item);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public void clear() {
		// Each row map is emptied before the list is, so any other holder of those maps also sees
		// them empty.
		Object tmp[] = listcontent.toArray();
		int size = tmp.length;
		for (int i = 0; i < size; i++) {
			((HashMap) tmp[i]).clear();
		}
		listcontent.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public void destory() {

	}

	@Override
	public Object dispatch(int typeid, Object obj, Object p2) {
		return p2;
	}

	@Override
	public int getIndex(Map content) {
		return 0;
	}

	@Override
	public Object getItem(int position) {

		// The position indexes the shared list directly; an out-of-range position throws.
		return listcontent.get(position);
	}

	@Override
	public int getListCount() {
		return 0;
	}

	public void notifyTip(int typeid, ListView listView, Object item) {

	}

	@Override
	public void nextPage() {
		// next page requested
		parentHandler.sendEmptyMessage(74);

	}

}

/*
 * Binds a list of item maps to grid cells and keeps them in step with picture results posted back
 * from a background loader. The constructor makes the adapter its own view binder and the callback
 * of handler, which runs on the looper of the thread that built it, so data changes happen there.
 * Each picture result names its row through the MAP_PTR entry. That row gets the new picture, the
 * grid is refreshed and parentHandler is told, with an extra notice when the row was marked by
 * setItemNeedUpdate. setLayoutWidth sizes the grid view from the row count.
 */
package com.taobao.mid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PromoteImageLoader;

public class PromoteListAdapter extends SimpleAdapter implements Handler.Callback, SimpleAdapter.ViewBinder {
	private Context mContext = null;
	private RelativeLayout.LayoutParams params = null;
	private DisplayMetrics met = null;
	private View gridview = null;

	private Handler parentHandler = null;
	public ArrayList data = null;
	public Handler handler = null;

	private Thread imgDLThread = null;

	/**
	 * Reset to 0 whenever data is emptied by clear() or destroy().
	 */
	public int loadedItemId = 0;

	private Looper httpLooper = null;

	private boolean started = false;
	/**
	 * Set by destroy(); nothing in this class resets it.
	 */
	public boolean back = false;
	private int token = 0;

	private Map updateMap = null;
	private boolean updatePIC = false;

	/**
	 * Key under which a result map stores a reference to the data row it belongs to.
	 */
	final public static String MAP_PTR = "map_ptr";

	public PromoteListAdapter(Context context, ArrayList data,
			Handler parentHandler, View gridview) {
		// The from keys list "promotion" twice, so the price strike line and the promotion text
		// both take the promotion value, and the line is hidden exactly when there is no
		// promotion.
		super(context, data, R.layout.scrollrecomitem_viewitem, new String[] {
				"pic", "userType", "title", "price", "promotion", "promotion" },
				new int[] { R.id.recomitem_picture, R.id.recomitem_malltype,
						R.id.recomitem_title, R.id.recomitem_price,
						R.id.recomitem_price_line, R.id.recomitem_promotion });

		this.setViewBinder(this);

		this.parentHandler = parentHandler;
		this.data = data;

		mContext = context;
		handler = new Handler(this);
		mContext = context;
		this.gridview = gridview;
		// The context must be an Activity and the grid view must carry
		// RelativeLayout.LayoutParams, or these casts throw ClassCastException; the params object
		// is kept and edited in place by setLayoutWidth.
		params = (RelativeLayout.LayoutParams) this.gridview.getLayoutParams();
		met = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(met);

		token = 0;
	}

	public void StartImageDLThread() {
		// The loader is given this adapter; as a daemon thread it never keeps the process alive.
		imgDLThread = new Thread(new PromoteImageLoader(this, null));
		imgDLThread.setDaemon(true);
		imgDLThread.start();
	}

	public void clear() {
		token += 1;
		// The counter reset, the emptying and the refresh happen together under the adapter's
		// monitor.
		synchronized (this) {
			loadedItemId = 0;
			data.clear();
			notifyDataSetChanged();
		}
	}

	public void destroy() {
		back = true;
		if (httpLooper != null) {
			httpLooper.quit();
			httpLooper = null;
		}

		loadedItemId = 0;
		data.clear();
	}

	/**
	 * Only what 3999 is handled; any other code returns false so the Handler treats it as
	 * unprocessed.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 3999:
			HashMap map1 = (HashMap) msg.obj;

			if (!data.isEmpty()) {
				// MAP_PTR holds the row this picture was fetched for; contains compares maps by
				// content, so a row removed by clear() no longer matches and its late picture is
				// dropped.
				HashMap updateM = (HashMap) map1.get(MAP_PTR);
				// 如果以前的项已经被清空，不更新图片链接
				if (data.contains(updateM)) {
					updateM.put("pic", map1.get("pic"));
					updateM.put("pic_path", null);

					// Identity compare: only the exact map last passed to setItemNeedUpdate
					// triggers the single-picture notice 333, and the flag is then cleared so it
					// fires once.
					if (updatePIC && updateM == updateMap) {
						// 单独更新picture
						Message msg2 = Message.obtain();
						msg2.what = 333;
						msg2.obj = updateM;
						parentHandler.sendMessage(msg2);
						updatePIC = false;
					}

					this.notifyDataSetChanged();
					Message msgCheck = new Message();
					msgCheck.what = 3598;
					parentHandler.sendMessage(msgCheck);
				}
			}
			// The payload is emptied whether or not it was applied, dropping its reference to the
			// row.
			map1.clear();
			return true;
		default:
			return false;
		}
	}

	/**
	 * Marks one row for a one-time picture notice to parentHandler; a later call replaces the
	 * earlier row.
	 */
	public void setItemNeedUpdate(Object map) {
		updatePIC = true;
		updateMap = (Map) map;
	}

	/**
	 * Width is rows times item width plus spacing, scaled by density. Example: item width 250,
	 * landscape spacing 10, density 1.5, 4 rows gives (10*5 + 250*4)*1.5 = 1575, plus 1 is 1576,
	 * with one spacing more than rows. Other item widths add 7 in portrait and 1 in landscape; any
	 * other orientation keeps the old width but still reapplies params.
	 */
	public void setLayoutWidth() {

		int gridlength = data.size();
		int GridViewItemWidth = (int) mContext.getResources().getDimension(
				R.dimen.main_griditem_column_width);
		int GridViewHorizontalSpacing = (int) mContext.getResources()
				.getDimension(R.dimen.main_griditem_horizontalspacing);
		int por_GridViewHorizontalSpacing = (int) mContext.getResources()
				.getDimension(R.dimen.main_griditem_por_horizontalspacing);

		if (params != null && gridview != null) {
			if (GridViewItemWidth == 250) {
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					params.width = (int) ((por_GridViewHorizontalSpacing
							* gridlength + GridViewItemWidth * gridlength) * met.density);
				} else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					params.width = (int) ((GridViewHorizontalSpacing
							* (gridlength + 1) + GridViewItemWidth * gridlength) * met.density) + 1;
				}
			} else {
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					params.width = (int) ((por_GridViewHorizontalSpacing
							* gridlength + GridViewItemWidth * gridlength) * met.density) + 7;
				} else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					params.width = (int) ((GridViewHorizontalSpacing
							* gridlength + GridViewItemWidth * gridlength) * met.density) + 1;
				}
			}
			gridview.setLayoutParams(params);
		}
	}

	/**
	 * True means the view was bound here; false leaves it, such as the title, to SimpleAdapter's
	 * default binding. Mall type "1" shows the icon and anything else removes it with GONE, while
	 * a missing price or promotion hides the parent row with INVISIBLE so it keeps its space.
	 */
	public boolean setViewValue(View view, Object data, String textRepresentation) {
		if (view.getId() == R.id.recomitem_picture) {
			((ImageView) view).setImageDrawable((BitmapDrawable) data);
			return true;
		} else if (view.getId() == R.id.recomitem_malltype) {
			if (data != null && data.equals("1")) {
				((ImageView) view).setImageResource(R.drawable.mall);
				((ImageView) view).setVisibility(View.VISIBLE);
			} else {
				((ImageView) view).setVisibility(View.GONE);
			}
			return true;
		} else if (view.getId() == R.id.recomitem_price) {
			if (data == null) {
				((View) view.getParent()).setVisibility(View.INVISIBLE);
			} else {
				((TextView) view).setText((String) data);
				((View) view.getParent()).setVisibility(View.VISIBLE);
			}
			return true;
		} else if (view.getId() == R.id.recomitem_price_line) {
			if (data == null) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			return true;
		} else if (view.getId() == R.id.recomitem_promotion) {
			if (data == null) {
				((View) view.getParent()).setVisibility(View.INVISIBLE);
			} else {
				((TextView) view).setText((String) data);
				((View) view.getParent()).setVisibility(View.VISIBLE);
			}
			return true;
		}
		return false;
	}

	/**
	 * Recomputes the grid width for the current row count before refreshing the cells.
	 */
	public void update() {
		setLayoutWidth();
		int size = data.size();
		for (int i = 0; i < size; i++) {
			HashMap map = (HashMap) data.get(i);
		}
		notifyDataSetChanged();
	}

}

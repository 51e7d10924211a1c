/*
 * Fetches a recommendation list on a background looper thread, binds the rows into grid cells and
 * fills in pictures and postage as per-row results arrive. StartGetRecomList starts that thread
 * once; run() prepares its looper and a RecomListHandler, and a 4031 request is queued at once or,
 * through the started flag, as soon as that handler exists. A fetched list comes back to handler
 * on the thread that built the adapter, where a reply with the current token appends rows, tells
 * parentHandler and starts the picture and postage loaders.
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
import java.util.Vector;

import unnamed.SearchResponseParser;
import unnamed.InstanceHolder;
import unnamed.PostageLoader;
import unnamed.RecomListHandler;
import unnamed.RecomImageLoader;
import unnamed.HttpFetcher;

public class RecomListAdapter extends SimpleAdapter implements
		Handler.Callback, SimpleAdapter.ViewBinder, Runnable {

	public Context mContext = null;
	private RelativeLayout.LayoutParams params = null;
	private DisplayMetrics met = null;
	private View gridview = null;

	private Handler parentHandler = null;
	public ArrayList data = null;
	/**
	 * Parameters handed to the response parser on each fetch; replaced by setParam.
	 */
	private Map mapkeyword = new HashMap();

	public Handler handler = null;
	private InstanceHolder sechCache = null;
	private Thread recomlistDLThread = null;
	private Thread imgDLThread = null;
	public int loadedItemId = 0;

	private Thread postAgeDLThread = null;
	public int loadedPayId = 0;

	private Looper httpLooper = null;
	private Handler httpHandler = null;

	/**
	 * Records a StartGetRecomList call made before run() created httpHandler, so run() sends the
	 * request itself.
	 */
	private boolean started = false;
	public boolean back = false;
	/**
	 * Bumped by clear(); fetch replies carrying an older token are ignored.
	 */
	private int token = 0;

	private Map updateMap = null;
	private boolean updatePIC = false;
	private boolean updatePostage = false;

	final public static String MAP_PTR = "map_ptr";

	/**
	 * Pictures applied since the last StartImageDLThread; drives the batched refresh.
	 */
	private int downsuccessnum = 0;

	public RecomListAdapter(Context context, ArrayList data,
			Handler parentHandler, View gridview) {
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
		params = (RelativeLayout.LayoutParams) this.gridview.getLayoutParams();
		met = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getMetrics(met);

		token = 0;
	}

	/**
	 * Blocks the calling thread for the fetch. A non-null result goes to handler as 3967 with the
	 * token; null becomes 4095, which handleMessage forwards to parentHandler.
	 */
	public final void getItemsSync(int token) {
		Message msg = new Message();

		HttpFetcher f = new HttpFetcher(null, null, this.mContext);
		SearchResponseParser recomListResponseParser = new SearchResponseParser();
		recomListResponseParser.setParams(this.mapkeyword);
		f.setResolver(recomListResponseParser);
		Object obj = f.fetch(null);

		msg.arg1 = token;
		if (obj != null) {
			Message msg1 = new Message();
			msg1.obj = obj;
			msg1.what = 3967;
			msg1.arg1 = token;
			handler.sendMessage(msg1);
		} else {
			msg.what = 4095;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The thread is created only once per adapter. The httpHandler check and the started flag are
	 * read under the same lock run() holds while creating httpHandler, so a request made before
	 * the handler exists is sent by run() instead of being lost.
	 */
	public void StartGetRecomList() {
		if (recomlistDLThread == null) {
			recomlistDLThread = new Thread(this);
			recomlistDLThread.setDaemon(true);
			recomlistDLThread.start();
		}
		synchronized (this) {
			if (httpHandler != null) {
				Message msg = new Message();
				msg.what = 4031;
				msg.arg1 = token;
				httpHandler.sendMessage(msg);
			} else {
				started = true;
			}
		}
	}

	/**
	 * Starts two loader threads on this adapter and resets the refresh counter.
	 */
	public void StartImageDLThread() {
		imgDLThread = new Thread(new RecomImageLoader(this, null));
		imgDLThread.setDaemon(true);
		imgDLThread.start();

		imgDLThread = new Thread(new RecomImageLoader(this, null));
		imgDLThread.setDaemon(true);
		imgDLThread.start();

		downsuccessnum = 0;
	}

	/**
	 * Starts two postage loader threads; the field keeps only the second.
	 */
	public void StartPostAgeDLThread() {
		postAgeDLThread = new Thread(new PostageLoader(this, null));
		postAgeDLThread.setDaemon(true);
		postAgeDLThread.start();

		postAgeDLThread = new Thread(new PostageLoader(this, null));
		postAgeDLThread.setDaemon(true);
		postAgeDLThread.start();
	}

	/**
	 * Each row is copied into a fresh HashMap before its source map and then newData are emptied,
	 * so the caller's vector ends empty and data holds the only copies; rows are appended, never
	 * replaced.
	 */
	public void addItems(Vector newData) {

		for (int i = 0; i < newData.size(); i++) {
			Map map = (Map) newData.get(i);
			Map map1 = new HashMap();
			map1.putAll(map);
			data.add(map1);
			// 释放上一个map
			map.clear();
		}
		// 释放 newData
		newData.clear();
		setLayoutWidth();
		notifyDataSetChanged();
	}

	public void clear() {
		// Incrementing before emptying makes any fetch in flight stale, so its 3967 reply no
		// longer matches and is skipped.
		token += 1;
		synchronized (this) {
			loadedItemId = 0;
			loadedPayId = 0;
			data.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Synchronized like run()'s setup block, so either this call sees httpLooper and quits it, or
	 * run() sees back and quits its own looper.
	 */
	public synchronized void destroy() {
		back = true;
		if (httpLooper != null) {
			httpLooper.quit();
			httpLooper = null;
		}

		loadedItemId = 0;
		data.clear();

	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 4032 is consumed with no action.
		case 4032:
			return true;
		case 3999:
			HashMap map = (HashMap) msg.obj;

			if (!data.isEmpty()) {
				HashMap updateM = (HashMap) map.get(MAP_PTR);
				// 如果以前的项已经被清空，不更新图片链接
				if (data.contains(updateM)) {
					updateM.put("pic", map.get("pic"));
					updateM.put("pic_path", null);

					if (updatePIC && updateM == updateMap) {
						// 单独更新picture
						Message msg2 = Message.obtain();
						msg2.what = 333;
						msg2.obj = updateM;
						parentHandler.sendMessage(msg2);
						updatePIC = false;
					}

					// Refreshes the grid every fifth applied picture and when the count equals the
					// row count. Example: with 12 rows, refreshes happen at 5, 10 and 12.
					downsuccessnum += 1;
					// 5个更新一次图片
					if ((downsuccessnum % 5 == 0)
							|| (downsuccessnum == data.size()))
						this.notifyDataSetChanged();
				}
			}
			map.clear();
			// 释放内存
			return true;
		case 3967:
			if (msg.arg1 == token) {
				addItems((Vector) msg.obj);
				msg = new Message();
				msg.what = 3983;
				parentHandler.sendMessage(msg);
				// Each accepted reply starts a fresh set of loader threads after the rows are
				// appended.
				StartImageDLThread();
				StartPostAgeDLThread();
			}
			return true;
		case 103:
			HashMap map_postage = (HashMap) msg.obj;
			if (!data.isEmpty()) {
				// Applied only if the row is still in data. Unlike pictures, no grid refresh
				// follows; parentHandler hears only about the row marked by setPostageNeedUpdate,
				// as 444.
				HashMap updateMpos = (HashMap) map_postage.get(MAP_PTR);
				if (data.contains(updateMpos)) {
					updateMpos.put("postage", map_postage.get("postage"));
					updateMpos.put("type", map_postage.get("type"));
					updateMpos.put("zpbz", map_postage.get("zpbz"));
					updateMpos.put("qtth", map_postage.get("qtth"));
					updateMpos.put("rsms", map_postage.get("rsms"));

					if (updatePostage && updateMpos == updateMap) {
						// 单独更新postage
						Message msg2 = Message.obtain();
						msg2.what = 444;
						msg2.obj = updateMpos;
						parentHandler.sendMessage(msg2);
						updatePostage = false;
					}
				}
			}
			return true;
		case 4095:
			// A fresh message is needed because the one being dispatched is still in use and
			// cannot be sent again.
			msg = new Message();
			msg.what = 4095;
			parentHandler.sendMessage(msg);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void run() {
		Looper.prepare();
		httpLooper = Looper.myLooper();

		synchronized (this) {
			// A destroy() that ran before httpLooper was set could not quit it.
			if (back)
				Looper.myLooper().quit();
			httpHandler = new RecomListHandler(this);
			// Sends the request StartGetRecomList recorded before the handler existed, with the
			// current token.
			if (started) {
				Message msg = new Message();
				msg.what = 4031;
				msg.arg1 = token;
				httpHandler.sendMessage(msg);
				started = false;
			}
		}

		Looper.loop();
	}

	/**
	 * Both setters share updateMap, so the latest call decides which row either one-time notice
	 * matches.
	 */
	public void setItemNeedUpdate(Object map) {
		updatePIC = true;
		updateMap = (Map) map;
	}

	/**
	 * Example: item width 200, portrait spacing 8, density 2, 3 rows gives (8*3 + 200*3)*2 = 1248,
	 * plus 7 is 1255. With item width 250, portrait adds nothing and landscape counts one extra
	 * spacing plus 1.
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
	 * Takes effect on the next getItemsSync, which passes the map to a new parser.
	 */
	public void setParam(Map map) {
		mapkeyword = map;
	}

	public void setPostageNeedUpdate(Object map) {
		updatePostage = true;
		updateMap = (Map) map;
	}

	@Override
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {
		// False leaves the view to SimpleAdapter's default binding, which covers the title. Mall
		// type "1" shows the icon, anything else removes it with GONE, and a missing promotion
		// hides its parent with INVISIBLE, keeping its space.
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
				return true;
			}
			// a non-null price shows its row; its text is left to the adapter's default binding
			((View) view.getParent()).setVisibility(View.VISIBLE);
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
	 * Recomputes the grid width for the current row count, then refreshes all cells.
	 */
	public void update() {
		setLayoutWidth();
		notifyDataSetChanged();
	}
}

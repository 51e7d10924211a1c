/*
 * Shows search results for a keyword in a GridView and pages through them with a
 * ListPageController, which keeps a window of at most PAGE_CAPACITY pages in the grid. Nearly all
 * control passes through handleMessage on the activity's own Handler. Filter popups, the detail
 * view and the list controller post numbered messages there. Filter messages rebuild a filter map
 * from the cached filter choices plus the "search" keyword, reset and refresh the controller, and
 * zero the page indicator. Scroll and touch callbacks record the grid position and fling state,
 * then extend or trim the page window and update the current-page number. Tapping a cell opens an
 * ItemDetailView that steps through items with next/previous messages.
 */
package com.taobao.mid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taobao.mid.searchfilter.Popup_addr_Filter;
import com.taobao.mid.searchfilter.Popup_advance_Filter;
import com.taobao.mid.searchfilter.Popup_sort_Filter;

import java.util.HashMap;
import java.util.Map;

import unnamed.AppUtil;
import unnamed.CategoryFilterPopup;
import unnamed.CategoryInfoCache;
import unnamed.ItemDetailView;
import unnamed.ListPageController;
import unnamed.LogUtil;
import unnamed.PopupPanel;
import unnamed.PriceFilterPopup;
import unnamed.SearchFooter;
import unnamed.TitleBarController;
import unnamed.UrlCoder;
import unnamed.UvTicker;

/**
 * The Handler callback is the hub for messages. The gesture and touch listeners track flings for
 * the page indicator, the scroll listener drives paging, and item clicks open the detail view.
 */
public  class SearchListActivity extends Activity implements Handler.Callback,GestureDetector.OnGestureListener,View.OnTouchListener,AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * True from an item click until message 148 closes the detail view; while true, both paging
	 * routines do nothing and Back goes to the detail view.
	 */
	private boolean detail_popuping;
	private PopupPanel sort_Filter;
	private PopupPanel addr_Filter;
	private PopupPanel category_Filter;
	private PopupPanel price_Filter;
	private PopupPanel advanceFilter;

	/**
	 * Position of the item in the detail view, counted over the controller's current list (0 to
	 * getListCount() - 1).
	 */
	private int itemIndex;

	/**
	 * Item map currently in the detail view; picture and postage update messages are applied only
	 * when their object is this same map reference.
	 */
	private Map current_map;
	private ItemDetailView detail_layout;
	private CategoryInfoCache categorySP;
	
	private String keyword;
	public static final String ACTION_FINSH = "finsh";
	public static final String ACTION_BACK = "back";
	/**
	 * Number of pages dropped from the front of the loaded window; ADD_LAST and REMOVE_PRE raise
	 * it and ADD_PRE lowers it, and every filter or keyword change sets it back to 0.
	 */
	private int pageOffset = 0;
	public static final int PAGEONECAP=10;
	public static int PAGESIZEMUL=3;
	/**
	 * Fixed once at class initialization to 3 * 10 = 30; a later assignment to PAGESIZEMUL in
	 * onCreate leaves it at 30.
	 */
	public static final int PAGESIZE=PAGESIZEMUL*PAGEONECAP;
	/**
	 * Window size handed to the ListPageController and compared against getCurrentIndex() - 1 to
	 * decide when the oldest page must go.
	 */
	public static final int PAGE_CAPACITY = 2;
	private TitleBarController titlebar=null;
	private SearchFooter footerController;
	private RelativeLayout footerViewLayout;
	private ListPageController webDmyAdapter;
	private Handler handler;
	private GridView listView;
	private TextView currentPageText=null;
	private TextView totalPagesText=null;
	private View pageView=null;
	private boolean isGestureFlying=false;
	/**
	 * Set when a page is requested at the front or back, so repeated scroll callbacks do not
	 * request it twice; cleared by messages 10010, -2 and NF_PAGEFINSH.
	 */
	private boolean isADD_PREing=false;
	private boolean isADD_LASTing=false;
	
	/**
	 * Location of the last ACTION_UP on the grid, used by choiceItem to place the detail popup.
	 */
	private Point point;
	public static final int HIDE_STATEBAR=555;
	public static final int CLEAR_GRIDVIEW=666;
	public static final int SET_SELECTION=1190;//设置表格滚动
	public static final int LOAD_VIEW_DELAY = 10004;
	public static final int NF_PAGEFINSH = 100;
	public static final int NF_PAGEDOWNLING = 101;
	public static final int DS_DELAY_HIDE = 102;
	public static final int PAGE_DELAY_HIDE=103;
	private GestureDetector mGestureDetector;
	/**
	 * Latest values from onScroll, read by the paging routines and by onConfigurationChanged to
	 * restore the first visible cell.
	 */
	private int scrollY=0;
	private int first_Item=0;
	private int visible_Item=0;
	private int total_Item=0;
	public static final int UPDATE_PIC=1;
	public static final int UPDATE_POSTAGE=2;
	public static final int ADD_PRE=1;
	public static final int ADD_LAST=2;
	public static final int REMOVE_PRE=3;
	public static final int STORE_DATA=4;
	public static final int CATEGORYSETTING=1;
	public static final int ITEM_NEEDUPDATE=5;
	public static final int ITEM_FORUPDATE=333;
	public static final int POSTAGE_NEEDUPDATE=6;
	public static final int POSTAGE_FORUPDATE=444;
	public static final int GET_DETAIL_ADAPTER=7;
	public static final int GET_CERTAIN_ITEM=8;
	public static  int STARTDOWNLOADSTEP=2;
	public static final int NEXTPAGESTEP=1;
	public static final int INSERTIMAGEINTERVAL=800;
	public static final int SCROLL_STATUS_IDLE=104;
	public static final int INSERTIMAGENUMONCE=10;
	/**
	 * Static so the current keyword outlives this instance; each filter handler puts it under
	 * "search" in the rebuilt filter map.
	 */
	public static String sechEditText;
	/**
	 * Column counts are static and onCreate may overwrite them from the screen size, so the chosen
	 * values carry over to later instances.
	 */
	public static int portraitNumColumns=3;
	public static int landscapeNumColumns=5;
	/**
	 * Total page count last written by NF_PAGEFINSH; the current-page number is capped to it.
	 */
	private int totalpage=0;
	@SuppressWarnings("unchecked")
	public void choiceItem(boolean startflag) {
		boolean hasNext = true;
		boolean hasPre = true;
		// With 5 items, index 4 gives no next and index 0 gives no previous; both flags are passed
		// to showItem.
		if (itemIndex == webDmyAdapter.getListCount() - 1) {
			hasNext = false;
		}
		if (itemIndex == 0){
			hasPre = false;
		}
		// Places the popup relative to the last touch-up point.
		detail_layout.positionPopup(point,170);
		current_map = (Map) webDmyAdapter.dispatch(
				GET_CERTAIN_ITEM, itemIndex,null);
		if(current_map.get("pic_path")!=null)
			webDmyAdapter.dispatch( ITEM_NEEDUPDATE, current_map, null);
		// A missing or empty postage string both trigger a postage request; the reply comes back
		// later as POSTAGE_FORUPDATE.
		if (current_map.get("postage") == null) {
			webDmyAdapter
					.dispatch( POSTAGE_NEEDUPDATE, current_map, null);
		} else if(((String) current_map.get("postage")).length() == 0){
			webDmyAdapter
			.dispatch( POSTAGE_NEEDUPDATE, current_map, null);
		}
		detail_layout.showItem( current_map,
				 hasNext, hasPre, startflag,-1,webDmyAdapter.getListCount());
	}


	/**
	 * Returns true for every code it handles and false otherwise, so unknown messages fall through
	 * to the Handler.
	 */
	public boolean handleMessage(Message msg) {
			if(LOAD_VIEW_DELAY==msg.what){
				// Runs 500 ms after onCreate. It builds the five filter popups and the detail view
				// here, so they are null until then.
				sort_Filter = new Popup_sort_Filter(this, handler, R.id.order);
				addr_Filter = new Popup_addr_Filter(this, handler, R.id.address);
				category_Filter = new CategoryFilterPopup(this,handler, R.id.category);
				price_Filter = new PriceFilterPopup(this, handler, R.id.price_range);
				advanceFilter= new Popup_advance_Filter(this,handler,R.id.vance_set);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.search_list_layout);
				detail_layout = new ItemDetailView(this,handler, layout,(SimpleAdapter)webDmyAdapter.dispatch(GET_DETAIL_ADAPTER,null, null));
				// The detail view gets the portrait layout only when portrait; in landscape
				// onConfigurationChanged applies it later.
				if (AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
					detail_layout.applyConfiguration(this.getResources().getConfiguration());
				}
				InputMethodManager imm = (InputMethodManager)getSystemService(
			            INPUT_METHOD_SERVICE);
				   imm.hideSoftInputFromWindow(findViewById(R.id.searchedit
						      ).getWindowToken(), 0);
				   return true;
			}else if(SET_SELECTION==msg.what){
				  // Scrolls to cell 30, the value of PAGESIZE.
				  listView.setSelection(PAGESIZE);
				  return true;
			}else if(10010==msg.what){
				LogUtil.log(0, "MSG_LOADFINSH");
				if (footerController != null) {
						footerController.showResult();
						footerController.show();
				}
				isADD_PREing=false;
				isADD_LASTing=false;
				return true;
			}else if(-2==msg.what){
				if (footerController != null) {
					footerController.showEnd();
					footerController.show();
				}
				isADD_PREing=false;
				isADD_LASTing=false;
				return true;
			}else if (msg.what == NF_PAGEDOWNLING) {
				if (footerController != null) {
					footerController.showLoading();
					footerController.show();
				}
				return true;
			}else if (msg.what == NF_PAGEFINSH) {
				if (footerController != null) {
					footerController.showResult();
				}
				isADD_PREing=false;
				isADD_LASTing=false;
				// Footer hides a second later only when there are results; with none it stays
				// visible.
				if(webDmyAdapter!=null&&webDmyAdapter.getTotalCount()>0){
					handler.sendEmptyMessageDelayed(DS_DELAY_HIDE, 1000);	
				}
				
				// Landscape uses the longer title wording; both include the controller's total
				// count.
				if (AppUtil.configuration.orientation==Configuration.ORIENTATION_LANDSCAPE
						&&titlebar!=null){
					titlebar.setTitleText("找到相关宝贝"+webDmyAdapter.getTotalCount()+"件");
				}else
				titlebar.setTitleText("共"+webDmyAdapter.getTotalCount()+"件");
				// The total is recomputed only while currentPageText reads "0", which setPageNum("0", "0")
				// sets after each new query. This is ceil(total / 10); for example, 95 items gives
				// 9 + 1 = 10 pages.
				if(totalPagesText!=null&&webDmyAdapter!=null&&currentPageText.getText().toString().equals("0")){
					int tnum;
					tnum=webDmyAdapter.getTotalCount()/PAGEONECAP;
					tnum+=(webDmyAdapter.getTotalCount()%PAGEONECAP==0)?0:1;
					totalpage=tnum;
					LogUtil.log(0, "NF_PAGEFINSH "+totalpage);
					
					totalPagesText.setText(Integer.toString(tnum));
				}
				return true;
			}else if (msg.what == DS_DELAY_HIDE) {
				if (footerController != null) {
					footerController.hide();
				}
				return true;
			}else if (msg.what == PAGE_DELAY_HIDE) {
				hidePage();
				return true;
			}else if (msg.what == 141) {
				// show the next item in the detail view
				if (itemIndex < webDmyAdapter.getListCount() - 1) {
					// The index is recomputed from current_map because loading or dropping pages
					// may have moved it. If the map is gone (-1), it starts over at 0.
					itemIndex=webDmyAdapter.getIndexOf(current_map);
					if(itemIndex!=-1) itemIndex++;
					else itemIndex=0;
					choiceItem(false);
					detail_layout.setGridIndex(itemIndex, false);
				}
				return true;
			}else if(msg.what==149){
				// show the item at the given position
				itemIndex = msg.arg1;
				choiceItem(false);
				return true;
			}else if (msg.what == 140) {
				// show the previous item in the detail view
				if (itemIndex > 0) {
					// If the shown map is no longer in the list, it jumps to the last item
					// instead.
					itemIndex=webDmyAdapter.getIndexOf(current_map);
					if(itemIndex!=-1) itemIndex--;
					else itemIndex=webDmyAdapter.getListCount()-1;
					choiceItem(false);
					detail_layout.setGridIndex(itemIndex, false);
				}
				return true;
			} else if (msg.what == 148) {
				// detail view closed
				detail_popuping = false;
				// Clears the grid state set when the detail view opened.
				webDmyAdapter.dispatch(CLEAR_GRIDVIEW, null, null);
				return true;
			} else if (msg.what == 143) {
				// sort order chosen
				pageOffset = 0;
				categorySP.saveSort("sort", (String) msg.obj);
				Map map=categorySP.getCache();
				Map filter=new HashMap();
				if(map!=null)filter.putAll(map);
				filter.put("search", sechEditText);
				webDmyAdapter.setFilter(filter);
				webDmyAdapter.reset();
				footerController.showLoading();
				webDmyAdapter.refresh();
				setPageNum("0", "0");
				TaoApplication.allownotifychange=true;
				return true;
			}else if (msg.what == 144) {
				// location chosen or cleared
				pageOffset = 0;
				// arg1 == 0 clears the location; otherwise the location text is stored URL-encoded
				// as UTF-8.
				if(msg.arg1==0){
					categorySP.remove("loc");
				}else{
				categorySP.saveSort("loc", UrlCoder.encode((String) msg.obj, "UTF-8"));
				}
				Map map=categorySP.getCache();
				Map filter=new HashMap();
				if(map!=null)filter.putAll(map);
				filter.put("search", sechEditText);
				webDmyAdapter.setFilter(filter);
				webDmyAdapter.reset();
				footerController.showLoading();
				webDmyAdapter.refresh();
				setPageNum("0", "0");
				TaoApplication.allownotifychange=true;
				return true;
			}else if (msg.what == 146) {
				// price range chosen
				pageOffset = 0;
				// -1 marks an absent bound, and a bound stored by an earlier choice goes. When both
				// bounds are given they are ordered, so arg1 = 200 and arg2 = 50 stores start 50
				// and end 200.
				categorySP.remove("start_price");
				categorySP.remove("end_price");
				if(msg.arg1!=-1&&msg.arg2!=-1){
				categorySP.saveSort("start_price", ""+Math.min(msg.arg1,msg.arg2));
				categorySP.saveSort("end_price", ""+Math.max(msg.arg1, msg.arg2));
				}
				else if(msg.arg1==-1) categorySP.saveSort("start_price", ""+msg.arg2);
				else if(msg.arg2==-1) categorySP.saveSort("end_price", ""+msg.arg1);	
				Map map=categorySP.getCache();
				Map filter=new HashMap();
				if(map!=null)filter.putAll(map);
				filter.put("search", sechEditText);
				webDmyAdapter.setFilter(filter);
				webDmyAdapter.reset();
				footerController.showLoading();
				webDmyAdapter.refresh();
				setPageNum("0", "0");
				TaoApplication.allownotifychange=true;
				return true;
			}else if (msg.what == 166) {
				// price range cleared
				pageOffset = 0;
				categorySP.remove("start_price");
				categorySP.remove("end_price");
				Map map=categorySP.getCache();
				Map filter=new HashMap();
				if(map!=null)filter.putAll(map);
				filter.put("search", sechEditText);
				webDmyAdapter.setFilter(filter);
				webDmyAdapter.reset();
				footerController.showLoading();
				webDmyAdapter.refresh();
				setPageNum("0", "0");
				TaoApplication.allownotifychange=true;
				return true;
			}else if (msg.what == 147) {
				// user type chosen
				pageOffset = 0;
				// Only arg1 == 1 is stored; any other value removes user_type from the cache.
				String userType=msg.arg1+"";
				if(userType.equals("1")){
					categorySP.saveSort("user_type", userType);
				}else{
					categorySP.remove("user_type");
				}
				Map map=categorySP.getCache();
				Map filter=new HashMap();
				if(map!=null)filter.putAll(map);
				filter.put("search", sechEditText);
				webDmyAdapter.setFilter(filter);
				webDmyAdapter.reset();
				footerController.showLoading();
				webDmyAdapter.refresh();
				setPageNum("0", "0");
				TaoApplication.allownotifychange=true;
				return true;
		}else if(msg.what == 3919){
				// Closes the title bar's suggestion list.
				titlebar.hideSuggestionList();
				return true;
			}else if (msg.what == 167) {
				// category cleared
				pageOffset = 0;
				categorySP.remove("catmap");
				Map map=categorySP.getCache();
				Map filter=new HashMap();
				if(map!=null)filter.putAll(map);
				filter.put("search", sechEditText);
				webDmyAdapter.setFilter(filter);
				webDmyAdapter.reset();
				footerController.showLoading();
				webDmyAdapter.refresh();
				setPageNum("0", "0");
				TaoApplication.allownotifychange=true;
				return true;
			} else if (msg.what == 145) {
				// category chosen
				pageOffset = 0;
				categorySP.saveSort("catmap", msg.obj.toString());
				Map map=categorySP.getCache();
				Map filter=new HashMap();
				if(map!=null)filter.putAll(map);
				filter.put("search", sechEditText);
				webDmyAdapter.setFilter(filter);
				webDmyAdapter.reset();
				footerController.showLoading();
				webDmyAdapter.refresh();
				setPageNum("0", "0");
				TaoApplication.allownotifychange=true;
				return true;
			} else if (msg.what == SearchListActivity.ITEM_FORUPDATE) {
				// Re-shows the item with update kind 1 (picture) or 2 (postage), but only if the
				// user is still on the item the reply is for.
				if (current_map == msg.obj)
					detail_layout.showItem(current_map,
							 false,  false, false,1,webDmyAdapter.getListCount());
				return true;
			}else if (msg.what == SearchListActivity.POSTAGE_FORUPDATE) {
				if (current_map == msg.obj)
					detail_layout.showItem(current_map,
							 false,  false, false,2,webDmyAdapter.getListCount());
				return true;
			}
			else if (msg.what == 4079) {
				// new search keyword: reset all filters and reload

				pageOffset = 0;
				String str=(String)msg.obj;
				// A new keyword resets every popup button and clears the cached filter choices
				// before the reload.
				sort_Filter.initialBtnState();
				addr_Filter.initialBtnState();
				category_Filter.initialBtnState();
				price_Filter.initialBtnState();
				advanceFilter.initialBtnState();
				sechEditText=str;
				Map map=categorySP.getCache();
				categorySP.clearAll();
				Map filter=new HashMap();
				if(map!=null)filter.putAll(map);
				filter.put("search", str);
				webDmyAdapter.setFilter(filter);
				webDmyAdapter.reset();
				footerController.showLoading();
				webDmyAdapter.refresh();
				setPageNum("0", "0");
				TaoApplication.allownotifychange=true;
				// Restores the 5-pixel row spacing.
				listView.setVerticalSpacing(5);
				return true;
			} else if(SCROLL_STATUS_IDLE==msg.what){
				pageLogic();
				return true;
			}
			else{
				return false;
			}
		
	}
	
	/**
	 * Hides the floating page indicator; message PAGE_DELAY_HIDE calls this 500 ms after scrolling
	 * stops.
	 */
	public void hidePage(){		
				if(pageView.getVisibility()!=View.INVISIBLE)
				pageView.setVisibility(View.INVISIBLE);	
	}
	
	public void showPage(){		
			if(pageView.getVisibility()!=View.VISIBLE)
			pageView.setVisibility(View.VISIBLE);	
}
	
	/**
	 * Setting the current page to "0" also tells NF_PAGEFINSH to recompute the total page count.
	 */
	public void setPageNum(String page,String totalPages){
		if(currentPageText!=null)currentPageText.setText(page);
		if(totalPagesText!=null)totalPagesText.setText(totalPages);
	}

	/**
	 * Paging used when not on native Android, run on every scroll callback. It tests the grid's
	 * scroll offset: above 40 extends the window at the end, below -40 at the start, and in
	 * between only updates the page number.
	 */
	public void  lePadpageLogic(){
		if(!detail_popuping){	
			LogUtil.log(0, "y: "+scrollY+" fc: "+first_Item+" vc: "+visible_Item+" tt: "+total_Item
					+"pageoff: "+pageOffset+"webdummypg: "+webDmyAdapter.getCurrentIndex());
			
		// Both 40 thresholds act only when the grid is scrolled past its content and the last cell
		// or first cell is visible.
		if(scrollY>40){		
			if(first_Item+visible_Item>=total_Item){
					// Example: pageOffset 0, getCurrentIndex() 3. 0 + 2 >= 2, so if not at the
					// end, 0 + 2 == 2, pageOffset becomes 1, REMOVE_PRE(1) runs, then the next
					// page loads.
					if (pageOffset+2 >= webDmyAdapter.getCurrentIndex()-1) {
						if(!isADD_LASTing){
							if(!webDmyAdapter.isEndReached()){
							if (pageOffset + PAGE_CAPACITY == webDmyAdapter
									.getCurrentIndex() - 1) {
								pageOffset++;
								webDmyAdapter.dispatch(SearchListActivity.REMOVE_PRE,
										new Integer(pageOffset), null);
							}
							webDmyAdapter.loadNextPage();
							isADD_LASTing=true;	
							}
						}
					} else {
						// Otherwise, pages beyond the window are already known, so page pageOffset
						// + 3 is re-added at the back and the window slides forward by one.
						if(!isADD_LASTing){
						webDmyAdapter.dispatch(SearchListActivity.ADD_LAST,
								new Integer(pageOffset
										+ PAGE_CAPACITY + 1), null);
						pageOffset++;
						footerController.showLoading();
						footerController.show();
						isADD_LASTing=true;}
					}
				}
			}else if(scrollY<-40){
				// At the top with pages dropped, the page at pageOffset is re-added at the front
				// and the offset moves back.
				if(first_Item<=0&&pageOffset>0){
				if(!isADD_PREing){
					webDmyAdapter.dispatch(SearchListActivity.ADD_PRE,new Integer(pageOffset), null);
					pageOffset--;
					footerController.showLoading();
					footerController.show();
					isADD_PREing=true;
				}
				}
			}else{			
				// Page numbers update only while no load is in flight and a total is known.
				if(!isADD_PREing&&!isADD_LASTing){
				if(totalPagesText!=null&&!totalPagesText.getText().toString().equals("0")){
					int tnum;
					// Ten cells per page. Example with PAGESIZEMUL 3: first_Item 25 and pageOffset
					// 1 give 2 + 1 + 3 = 6, capped at totalpage.
					tnum=(first_Item)/PAGEONECAP+NEXTPAGESTEP+PAGESIZEMUL*pageOffset;
					if(tnum>totalpage) tnum=totalpage;
					currentPageText.setText(Integer.toString(tnum));	
				}
				}
			}

			}
			
		}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Kept statically so LOAD_VIEW_DELAY and NF_PAGEFINSH read the current orientation.
		AppUtil.configuration=newConfig;
		// Within 500 ms of onCreate the detail view and the popups are not built yet; LOAD_VIEW_DELAY
		// builds them for the orientation in AppUtil.configuration.
		if (detail_layout != null) {
		detail_layout.restoreGridPosition();
		detail_layout.applyConfiguration(newConfig);			
		detail_layout.adjustLayoutForZoom();
		}
		// Keeps the same first cell visible after the column count changes.
		listView.setSelection(first_Item);
		if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE){
			String str=	titlebar.getTitleText();
			// Only a title longer than 5 characters, such as the result-count title, is rewritten
			// for the new orientation.
			if(str!=null&&str.length()>5){			
			titlebar.setTitleText("找到相关宝贝"+webDmyAdapter.getTotalCount()+"件");
			}
			titlebar.setSearchBoxWidth((int) getResources().getDimension(R.dimen.titlebar_searchedit_land_length));
			titlebar.dismissWebPanel();
			titlebar.dismissBottomPanel();
			listView.setNumColumns(landscapeNumColumns);
			// Both popups are created together in LOAD_VIEW_DELAY, so one null check covers both.
			if (category_Filter != null) {
			category_Filter.setWidth(newConfig);
			addr_Filter.setWidth(newConfig);
			}
		}else{
			String str=	titlebar.getTitleText();
			if(str!=null&&str.length()>5){			
			titlebar.setTitleText("共"+webDmyAdapter.getTotalCount()+"件");
			}
			titlebar.setSearchBoxWidth((int) getResources().getDimension(R.dimen.titlebar_searchedit_port_length));
			titlebar.dismissWebPanel();
			listView.setNumColumns(portraitNumColumns);
			if (category_Filter != null) {
			category_Filter.setWidth(newConfig);
			addr_Filter.setWidth(newConfig);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list);		
		// The handler runs on the main thread and routes every message to handleMessage.
		handler = new Handler(this);	
		// Non-native settings are static. With PAGESIZEMUL 4, each window page counts as four
		// ten-item pages in the page-number formula.
		if(!TaoApplication.isnativeandroid){
			STARTDOWNLOADSTEP=1;
			PAGESIZEMUL=4;
		}
		
		RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.search_list_layout);
		titlebar = new TitleBarController(this, handler, rlayout);	

		footerViewLayout = (RelativeLayout) findViewById(R.id.footerview);
		// The footer shows loading, result and end states for the controller.
		footerController = new SearchFooter(getApplicationContext(), R.layout.searchfooter, footerViewLayout);		
		Intent intent=getIntent();
		keyword=intent.getStringExtra("search");
		sechEditText=	keyword;
		// Filter choices from an earlier search are cleared so the first query uses only the
		// keyword.
		categorySP=CategoryInfoCache.getInstance(getApplicationContext());
		categorySP.clearAll();
		
		
		// The controller owns the grid's adapter and posts load progress back to this handler.
		webDmyAdapter=new ListPageController(PAGE_CAPACITY, this, handler, true);
		
		listView = (GridView) findViewById(R.id.search_list_grid);
		listView.setAdapter(webDmyAdapter.getAdapter());
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);	
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnTouchListener(this);
		mGestureDetector=new GestureDetector(this);
		
		
		
		Map filter=new HashMap();
		filter.put("search", keyword);
		webDmyAdapter.setFilter(filter);
		webDmyAdapter.setPageSize(4);
		webDmyAdapter.refresh();
		detail_popuping = false;
		 Display display = ((WindowManager)TaoApplication.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		 DisplayMetrics dm = new DisplayMetrics();
	        display.getMetrics(dm);
	        // The shorter screen side is used, so the check does not depend on orientation.
	        int width = dm.widthPixels >dm.heightPixels?dm.heightPixels:dm.widthPixels;
	       
	        
	      
	        // Column overrides depend on exact pixel sizes: a 768-pixel short side gives 4
	        // portrait columns; 600x800 and 480x800 in either orientation give 3 portrait and 4
	        // landscape.
	        if(width==768) portraitNumColumns=4;
	        if((dm.widthPixels==600&&dm.heightPixels==800)||(dm.widthPixels==800&&dm.heightPixels==600)){
	        	portraitNumColumns=3;
	        	landscapeNumColumns=4;
	        }
	        if((dm.widthPixels==480&&dm.heightPixels==800)||(dm.widthPixels==800&&dm.heightPixels==480)){
	        	portraitNumColumns=3;
	        	landscapeNumColumns=4;
	        }
	        listView.setVerticalSpacing(5);
	        // Popup and detail-view setup is delayed 500 ms; until it runs, handlers that use
	        // those fields depend on it.
	        handler.sendEmptyMessageDelayed(LOAD_VIEW_DELAY, 500);
	        // Set before the delayed message runs, so LOAD_VIEW_DELAY sees the starting
	        // orientation.
	        AppUtil.configuration=getResources().getConfiguration();
	     if(AppUtil.configuration.orientation==Configuration.ORIENTATION_PORTRAIT){
	    	 listView.setNumColumns(portraitNumColumns);
	    	 	titlebar.setSearchBoxWidth((int) getResources().getDimension(R.dimen.titlebar_searchedit_port_length));
	     }else{
	    	 listView.setNumColumns(landscapeNumColumns);
	     }
	     // Found after refresh() starts loading; setPageNum and the page handlers check them for
	     // null.
	     currentPageText=(TextView)findViewById(R.id.num1);
	     totalPagesText=(TextView)findViewById(R.id.num2);
	     pageView=findViewById(R.id.pageslyout);
	     TaoApplication.allownotifychange=true;	
	}

	@Override
	protected void onDestroy() {
		// LOAD_VIEW_DELAY may still be pending when the screen is left within 500 ms.
		handler.removeCallbacksAndMessages(null);
		// Handler messages are removed first so no queued message touches the controller after it
		// shuts down below.
		footerController = null;
		titlebar.release();
		webDmyAdapter.reset();
		webDmyAdapter.shutdown();
		webDmyAdapter=null;
		categorySP.clearAll();
		categorySP=null;
		
		if (detail_layout != null) detail_layout.pause();
		LogUtil.log(0, "searchactivity destroy");
		super.onDestroy();
	}

	
	
	
	/**
	 * Hides the keyboard and suggestions, marks the detail view open (pausing paging), then shows
	 * the tapped item with startflag true.
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		InputMethodManager imm = (InputMethodManager)getSystemService(
		            INPUT_METHOD_SERVICE);
		   imm.hideSoftInputFromWindow(findViewById(R.id.searchedit
				      ).getWindowToken(), 0);
		titlebar.hideSuggestionList();
		detail_popuping = true;
		itemIndex = position;
		webDmyAdapter.dispatch(CLEAR_GRIDVIEW,null, null);
		webDmyAdapter.dispatch(GET_DETAIL_ADAPTER,null, null);
		choiceItem(true);
		detail_layout.setGridIndex(itemIndex, true);
	}

	
	/**
	 * Returns true when Back is used by the open detail view; every other case gets the Activity
	 * result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		if (detail_popuping) {
				detail_layout.handleBack();
				break;
			}
		// Back with no detail view open falls through to here on purpose.
		default:
			retval = super.onKeyDown(keyCode, event);
			break;
		}
		return retval;
	}

	
	/**
	 * Focuses the title bar and starts the UV ticker on each return to the screen.
	 */
	protected void onResume() {
		super.onResume();
		titlebar.focusTitle();
		UvTicker.getInstance().startIfNeeded();

	}



	/**
	 * Gesture scrolls turn off allownotifychange until the grid goes idle or the finger lifts
	 * without a fling.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		TaoApplication.allownotifychange=false;
		return false;
	}



	/**
	 * Touch scroll and fling show the page indicator and turn notifications off; idle turns them
	 * on and hides the indicator after 500 ms.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				TaoApplication.allownotifychange = false;
				showPage();
			}else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				TaoApplication.allownotifychange = true;
					// On native Android, paging runs only once scrolling stops, through
					// SCROLL_STATUS_IDLE.
					handler.sendEmptyMessageDelayed(PAGE_DELAY_HIDE, 500);
					if(TaoApplication.isnativeandroid)
					handler.sendEmptyMessage(SCROLL_STATUS_IDLE);	
			}else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				TaoApplication.allownotifychange = false;
				showPage();
			}
	}



	/**
	 * Native Android paging, run when scrolling stops. Unlike lePadpageLogic it does not use
	 * scrollY, and it can test the end and the start on the same pass.
	 */
	public void pageLogic(){
		if(!detail_popuping){

				// total_Item > 0 keeps an empty grid from counting as being at the end.
				if(first_Item+visible_Item>=total_Item&&total_Item>0){
					if (pageOffset+2 >= webDmyAdapter.getCurrentIndex()-1) {
						if(!isADD_LASTing){
							if(!webDmyAdapter.isEndReached()){
							if (pageOffset + PAGE_CAPACITY == webDmyAdapter
									.getCurrentIndex() - 1) {
								pageOffset++;
								webDmyAdapter.dispatch(SearchListActivity.REMOVE_PRE,
										new Integer(pageOffset), null);
							}
							webDmyAdapter.loadNextPage();
							isADD_LASTing=true;	
							}
						}
					} else {
						if(!isADD_LASTing){
						webDmyAdapter.dispatch(SearchListActivity.ADD_LAST,
								new Integer(pageOffset
										+ PAGE_CAPACITY + 1), null);
						pageOffset++;
						footerController.showLoading();
						footerController.show();
						isADD_LASTing=true;}
					}
				}
					// Example: pageOffset 2 with cell 0 visible re-adds page 2 at the front and
					// sets pageOffset to 1.
					if(first_Item<=0&&pageOffset>0){
					
						if(!isADD_PREing){
						webDmyAdapter.dispatch(SearchListActivity.ADD_PRE,new Integer(pageOffset), null);
						pageOffset--;
						footerController.showLoading();
						footerController.show();
						isADD_PREing=true;
						}
					
				}
			}
	}
	
	
	/**
	 * Stores the scroll position for the paging routines. Non-native devices page here on every
	 * callback; native devices only update the page number.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
			scrollY=view.getScrollY();
			int top=view.getTop();
			int bottom=view.getBottom();

			this.first_Item=firstVisibleItem;
			this.visible_Item=visibleItemCount;
			this.total_Item=totalItemCount;
			LogUtil.log(0, " "+first_Item+" "+visible_Item+" "+total_Item);
			// This cap uses >= where lePadpageLogic uses >, but both give at most totalpage.
			if(!TaoApplication.isnativeandroid){
				this.lePadpageLogic();
			}else{	
				LogUtil.log(0, isADD_PREing+" "+isADD_LASTing+" "+pageOffset);
				if(!isADD_PREing&&!isADD_LASTing){
					if(totalPagesText!=null&&!totalPagesText.getText().toString().equals("0")){
						int tnum;
						tnum=(first_Item)/PAGEONECAP+NEXTPAGESTEP+PAGESIZEMUL*pageOffset;
						if(tnum>=totalpage)tnum=totalpage;
						currentPageText.setText(Integer.toString(tnum));	
					}
					}
			}		
	}


	/**
	 * Each new touch starts as not flinging; onFling sets the flag before ACTION_UP reaches
	 * onTouch.
	 */
	public boolean onDown(MotionEvent e) {
		isGestureFlying=false;
		return false;
	}



	/**
	 * Shows the page indicator during a fling and marks the gesture as a fling for onTouch.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		TaoApplication.allownotifychange = false;
		showPage();
		isGestureFlying=true;
		return false;
	}




	public void onLongPress(MotionEvent e) {
		
	}



	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

		/**
		 * Feeds the gesture detector first so isGestureFlying is up to date at ACTION_UP. It
		 * returns false so the grid still scrolls and handles clicks.
		 */
		public boolean onTouch(View v, MotionEvent event) {
		 mGestureDetector.onTouchEvent(event);
		 int action = event.getAction();
		    switch (action) {
		    case MotionEvent.ACTION_CANCEL:
		        break;
		    case MotionEvent.ACTION_DOWN:

		        break;
		    case MotionEvent.ACTION_MOVE:
		    	
		        break;
		    case MotionEvent.ACTION_OUTSIDE:
		  

		        break;
		    case MotionEvent.ACTION_UP:
		    	// Recorded before onItemClick for the same tap, so choiceItem positions the popup
		    	// at this point.
		    	point=new Point((int)event.getX(),(int)event.getY());
		        // A plain lift turns notifications back on and schedules the indicator hide; after
		        // a fling, the indicator stays up until the scroll state becomes idle.
		        if (!isGestureFlying){
		        	TaoApplication.allownotifychange = true;
						handler.sendEmptyMessageDelayed(PAGE_DELAY_HIDE, 500);
		        }else{
		        	TaoApplication.allownotifychange = false;
					showPage();
		        }
		     
		        break;
		    }
		    return false;
		}


	public void onShowPress(MotionEvent e) {
		
	}
	
	};

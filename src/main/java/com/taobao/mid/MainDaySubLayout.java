/*
 * Runs a two-pane home panel: a first horizontally paged grid that shows either keyword-searched
 * recommended items or promotion entries, and a second grid, set up for portrait, that shows only
 * promotion entries. The constructor finds the views, builds the three list adapters and starts a
 * background loader. parseAdvertisementList turns the fetched list into the promotion list and the
 * keyword strip. The loader, adapters and scroll views post numbered messages to handler, and
 * handleMessage switches progress, error and content panes, page dots and keyword strips. The
 * shared selectstring decides which adapter the first grid uses, and rotation re-lays the panes
 * and rescales the current page.
 */
package com.taobao.mid;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdvertisementLoader;
import unnamed.AppUtil;
import unnamed.BasePanel;
import unnamed.DeviceUtils;
import unnamed.HttpFetcher;
import unnamed.ItemDetailLoader;
import unnamed.PromotionKeywordClickListener;
import unnamed.DayKeywordClickListener;
import unnamed.DayMallNightSwitchClickListener;
import unnamed.RecommendLoadThread;
import unnamed.SessionManager;

public class MainDaySubLayout extends BasePanel implements Handler.Callback, View.OnTouchListener, AdapterView.OnItemClickListener {
	
	/**
	 * Built in the constructor with this panel as its callback, so handleMessage runs on the
	 * looper of the thread that created the panel; it is passed to both scroll views and all
	 * adapters.
	 */
	public Handler  handler = null;
	public Activity activity = null;
	/**
	 * Outer handler: receives 333 and 444 forwarded unchanged, 3919 on every touch-down and item
	 * click, and 3630 or 3631 carrying the tapped entry.
	 */
	public Handler groupHandler = null;
	/**
	 * Values of an entry's "cuxiaotype" field. With TYPEKEYWORD and TYPEACTION below, they decide
	 * how parseAdvertisementList stores a promotion entry and what onItemClick does when it is
	 * tapped.
	 */
	public static final String TYPESINGLE = "5"; // 单品
	/**
	 * Map and JSON keys; DATA, ITEMID, PRICE and PROMOTION are read in parseAdvertisementList, and
	 * TITLE is written there and read back in onItemClick.
	 */
	public static final String END_TIME = "end_time";
	public static final String START_TIME  = "start_time";
	public static final String TYPE = "type";
	public static final String SERVERTIME = "servertime";
	public static final String DATA = "data";
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String NAME = "name";
	public static final String PRICE = "price";
	public static final String ITEMID = "itemId";
	public static final String C = "c";
	public static final String MEMO = "memo";
	public static final String NICK = "nick";
	public static final String ADD_URL = "add_url";
	public static final String PIC_URL = "pic_url";
	public static final String PIC_DATA = "pic_data";
	public static final String PROMOTION = "promotion";
	
	public static final String KEY_WORD = "key_word";	
	public static final String SHOPRMD = "&#";	

	
	public static final String TYPEKEYWORD = "10";	// 关键词
	public static final String TYPEACTION = "7";	// 动作推荐
	
	/**
	 * Passed as the type to addScrollIndex to pick the page size: MainActivity.pageindexl for
	 * landscape, pageindexp for portrait.
	 */
	public static final int TBLandscape = 0;
	public static final int TBPortrait = 1;
	
	/**
	 * Selects which pane set a show or add method acts on; scroll views also send it as arg2 of
	 * message 3935.
	 */
	public static final int TBFirstScroll  = 0;
	public static final int TBSecondScroll = 1;
	
	public ToggleButton nightmallswitcher = null;
	
	private View progressLayout = null;
	private View errortextLayout = null;
	private TextView errortextView = null;
	private View taologLayout = null;
	private View mallnotifyLayout = null;
	private View scrollservercontentLayout = null;
	
	/**
	 * Paged scroll view of the first grid, set up in the constructor with landscape type.
	 */
	public TBHorizontalScrollView horscrollrecomitemview = null;
	/**
	 * Stays null until portraiteLayoutConfig looks it up, which is why handleMessage and
	 * onItemClick test it for null.
	 */
	private TBHorizontalScrollView horscrollrecomitemview1 = null;
	
	
	/**
	 * Filled by parseAdvertisementList from each load and cleared at its start.
	 */
	private ArrayList maplist_hotCategory_keyword = new ArrayList();
	private ArrayList maplist_hotCategory_action = new ArrayList();
	public ArrayList maplist_hotCategory_single = new ArrayList();
	/**
	 * Keyword strip texts. After parseAdvertisementList this is never empty, so get(0) is safe
	 * wherever the panel reads the first keyword.
	 */
	public List strlist_keyword = new ArrayList();
	public LinearLayout scrollkeywordlayout = null;
	private RelativeLayout scrollkeywordview = null;
	
	/**
	 * Its adapter is swapped between recomlistAdapter and promotelistAdapter as the selection
	 * moves to or from the promotion label.
	 */
	public GridView recomitem_gridview = null;  // 首页gridview
	public RecomListAdapter recomlistAdapter = null;// 首页 推荐商品 adapter
	private PromoteListAdapter promotelistAdapter = null;// 首页 促销商品 adapter
	private LinearLayout recomitem_gridlayout = null;
	private DisplayMetrics metrics = null;
	
	
	/**
	 * Backs recomlistAdapter. onItemClick indexes it by grid position, so it must stay in step
	 * with what the first grid shows.
	 */
	private ArrayList maplist_firstScroll_item = new ArrayList();
	// 索引点处理 
	private LinearLayout scrollindexlayout = null;
	private RelativeLayout scrollindexview = null;
	/**
	 * Selected page dot of the first grid: set by message 3935 and rescaled on rotation, because
	 * the two orientations hold different numbers of items per page.
	 */
	public int lastscrollindex = 0;
	
	
	/*第二页 促销商品*/
	private View progressLayout1 = null;
	private View errortextLayout1 = null;
	private TextView errortextView1 = null;	
	private LinearLayout scrollkeywordlayout1 = null;
	private RelativeLayout	scrollkeywordview1 = null;
	private View scrollservercontentLayout1 = null;
	
	private LinearLayout recomitem_gridlayout1 = null;
	private GridView recomitem_gridview1 = null;
	private PromoteListAdapter promotelistAdapter1 = null;
	
	private LinearLayout scrollindexlayout1 = null;
	private RelativeLayout scrollindexview1 = null;
	private int lastscrollindex1 = 0;
	
	
	/**
	 * One list instance shared by promotelistAdapter and promotelistAdapter1, so one parse feeds
	 * both grids.
	 */
	private ArrayList maplist_secondScroll_item = new ArrayList();
	/**
	 * Coordinates of the last ACTION_UP inside a grid, used by onItemClick as the tap position.
	 */
	private Point point = new Point(0,0);
	
	/**
	 * 后台线程
	 */
	private Thread thread_GetRecom = null;
	/**
	 * Volatile because it is written here and read by the loader thread; StopGetRecomword sets it
	 * to true to end the loader.
	 */
	public volatile boolean isstopreceiveRecom = false;
	
	/**
	 * 网络连接处理
	 */
	public HttpFetcher    connector = null;
	private AdvertisementLoader  rmdconnhelper = null;
	
	/**
	 * 商品详情更新 
	 */
	private Thread thread_GetItemDetail = null;
	/**
	 * Set to true by onDestroy as the stop request for the item detail loader.
	 */
	public boolean isstopgetitemdetail = false;
	/**
	 * Reset to 0 and false by StartGetRecomword at each new load; isitemdetaildowned is also reset
	 * by StartItemInfoDLThread.
	 */
	public int itemdetailid = 0;
	public boolean isitemdetaildowned = false;
	
	/**
	 * Once-per-load guards used by updatepromoteAdapter and reset by StartGetRecomword, so each
	 * promotion adapter refreshes, and promotion images start downloading, only once per load.
	 */
	private boolean iscuxiaoimagedowned = false;
	private boolean isfirstadaptupdated = false;
	private boolean issecondadaptupdated = false;
	/**
	 * Set by onItemClick when a tapped single-item promotion has a missing or empty postage,
	 * together with updateItemDetail.
	 */
	public Map updateItemMap = null;
	
	public boolean updateItemDetail = false;
	
	/**
	 * Empty: the constructor does the setup and starts the first load.
	 */
	@Override
	public void load() {
		
	}

	@Override
	public void init() {
	}
	
	
	/**
	 * 后台消息获取 广告图片和商品信息
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Returning false for an unknown code lets the Handler fall back to its own handleMessage.
		boolean result = false;
		
		switch (msg.what) {
		case 333:
			{
				// A fresh Message is built because msg is still in use while it is being
				// dispatched and cannot be sent again; what and obj are copied unchanged.
				Message msgframe = new Message();
				msgframe.what = 333;
				msgframe.obj = msg.obj;
				groupHandler.sendMessage(msgframe);
				result = true;
			}
			break;
		case 444:
			{
				Message msgframe = new Message();
				msgframe.what = 444;
				msgframe.obj = msg.obj;
				groupHandler.sendMessage(msgframe);
				result = true;
			}
			break;		
		// In landscape this acts only when the promotion label is selected. It moves the first
		// grid to the promotion adapter and shows its dots and content. Landscape with another
		// keyword does nothing but still reports the message as handled.
		case 3598:
			if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				if( TaoApplication.selectstring.equals("促销")){
					if( horscrollrecomitemview != null )
						horscrollrecomitemview.openIndexNotify();	
					recomitem_gridview.setAdapter(promotelistAdapter);
					promotelistAdapter.update();
					addScrollIndex(TBFirstScroll,lastscrollindex,TBLandscape);
					showServerContentLayout(TBFirstScroll,true);
					showProgressLayout(TBFirstScroll,false);
					showErrortextLayout(TBFirstScroll,false,0);
				}	
			}
			else if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				// In portrait only the second grid is refreshed, with page dots sized by the
				// portrait page count.
				if( horscrollrecomitemview1 != null )
					horscrollrecomitemview1.openIndexNotify();	
				addScrollIndex(TBSecondScroll,lastscrollindex1,TBPortrait);
				showServerContentLayout(TBSecondScroll, true);
				showProgressLayout(TBSecondScroll,false);
				promotelistAdapter1.update();
			}
			
			result = true;
			break;
		// showErrortextLayout with true also hides the progress pane of the same scroll.
		case 3855:
			showErrortextLayout(TBFirstScroll,true,R.string.huodong_err);
			result = true;
			break;					
		case 4095:
			showErrortextLayout(TBFirstScroll,true,R.string.bind_server_err);
			result = true;
			break;	
		// arg1 is the new page and arg2 the scroll. setScrollIndexFocus ignores a page outside the
		// current dots, but the stored index still changes.
		case 3935:
			// 索引点位置更新
			if( msg.arg2 == TBFirstScroll ){
				lastscrollindex = msg.arg1;
				setScrollIndexFocus(TBFirstScroll, msg.arg1);
			}
			else{
				lastscrollindex1 = msg.arg1;
				setScrollIndexFocus(TBSecondScroll, msg.arg1);
			}
			result = true;
			break;
		// Ignored unless the panel is in landscape with the promotion label selected.
		case 3984:// 促销商品更新
			if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					&& TaoApplication.selectstring.equals("促销")){
				recomitem_gridview.setAdapter(promotelistAdapter);
				horscrollrecomitemview.openIndexNotify();	
				promotelistAdapter.update();
				// An empty promotion list still rebuilds the dots; with 0 items the dot count
				// (0+n-1)/n is 0.
				if( maplist_secondScroll_item.size() == 0){
					showErrortextLayout(TBFirstScroll,true,R.string.huodongnodata_err);
					addScrollIndex(TBFirstScroll,lastscrollindex,TBLandscape);
				}
				else{
					updatepromoteAdapter(TBFirstScroll);
					addScrollIndex(TBFirstScroll,lastscrollindex,TBLandscape);
					showServerContentLayout(TBFirstScroll, true);
					showProgressLayout(TBFirstScroll,false);
					showErrortextLayout(TBFirstScroll,false,0);
				}
			}
			
			result = true;
			break;
		// The first strip is rebuilt around the shared selection. A normal keyword refetches
		// recommendations, using msg.obj as the "search" parameter. The promotion label reuses the
		// already parsed promotion list.
		case 3951:
			// 关键词选择 
			addScrollKeyword(TBFirstScroll,TaoApplication.selectstring);
			showKeywordviewLayout(TBFirstScroll,true);
			
			if(!TaoApplication.selectstring.equals("促销")){
				showProgressLayout(TBFirstScroll,true);
				
				// The adapter is swapped before the fetch starts, so results fill the grid the
				// user sees.
				recomitem_gridview.setAdapter(recomlistAdapter);
				Map para = new HashMap();
				para.put("search",(String) msg.obj);
				recomlistAdapter.setParam(para);
											
				recomlistAdapter.StartGetRecomList();		
			}
			else{
				// No fetch is needed here, because the promotion list comes from the last
				// parseAdvertisementList.
				if( maplist_secondScroll_item.size() == 0){
					showErrortextLayout(TBFirstScroll,true,R.string.huodongnodata_err);
				}
				else{
					recomitem_gridview.setAdapter(promotelistAdapter);
					updatepromoteAdapter(TBFirstScroll);
					
					showServerContentLayout(TBFirstScroll, true);
					showProgressLayout(TBFirstScroll,false);					
				}							
			}


			// In portrait the second pane is refreshed as well. updatepromoteAdapter updates
			// promotelistAdapter1 only once per load.
			if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				addScrollKeyword(TBSecondScroll,TaoApplication.selectstring);
				showKeywordviewLayout(TBSecondScroll,true);
				
				if( maplist_secondScroll_item.size() == 0){
					showErrortextLayout(TBSecondScroll,true,R.string.huodongnodata_err);
				}else{
					showProgressLayout(TBSecondScroll,true);
					updatepromoteAdapter(TBSecondScroll);
					showServerContentLayout(TBSecondScroll,true);
					showProgressLayout(TBSecondScroll,false);
				}
			}		
			
			result = true;
			break;
		// Rebuilds the first grid's dots with the page size of the current orientation, then shows
		// the content in place of the progress pane.
		case 3983:
			// 开启指示点
			horscrollrecomitemview.openIndexNotify();	
			if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				addScrollIndex(TBFirstScroll,lastscrollindex ,TBLandscape);	
			}else if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				addScrollIndex(TBFirstScroll,lastscrollindex ,TBPortrait);	
			}
			showServerContentLayout(TBFirstScroll,true);
			showProgressLayout(TBFirstScroll,false);

			result = true;
			break;
		// Hides the content and shows progress until a later message reveals the refetched list;
		// onConfigurationChanged also posts this code to itself.
		case 4015:
			// 按关键词重新获取推荐商品
			{
				showServerContentLayout(TBFirstScroll,false);
				showProgressLayout(TBFirstScroll,true);
				String keyword = (String) msg.obj;
				recomlistAdapter.clear();
				Map para = new HashMap();
				para.put("search",keyword);
				recomlistAdapter.setParam(para);
				recomlistAdapter.StartGetRecomList();
			}
			result = true;
			break;
		default:			
			result = false;
			break;
		}
		
		return result;
	}	
	

	/**
	 * Call order matters: the show calls below cache most pane views, and portraiteLayoutConfig
	 * later reads their layout params.
	 */
	public MainDaySubLayout(int viewId, Handler groupHandler, Activity activity) {
		super(viewId,activity);
		
		this.activity = activity;
		this.groupHandler = groupHandler;
		// Handler(Callback) binds to the looper of the constructing thread, which is where every
		// posted message is handled.
		handler = new Handler(this);
		
		rmdconnhelper = new AdvertisementLoader();
		connector = new HttpFetcher(rmdconnhelper,null,activity);
		
		// At start only the first grid's progress pane and the mall notify pane are visible. Each
		// show method looks up its view lazily, so it can run before the fields are set.
		showProgressLayout(TBFirstScroll,true);		
		showProgressLayout(TBSecondScroll,false);
		showErrortextLayout(TBSecondScroll,false,0);	
		showMallNotifyLayout(true);
		showKeywordviewLayout(TBFirstScroll,false);
		showServerContentLayout(TBFirstScroll,false);
		
		showKeywordviewLayout(TBSecondScroll,false);
		showServerContentLayout(TBSecondScroll,false);
		
		// Must be found before portraiteLayoutConfig, which reads its layout params.
		taologLayout = findViewById(R.id.taolog);		
		nightmallswitcher = (ToggleButton)findViewById(R.id.mall_switcher);		
		nightmallswitcher.setChecked(TaoApplication.isnightnotify_on);
		nightmallswitcher.setOnClickListener(new DayMallNightSwitchClickListener(this));
		
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// Page width and type let the scroll view page by whole screens and report page changes to
		// handler.
		horscrollrecomitemview = (TBHorizontalScrollView)findViewById(R.id.scrollrecomitemview);
		horscrollrecomitemview.setHorizontalScrollBarEnabled(false);	
		// Page width is the screen width in pixels; widthPixels already counts the density.
		horscrollrecomitemview.setPageWidth(metrics.widthPixels);		
		horscrollrecomitemview.setType(TBLandscape);
		horscrollrecomitemview.setHandler(handler);
		
		recomitem_gridlayout = (LinearLayout)findViewById(R.id.scrollrecomitem_layout);
		recomitem_gridview = (GridView)findViewById(R.id.scrollrecomitem_gridview);
		// Both first-grid adapters get the same grid layout, since the first grid shows one or the
		// other depending on the selection.
		recomlistAdapter = new RecomListAdapter(activity,maplist_firstScroll_item,handler,recomitem_gridlayout);

		promotelistAdapter = new PromoteListAdapter(activity,this.maplist_secondScroll_item,handler,recomitem_gridlayout);
		
		recomitem_gridview.setAdapter(recomlistAdapter);
		recomitem_gridview.setOnItemClickListener(this);	
		recomitem_gridview.setOnTouchListener(this);
		
		
		// The portrait scroll view is set up through a local. The field horscrollrecomitemview1 is
		// assigned later, in portraiteLayoutConfig.
		TBHorizontalScrollView hsv_port = (TBHorizontalScrollView)findViewById(R.id.scrollrecomitemview1);
		hsv_port.setHorizontalScrollBarEnabled(false);	
		hsv_port.setPageWidth(metrics.widthPixels);		
		hsv_port.setType(TBPortrait);
		hsv_port.setHandler(handler);
		
		recomitem_gridlayout1 = (LinearLayout)findViewById(R.id.scrollrecomitem_layout1);
		recomitem_gridview1 = (GridView)findViewById(R.id.scrollrecomitem_gridview1);
		promotelistAdapter1 = new PromoteListAdapter(activity,maplist_secondScroll_item,handler,recomitem_gridlayout1);
		recomitem_gridview1.setAdapter(promotelistAdapter1);
		recomitem_gridview1.setOnItemClickListener(this);	
		recomitem_gridview1.setOnTouchListener(this);
		
		// Only portrait margins are applied here; a landscape start changes no margins at
		// construction.
		int orientation_mode = getActivity().getResources().getConfiguration().orientation;	
		if( orientation_mode == Configuration.ORIENTATION_PORTRAIT){
			portraiteLayoutConfig();
		}
		
		// With no active network name no loader starts, and the first pane shows the network error
		// in place of progress.
		if (DeviceUtils.getActiveNetworkName(activity) != null) {
			TaoApplication.net_connection = true;	
			StartGetRecomword();	            		
        }
        else{
        	showErrortextLayout(TBFirstScroll,true,R.string.notice_networkerror);
        }
	}
	
	@Override
	public void StartGetRecomword(){
		// All three adapters are cleared and the per-load flags reset, so the new data is shown
		// and downloaded from scratch.
		recomlistAdapter.clear();
		promotelistAdapter.clear();
		promotelistAdapter1.clear();
		// 标识更新 
		itemdetailid = 0;
		isitemdetaildowned = false;
		iscuxiaoimagedowned = false;
		isfirstadaptupdated = false;
		issecondadaptupdated = false;
		
		// A thread can be started only once: a loader from an earlier start is ended first.
		StopGetRecomword();
		// StopGetRecomword always leaves the field null, so a fresh Thread is built for each load.
		if( thread_GetRecom == null )
    				thread_GetRecom = new Thread(new RecommendLoadThread(this,null));
        // Daemon, so a loader that is still running does not keep the process's VM alive.
        thread_GetRecom.setDaemon(true);
        isstopreceiveRecom = false;
        thread_GetRecom.start();
        
        showProgressLayout(TBFirstScroll,true);
        showProgressLayout(TBSecondScroll,false);
        showServerContentLayout(TBFirstScroll,false);
        showServerContentLayout(TBSecondScroll,false);
        
	}
	/**
	 * 商品数据更新 
	 */
	public void StartItemInfoDLThread(){
		// A new daemon thread per call. isitemdetaildowned is reset before start, so a worker that
		// ends at once keeps its true.
		thread_GetItemDetail = new Thread(new ItemDetailLoader(this,null));
		thread_GetItemDetail.setPriority(Thread.NORM_PRIORITY);
		thread_GetItemDetail.setDaemon(true);
		isitemdetaildowned = false;
		thread_GetItemDetail.start();
	}
	
	/**
	 * Blocks the caller until the loader thread has ended. The stop flag is set and join is
	 * retried in a loop, because an interrupted join returns while the thread is still alive.
	 */
	@Override
	public void StopGetRecomword(){
		if( thread_GetRecom != null ){
    		while( thread_GetRecom.isAlive()){
    			isstopreceiveRecom = true;
    			try{
    				thread_GetRecom.join();
    			}catch(InterruptedException e){
    				e.printStackTrace();
    			}
    		}
			// Clearing the reference lets StartGetRecomword create a new thread; a Thread object
			// cannot be started twice.
			thread_GetRecom = null;
    	}
	}
	/**
	 * True only when the first pane's error is visible and shows either the activity error or the
	 * network error. The no-data and bind errors return false, so onConfigurationChanged still
	 * rebuilds strips and dots for them.
	 */
	public boolean isServerErrortextLayoutShow(){
		if( errortextLayout == null)	
			errortextLayout = findViewById(R.id.error_text_layout);
		
		if( !errortextLayout.isShown())	
			return false;
		
		if( errortextView == null)
			errortextView = (TextView)findViewById(R.id.error_text);
		
		String errortext = (String)errortextView.getText();
			
		// Compares the shown text against the two resource strings, because the pane keeps no
		// record of which code set it.
		if( errortext.equals(activity.getResources().getString(R.string.huodong_err)) ||
			errortext.equals(activity.getResources().getString(R.string.notice_networkerror)))
			return true;
		
		return false;
	}
	
	/**
	 * Applies the landscape dimension resources as top margins. It relies on the constructor's
	 * show calls having already cached the notify, keyword, progress and error views.
	 */
	@Override
	public void landscapeLayoutConfig(){

		RelativeLayout.LayoutParams params_top =
    		(RelativeLayout.LayoutParams)taologLayout.getLayoutParams();
    	
    	int margin_top = (int)getActivity().getResources().getDimension(R.dimen.main_logo_y);
    	params_top.topMargin = margin_top;
    	
    	taologLayout.setLayoutParams(params_top);
    	
		// Metrics are re-read because rotation swaps the screen width, and the page width must
		// follow it.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		TBHorizontalScrollView hsv = (TBHorizontalScrollView)findViewById(R.id.scrollrecomitemview);
		hsv.setPageWidth(metrics.widthPixels);			
		
    	RelativeLayout.LayoutParams params =
    		(RelativeLayout.LayoutParams)mallnotifyLayout.getLayoutParams();
    	
    	int margin = (int)getActivity().getResources().getDimension(R.dimen.main_nightnotify_y);
    	params.topMargin = margin;
    	
    	mallnotifyLayout.setLayoutParams(params);
    	
    	RelativeLayout.LayoutParams param_hotword =
    		(RelativeLayout.LayoutParams)scrollkeywordlayout.getLayoutParams();
    	
    	int hotword_y = (int) getActivity().getResources().getDimension(R.dimen.main_first_hotword_y);
    	param_hotword.topMargin = hotword_y;
    	
    	scrollkeywordlayout.setLayoutParams(param_hotword);
    	
    	RelativeLayout.LayoutParams param_process =
    		(RelativeLayout.LayoutParams)progressLayout.getLayoutParams();
    	int progress_y = (int) getActivity().getResources().getDimension(R.dimen.main_first_progress_y);
    	param_process.topMargin = progress_y;
    	progressLayout.setLayoutParams(param_process);
    	
    	// The error pane uses the same top margin as the progress pane, so the two occupy the same
    	// spot.
    	RelativeLayout.LayoutParams param_errorlayout =
    		(RelativeLayout.LayoutParams)errortextLayout.getLayoutParams();
	
		param_errorlayout.topMargin = progress_y;		
		errortextLayout.setLayoutParams(param_errorlayout);
		
		RelativeLayout.LayoutParams param_hotword1 =
    		(RelativeLayout.LayoutParams)scrollkeywordlayout1.getLayoutParams();
    	
    	int hotword_y1 = (int) getActivity().getResources().getDimension(R.dimen.main_second_hotword_y);
    	param_hotword1.topMargin = hotword_y1;
    	
    	scrollkeywordlayout1.setLayoutParams(param_hotword1);
    	
    	// Spacing and item width are recomputed last, after the margins.
    	updateHorizontalSpacing();	
	}
	/**
	 * The portrait counterpart of landscapeLayoutConfig, using the port dimension resources. It
	 * also assigns horscrollrecomitemview1, which is otherwise null.
	 */
	@Override
	public void portraiteLayoutConfig(){
		RelativeLayout.LayoutParams params_top = 
			(RelativeLayout.LayoutParams)taologLayout.getLayoutParams();
		
		
		int margin_top = (int)getActivity().getResources().getDimension(R.dimen.main_logo_port_y);
		params_top.topMargin = margin_top;		
		taologLayout.setLayoutParams(params_top);
	
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		TBHorizontalScrollView hsv = (TBHorizontalScrollView)findViewById(R.id.scrollrecomitemview);
		hsv.setPageWidth(metrics.widthPixels);
		// Both scroll views get the new screen width as their page width.
		horscrollrecomitemview1 = (TBHorizontalScrollView)findViewById(R.id.scrollrecomitemview1);
		horscrollrecomitemview1.setPageWidth(metrics.widthPixels);
				
		RelativeLayout.LayoutParams params =
    		(RelativeLayout.LayoutParams)mallnotifyLayout.getLayoutParams();
    	
    	int margin = (int)getActivity().getResources().getDimension(R.dimen.main_nightnotify_port_y);
    	params.topMargin = margin;
    	
    	mallnotifyLayout.setLayoutParams(params);
    	
    	RelativeLayout.LayoutParams param_hotword =
    		(RelativeLayout.LayoutParams)scrollkeywordlayout.getLayoutParams();
    	
    	int hotword_y = (int) getActivity().getResources().getDimension(R.dimen.main_first_hotword_port_y);
    	param_hotword.topMargin = hotword_y;
    	
    	scrollkeywordlayout.setLayoutParams(param_hotword);
    	
    	RelativeLayout.LayoutParams param_process =
    		(RelativeLayout.LayoutParams)progressLayout.getLayoutParams();
    	int progress_y = (int) getActivity().getResources().getDimension(R.dimen.main_first_progress_port_y);
    	param_process.topMargin = progress_y;
    	progressLayout.setLayoutParams(param_process);
    	
    	RelativeLayout.LayoutParams param_errorlayout =
    		(RelativeLayout.LayoutParams)errortextLayout.getLayoutParams();
		param_errorlayout.topMargin = progress_y;		
		errortextLayout.setLayoutParams(param_errorlayout);
		
		RelativeLayout.LayoutParams param_hotword1 =
    		(RelativeLayout.LayoutParams)scrollkeywordlayout1.getLayoutParams();
    	
    	hotword_y = (int) getActivity().getResources().getDimension(R.dimen.main_second_hotword_port_y);
    	param_hotword1.topMargin = hotword_y;
    	
    	scrollkeywordlayout1.setLayoutParams(param_hotword1);		
		updateHorizontalSpacing();
	}	
	
	/**
	 * Grid spacing comes from a dimension resource for each orientation. Then the adapter
	 * currently shown in the first grid, plus the second grid's promotion adapter, recompute their
	 * item widths.
	 */
	@Override
	public void updateHorizontalSpacing(){
		int horizontal_space = 0;
		int horizontal_por_space = 0;
		
		horizontal_space = (int)getActivity().getResources().getDimension(R.dimen.main_griditem_horizontalspacing);						
		horizontal_por_space = (int)getActivity().getResources().getDimension(R.dimen.main_griditem_por_horizontalspacing);
		
		
		if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			recomitem_gridview.setHorizontalSpacing(horizontal_space);	
			recomitem_gridview1.setHorizontalSpacing(horizontal_space);
		}
		else if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			recomitem_gridview.setHorizontalSpacing(horizontal_por_space);
			recomitem_gridview1.setHorizontalSpacing(horizontal_por_space);
		}
		
		// Only the adapter bound to the first grid for the current selection is resized.
		if(TaoApplication.selectstring.equals("促销"))
			promotelistAdapter.setLayoutWidth();
		else
			recomlistAdapter.setLayoutWidth();
		
		promotelistAdapter1.setLayoutWidth();
	}
	
	/**
	 * Returns and replaces the outer groupHandler, not this panel's own handler.
	 */
	public Handler  getHandler() {
		return groupHandler;
	}	
	
	public void setHandler(Handler handler) {
		this.groupHandler = handler;
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		// The loaders are stopped before the adapters they fill are destroyed.
		StopGetRecomword();
		isstopgetitemdetail = true;
		recomlistAdapter.destroy();
		promotelistAdapter.destroy();
		promotelistAdapter1.destroy();
		
		// Clears the session id held by SessionManager as the panel is destroyed.
		SessionManager.getInstance(getActivity()).clearSid();	
	}	

	/**
	 * Re-reads the shared night notify flag, so the toggle matches it when the panel resumes.
	 */
	@Override
	public void onResume(){
		nightmallswitcher.setChecked(TaoApplication.isnightnotify_on);
		
		super.onResume();
	}
	
	/**
	 * Reads the orientation from the activity's current resources rather than from newConfig.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
			landscapeLayoutConfig();
			if( !isServerErrortextLayoutShow()){
				addScrollKeyword(TBFirstScroll,TaoApplication.selectstring);				
				horscrollrecomitemview.openIndexNotify();
				// Converts a portrait page to a landscape page. With, say, pageindexp 4 and
				// pageindexl 8, portrait page 3 (items 12–15) becomes 3*4/8 = 1 (items 8–15);
				// integer division rounds down.
				lastscrollindex = lastscrollindex*MainActivity.pageindexp/MainActivity.pageindexl;

				addScrollIndex(TBFirstScroll,lastscrollindex,TBLandscape);
			}			
		}
		else if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
			portraiteLayoutConfig();
			// After an activity or network error, strips and dots are not rebuilt, and only the
			// margins change.
			if( !isServerErrortextLayoutShow()){
				if( !TaoApplication.selectstring.equals("促销")){
					
					addScrollKeyword(TBFirstScroll,TaoApplication.selectstring);					
					horscrollrecomitemview.openIndexNotify();

					// The reverse conversion: with the same 8 and 4, landscape page 1 becomes
					// 1*8/4 = 2, the first portrait page inside it.
					lastscrollindex = lastscrollindex*MainActivity.pageindexl/MainActivity.pageindexp;
					addScrollIndex(TBFirstScroll,lastscrollindex,TBPortrait);
					
				}
				else{
					// The portrait first strip has no promotion label. The selection therefore
					// moves to the first keyword, and recommendations are refetched.
					if( strlist_keyword.size() > 0)
						TaoApplication.selectstring = (String)strlist_keyword.get(0);
					addScrollKeyword(TBFirstScroll,TaoApplication.selectstring);	
					
					recomlistAdapter.clear();
					recomitem_gridview.setAdapter(recomlistAdapter);
					
					// Posted rather than handled directly, so the refetch runs after this method
					// returns.
					Message msg = new Message();
					msg.what = 4015;  
					msg.obj = TaoApplication.selectstring;	    		         	    		
					
					handler.sendMessage(msg);				
				}
				
				// The second strip holds only the promotion label, and its dots reuse
				// lastscrollindex1.
				addScrollKeyword(TBSecondScroll,TaoApplication.selectstring);
				showKeywordviewLayout(TBSecondScroll,true);
				showServerContentLayout(TBSecondScroll, true);
				
				addScrollIndex(TBSecondScroll,lastscrollindex1,TBPortrait);
				
				// With no promotion entries, the second pane shows the no-data error and hides its
				// content. Showing the error also hides that pane's progress.
				if( maplist_secondScroll_item.size() == 0 ){
					showErrortextLayout(TBSecondScroll,true,R.string.huodongnodata_err);
					showServerContentLayout(TBSecondScroll, false);
				}else{
					showProgressLayout(TBSecondScroll,false);
					updatepromoteAdapter(TBSecondScroll);
				}				
			}
		}
	}
	
	/**
	 * Expects an ArrayList of HashMaps, each with string "areaCode" and, for the handled codes,
	 * "cuxiaotype" values. Null input just clears every list, so only the default keywords remain.
	 */
	public final void parseAdvertisementList(Object map) {
    	maplist_hotCategory_keyword.clear();
    	maplist_hotCategory_single.clear();
		maplist_hotCategory_action.clear();
		
		maplist_firstScroll_item.clear();
		maplist_secondScroll_item.clear();
    	
		// Entries are added by reference, so the single-item enrichment below changes the caller's
		// maps too.
		ArrayList maplist = (ArrayList)map;
    	if( maplist != null ){			
	    	for( int i=0; i<maplist.size(); i++){	    		     	
	    		String code =(String)((HashMap)maplist.get(i)).get("areaCode");
	    		
	    		if( code.equals("promotion_ad")){
	    			String ctype = (String)((HashMap)maplist.get(i)).get("cuxiaotype");	    			
	    			
	    			// A keyword promotion is expanded into one entry per keyword, each with a
	    			// title and the parent's picUrl.
	    			if( ctype.equals(TYPEKEYWORD)){
	    				String keylist = (String)((HashMap)maplist.get(i)).get(DATA);
	    				if(keylist != null && !"".equals(keylist)){
	    					try {
								JSONObject json = new JSONObject(keylist);
								// Keys are read as the decimal strings "0" to length-1; e.g.
								// {"0":"a","1":"b"} gives two entries titled a and b. A missing
								// key throws, which ends this entry but keeps the items already
								// added.
								for (int j = 0; j < json.length(); j++) {
									  String temp = json.getString(j+"");
									  if(temp == null) continue;
										  HashMap item = new HashMap();
										  item.put("cuxiaotype", TYPEKEYWORD);
										  item.put(TITLE, temp);
										  item.put("picUrl", (String)((HashMap)maplist.get(i)).get("picUrl"));
										  maplist_secondScroll_item.add(item);
	
									  }
	
								} catch (JSONException e) {
									e.printStackTrace();
								}
	    				}
	    			}	    			
	    			else if( ctype.equals(TYPESINGLE)){
	    				Map map1 = (HashMap)maplist.get(i);
	    				String item = (String)map1.get("data");
	    				try {
	    					JSONObject json = new JSONObject(item);
	    					map1.put("item_id", json.getString(ITEMID));
	    					// The "元" text is stripped and "￥ " is put in front; e.g. "99元"
	    					// becomes "￥ 99".
	    					map1.put("price", "￥"+" "+json.getString(PRICE).replace("元", ""));
	    					if(json.has(PROMOTION)){
	    						map1.put("promotion", "￥"+" "+json.getString(PROMOTION).replace("元", ""));
	    					}

	    					if(json.has("nick")){
	    						map1.put("nick", json.getString("nick"));
	    					}
	    					// The detail link is the item_detail_url resource, then a fixed
	    					// literal and the item id, then ".jhtml".
	    					map1.put("auctionURL", activity.getResources().getString(R.string.item_detail_url)+"-0db2-"+json.getString(ITEMID)+".jhtml");
	    
	    					
	    				} catch (JSONException e) {
	    					e.printStackTrace();
	    				}
	    				 
	    				maplist_hotCategory_single.add(maplist.get(i));	    				
	    				maplist_secondScroll_item.add(maplist.get(i)); // 第二个界面的显示
	    			}
	    			else if( ctype.equals(TYPEACTION)){
	    				// Action entries go into the second-grid list unchanged.
	    				maplist_hotCategory_action.add(maplist.get(i));
	    				
	    				
	    				maplist_secondScroll_item.add(maplist.get(i));
	    			}	    			
	    		}
	    		else if( code.equals("daymall_key")){
	    			// Only keyword-type daymall_key entries are kept here, to be expanded into the
	    			// strip below.
	    			String ctype = (String)((HashMap)maplist.get(i)).get("cuxiaotype");
	    			if( ctype.equals(TYPEKEYWORD)){
	    				maplist_hotCategory_keyword.add(maplist.get(i));
	    			}
	    		}
	    	}	    	
    	}
    	
    	
    	// The strip keeps the order of the daymall_key entries and the key order inside each,
    	// using the same "0".."n-1" expansion as above.
    	strlist_keyword.clear();
    	for( int j=0; j< maplist_hotCategory_keyword.size(); j++){
    		String keylist = (String)((HashMap)maplist_hotCategory_keyword.get(j)).get(DATA);
    		if(keylist != null && !"".equals(keylist)){
				try {
					JSONObject json = new JSONObject(keylist);
					for (int i = 0; i < json.length(); i++) {
						  String temp = json.getString(i+"");
						  if(temp != null){
							  strlist_keyword.add(temp);
						  }
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
    	}
    	if( strlist_keyword.size() == 0){ // 全部取关键字失败的情况下，采用原先的默认的关键字组合 
    		strlist_keyword.add("数码");
    		strlist_keyword.add("男装");
    		strlist_keyword.add("男鞋");
    		strlist_keyword.add("女装");
    		strlist_keyword.add("女鞋");
    		strlist_keyword.add("女包");
    	}
    	
    	// 默认关键字选择第一个 
    	int orientation_mode = getActivity().getResources().getConfiguration().orientation;
    	// Only portrait resets the selection to the first keyword; landscape keeps the current
    	// one, which may be the promotion label.
    	if( orientation_mode == Configuration.ORIENTATION_PORTRAIT)
    		TaoApplication.selectstring = (String)strlist_keyword.get(0);
    	
    }
	
	
	@Override
	public void setNightmallSwitcher(boolean flag){
		nightmallswitcher.setChecked(flag);
	}
	
	
	/**
	 * Each of these show methods caches its view on first use and ignores any index other than the
	 * two scroll constants.
	 */
	public void showKeywordviewLayout(int selectindex, boolean showFlag){
		if( selectindex == TBFirstScroll ){
			if( scrollkeywordlayout == null)
				scrollkeywordlayout = (LinearLayout)findViewById(R.id.scrollkeyword_layout);
			
			if( showFlag == false )
				scrollkeywordlayout.setVisibility(RelativeLayout.GONE);
			else
				scrollkeywordlayout.setVisibility(RelativeLayout.VISIBLE);				
		}	
		
		else if( selectindex == TBSecondScroll){
			if( scrollkeywordlayout1 == null){
				scrollkeywordlayout1 = (LinearLayout)findViewById(R.id.scrollkeyword_layout1);
			}
			if( showFlag == false )
				scrollkeywordlayout1.setVisibility(RelativeLayout.GONE);
			else
				scrollkeywordlayout1.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	public void showScrollIndexLayout(int selectindex, boolean showFlag){
		if( selectindex == TBFirstScroll ){
			if( scrollindexlayout == null)
				scrollindexlayout = (LinearLayout)findViewById(R.id.scrollindex_layout);
			
			if( showFlag == false )
				scrollindexlayout.setVisibility(RelativeLayout.GONE);
			else
				scrollindexlayout.setVisibility(RelativeLayout.VISIBLE);
		}
		else if( selectindex == TBSecondScroll ){
			if( scrollindexlayout1 == null)
				scrollindexlayout1 = (LinearLayout)findViewById(R.id.scrollindex_layout1);
			
			if( showFlag == false )
				scrollindexlayout1.setVisibility(RelativeLayout.GONE);
			else
				scrollindexlayout1.setVisibility(RelativeLayout.VISIBLE);
		}
	}
	/**
	 * The page dots follow the content pane, shown or hidden with it.
	 */
	public void showServerContentLayout(int selectindex, boolean showFlag){
		
		if( selectindex == TBFirstScroll) {
			if( scrollservercontentLayout == null)
				scrollservercontentLayout = findViewById(R.id.scrollservercontent_layout);
			showScrollIndexLayout(selectindex, showFlag);
			if( showFlag == false ){			
				scrollservercontentLayout.setVisibility(RelativeLayout.GONE);
			}
			else{
				scrollservercontentLayout.setVisibility(RelativeLayout.VISIBLE);
			}	
		}
		else if(selectindex == TBSecondScroll ){
			showScrollIndexLayout(selectindex, showFlag);
			if( scrollservercontentLayout1 == null)
				scrollservercontentLayout1 = findViewById(R.id.scrollservercontent_layout1);
			
			if( showFlag == false ){			
				scrollservercontentLayout1.setVisibility(RelativeLayout.GONE);
			}
			else{
				scrollservercontentLayout1.setVisibility(RelativeLayout.VISIBLE);
			}	
		}
	}
	/**
	 * Showing progress hides the error of the same scroll, and showErrortextLayout hides progress.
	 * Each only calls the other with false, so they never recurse.
	 */
	public void showProgressLayout(int selectindex, boolean showFlag){
		if( selectindex == TBFirstScroll ){
			if( progressLayout == null)
				progressLayout = findViewById(R.id.wait_progressbar_layout);
			
			if( showFlag == false ){			
				progressLayout.setVisibility(RelativeLayout.GONE);
			}
			else{
				progressLayout.setVisibility(RelativeLayout.VISIBLE);
				// Passing 0 only hides the error pane and leaves its text as it was.
				showErrortextLayout(selectindex,false,0);
			}
		}
		else if( selectindex == TBSecondScroll ){
			if( progressLayout1 == null)
				progressLayout1 = findViewById(R.id.wait_progressbar_layout1);
			
			if( showFlag == false ){			
				progressLayout1.setVisibility(RelativeLayout.GONE);
			}
			else{
				progressLayout1.setVisibility(RelativeLayout.VISIBLE);
				showErrortextLayout(selectindex,false,0);
			}			
		}		
	}
	/**
	 * A code of 0 shows the error pane with whatever text it last had.
	 */
	public void showErrortextLayout(int selectindex, boolean showFlag, int code){
		if( selectindex == TBFirstScroll ){
			if( errortextLayout == null)	
				errortextLayout = findViewById(R.id.error_text_layout);
			if( showFlag == false ){			
				errortextLayout.setVisibility(RelativeLayout.GONE);
			}
			else{
				if(code != 0){
					if( errortextView == null)
						errortextView = (TextView)findViewById(R.id.error_text);
					errortextView.setText(code);
				}
				showProgressLayout(selectindex, false);
				errortextLayout.setVisibility(RelativeLayout.VISIBLE);			
			}		
		}
		else if( selectindex == TBSecondScroll ){
			if( errortextLayout1 == null)	
				errortextLayout1 = findViewById(R.id.error_text_layout1);
			if( showFlag == false ){			
				errortextLayout1.setVisibility(RelativeLayout.GONE);
			}
			else{
				if(code != 0){
					if( errortextView1 == null)
						errortextView1 = (TextView)findViewById(R.id.error_text1);
					errortextView1.setText(code);	
				}
				showProgressLayout(selectindex, false);
				errortextLayout1.setVisibility(RelativeLayout.VISIBLE);			
			}			
		}
		
	}
	/**
	 * Shows or hides the night-mall notify pane; it is cached on first use like the others.
	 */
	public void showMallNotifyLayout(boolean showFlag){
		if( mallnotifyLayout == null)	
			mallnotifyLayout = findViewById(R.id.mall_notify_layout);
		if( showFlag == false ){			
			mallnotifyLayout.setVisibility(RelativeLayout.GONE);
		}
		else{
			mallnotifyLayout.setVisibility(RelativeLayout.VISIBLE);			
		}		
	}
	/**
	 * Rebuilds one dot per page for the given scroll and highlights selectindex; an index past the
	 * last dot highlights none. An unknown type falls back to the landscape page count.
	 */
	public void addScrollIndex(int tableindex, int selectindex, int type){		
		int pageindexcout = MainActivity.pageindexl;
		if( type == TBLandscape)
			pageindexcout = MainActivity.pageindexl;
		else if( type == TBPortrait )
			pageindexcout = MainActivity.pageindexp;
		
		if( tableindex == TBFirstScroll ){
			scrollindexlayout = (LinearLayout)findViewById(R.id.scrollindex_layout);		
			scrollindexlayout.setVisibility(RelativeLayout.VISIBLE);
			
			scrollindexlayout.removeAllViews();

			LayoutInflater l = LayoutInflater.from(getActivity());
			ArrayList maplist_temp = null;
			// The first grid's page count follows whichever list it currently shows.
			if(TaoApplication.selectstring.equals("促销")) 
				maplist_temp = maplist_secondScroll_item;
			else
				maplist_temp = maplist_firstScroll_item;
			
			// Rounds up: 13 items with 6 per page give (13+5)/6 = 3 dots, and 12 items give 17/6 =
			// 2.
			for( int i=0; i<(maplist_temp.size()+pageindexcout-1)/pageindexcout; i++ ){
				View view = l.inflate(R.layout.scrollindex_viewitem, null);
			
				scrollindexview = (RelativeLayout)view.findViewById(R.id.index_layout);
				
				ImageView img = (ImageView)scrollindexview.getChildAt(0);						
				img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_nm));
				// Each dot is tagged with its page index.
				img.setTag(i);
				if( i == selectindex  )
					img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_select));
				
				scrollindexlayout.addView(scrollindexview);
			}
		}
		else if( tableindex == TBSecondScroll ){
			scrollindexlayout1 = (LinearLayout)findViewById(R.id.scrollindex_layout1);		
			scrollindexlayout1.setVisibility(RelativeLayout.VISIBLE);
			
			scrollindexlayout1.removeAllViews();

			LayoutInflater l = LayoutInflater.from(getActivity());
			
			// The second grid always pages the promotion list.
			for( int i=0; i<(maplist_secondScroll_item.size()+pageindexcout-1)/pageindexcout; i++ ){			    
				View view = l.inflate(R.layout.scrollindex_viewitem, null);
			
				scrollindexview1 = (RelativeLayout)view.findViewById(R.id.index_layout);
				
				ImageView img = (ImageView)scrollindexview1.getChildAt(0);						
				img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_nm));
				img.setTag(i);
				if( i == selectindex  )
					img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_select));
				
				scrollindexlayout1.addView(scrollindexview1);
			}
		}	
	}
	
	
	/**
	 * Rebuilds the keyword strip from strlist_keyword and the shared selection; highlighted items
	 * get white text on the scrollkeywordbk background, and the others opaque blue text.
	 */
	public void addScrollKeyword(int tableindex, String keyword){
		if( tableindex == TBFirstScroll ){
			scrollkeywordlayout = (LinearLayout)findViewById(R.id.scrollkeyword_layout);
			
			scrollkeywordlayout.removeAllViews();
			
			LayoutInflater l = LayoutInflater.from(getActivity());		
			
			// Only landscape puts the promotion label first, tagged 0 and with its own click
			// listener.
			if(getActivity().getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
				View view_1 = l.inflate(R.layout.scrollkeyword_viewitem, null);			
				scrollkeywordview = (RelativeLayout)view_1.findViewById(R.id.keyword_text_layout);
				
				TextView text = (TextView)scrollkeywordview.getChildAt(0);
				text.setText("促销");
				text.setTag(0);		
				
				if( TaoApplication.selectstring.equals("促销")){
					text.setTextColor(Color.WHITE);					
                	text.setBackgroundResource(R.drawable.scrollkeywordbk);
                }
                else{
                	text.setTextColor(0xff003399);
                }

				text.setOnClickListener(new PromotionKeywordClickListener(this));
				scrollkeywordlayout.addView(scrollkeywordview);	
				
			}
			
			
			for( int i = 0; i<strlist_keyword.size(); i++ ){
				View view = l.inflate(R.layout.scrollkeyword_viewitem, null);			
				scrollkeywordview = (RelativeLayout)view.findViewById(R.id.keyword_text_layout);
				
				TextView text = (TextView)scrollkeywordview.getChildAt(0);
				text.setText((String)strlist_keyword.get(i));
				
				// 切换状态下，若是促销选中 切换到默认关键词首项处理 
				if( getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && TaoApplication.selectstring.equals("促销")){					
					// In portrait a promotion selection moves to the first keyword on the first
					// pass, so that keyword is highlighted; with an empty keyword list the
					// selection stays.
					TaoApplication.selectstring = (String)strlist_keyword.get(0);
				}
				
				// Matching is by exact text, so two equal keywords would both be highlighted.
				if( TaoApplication.selectstring.equals(strlist_keyword.get(i))){
					text.setTextColor(Color.WHITE);					
                	text.setBackgroundResource(R.drawable.scrollkeywordbk);
                }
                else{
                	text.setTextColor(0xff003399);
                }
                		
				text.setOnClickListener(new DayKeywordClickListener(this));
				scrollkeywordlayout.addView(scrollkeywordview);								
			}
		}
		else if( tableindex == TBSecondScroll ){
			// The second strip holds a single, always highlighted promotion label with no click
			// listener.
			scrollkeywordlayout1 = (LinearLayout)findViewById(R.id.scrollkeyword_layout1);
			scrollkeywordlayout1.removeAllViews();
			scrollkeywordview1 = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.scrollkeyword_viewitem, 
					null).findViewById(R.id.keyword_text_layout);
			TextView text = (TextView)scrollkeywordview1.getChildAt(0);
			text.setText("促销");
			text.setTextColor(Color.WHITE);			
			text.setBackgroundResource(R.drawable.scrollkeywordbk);			
			
			scrollkeywordlayout1.addView(scrollkeywordview1);

		}
	}
	
	/**
	 * Refreshes the chosen promotion adapter at most once per load. The promotion image download
	 * starts once, through promotelistAdapter, whichever scroll calls first.
	 */
	public void updatepromoteAdapter(int index){
		if( index == TBFirstScroll ){
			if( !isfirstadaptupdated ){
				promotelistAdapter.update();
				isfirstadaptupdated = true;
			}
		}
		else if( index == TBSecondScroll){
			if( !issecondadaptupdated ){
				promotelistAdapter1.update();
				issecondadaptupdated = true;
			}
		}
		if( !iscuxiaoimagedowned ){
			promotelistAdapter.StartImageDLThread();
			iscuxiaoimagedowned = true;
		}
	}
	
	/**
	 * Every click first sends 3919 to the outer handler; the rest depends on which grid was tapped
	 * and on the selection.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
		
		Message msghide = new Message();
		msghide.what = 3919;
		groupHandler.sendMessage(msghide);
		
		// Recommended-item tap: the message carries the entry from the first list, and the tap
		// position in viewport terms. E.g. x 500 with the scroll at 480 gives arg1 20.
		if( parent == recomitem_gridview && !TaoApplication.selectstring.equals("促销")){
    		
    		Message msgframe = new Message();    		
    		// Records which list was tapped: 1 for recommended items, 2 for promotions.
    		pressed_scroll_index = 1;
    		msgframe.what = 3630;
    		
    		if( horscrollrecomitemview!= null)
    			msgframe.arg1 = point.x-horscrollrecomitemview.getScrollX();
    		else
    			msgframe.arg1 = point.x;	
    		msgframe.arg2 = point.y;
			
    		Map entry = (Map)maplist_firstScroll_item.get(position);
    		if( entry != null ){
    			
    			if( entry.get("pic_path") != null){
    				recomlistAdapter.setItemNeedUpdate(entry);   
    			}
    				
    			// Postage must be present as a String; an empty one asks the adapter to fetch it.
    			if(((String)entry.get("postage")).length() == 0){
    				recomlistAdapter.setPostageNeedUpdate(entry); //下载邮费
    			}
    			msgframe.obj = entry;
    			if( groupHandler != null)
    				groupHandler.sendMessage(msgframe);
    		}	    		    		
				
    	}
		else if(( parent == recomitem_gridview && TaoApplication.selectstring.equals("促销"))  || parent == recomitem_gridview1 ){
			// Promotion tap from either grid; the entry comes from the shared promotion list.
			Message msgframe = new Message();    		
    		pressed_scroll_index = 2;
    		msgframe.what = 3631;
    		// Orientation is read from AppUtil.configuration here, and picks which scroll view's
    		// offset is subtracted.
    		int orientation_mode = AppUtil.configuration.orientation;	
    		if( orientation_mode == Configuration.ORIENTATION_LANDSCAPE){
    			if( horscrollrecomitemview!= null)
    				msgframe.arg1 = point.x-horscrollrecomitemview.getScrollX();
    			else
    				msgframe.arg1 = point.x;
    		}else{
    			if( horscrollrecomitemview1!= null)
    				msgframe.arg1 = point.x-horscrollrecomitemview1.getScrollX();
    			else
    				msgframe.arg1 = point.x;
    		}
    		msgframe.arg2 = point.y;
			
    		// The grid position indexes the shared promotion list that both promotion adapters
    		// show.
    		Map entry = (Map)maplist_secondScroll_item.get(position);
    		
    		if( entry != null ){
    			String ctype = (String)entry.get("cuxiaotype");
    			// Only single items and actions are sent to the outer handler; an entry with no
    			// type gets nothing beyond 3919.
    			if( ctype != null && ctype.equals(TYPESINGLE)){
    				if( entry.get("pic_path") != null){
        				promotelistAdapter.setItemNeedUpdate(entry);        				
        			}
    				// A missing or empty postage marks the entry through updateItemDetail and
    				// updateItemMap.
    				if( entry.get("postage") == null ){
    					updateItemDetail = true;
    					updateItemMap = entry;
    				}
    				else if(((String)entry.get("postage")).length() == 0){
    					updateItemDetail = true;
    					updateItemMap = entry;        				
        			}
    				msgframe.obj = entry;
    				if( groupHandler != null) groupHandler.sendMessage(msgframe);
    			}    			
    	    	else if( ctype != null && ctype.equals(TYPEACTION)){
    	    		msgframe.obj = entry;
    	    		if( groupHandler != null)
    	    			groupHandler.sendMessage(msgframe);
	    		}
    	    	else if( ctype != null && ctype.equals(TYPEKEYWORD)){
    	    		// 跳入搜索页面
    	    		Intent intent = new Intent();
    	 	       	// A keyword promotion opens the search screen with its title as the "search"
    	 	       	// extra, and sends no message.
    	 	       	intent.setClass(activity, SearchListActivity.class);
    	 	       	intent.putExtra("search", (String)entry.get(TITLE));
    	 	        activity.startActivity(intent);
    	    	}
    		}			    	    	    		
	    }
        	
    }	

	
	/**
	 * Highlights one dot of the chosen scroll and resets the rest. A layout that has not been
	 * built yet is skipped.
	 */
	public void setScrollIndexFocus(int tableindex, int scrollindex){
		if( tableindex == TBFirstScroll ){
			if( scrollindexlayout != null ){
				// An index outside 0..childCount-1 returns at once and leaves the dots unchanged;
				// e.g. index 3 with three dots does nothing.
				if( scrollindex >= scrollindexlayout.getChildCount() || scrollindex < 0 ) return;
				
				for( int i=0; i<scrollindexlayout.getChildCount(); i++){
					ImageView img_start = (ImageView)((RelativeLayout)scrollindexlayout.getChildAt(i)).getChildAt(0);
					
					if( img_start != null){
						if( i != scrollindex  )
							img_start.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_nm));
						else
							img_start.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_select));
					}
				}
			}
		}
		else if( tableindex == TBSecondScroll )
		{
			if( scrollindexlayout1 != null){
				if( scrollindex >= scrollindexlayout1.getChildCount() || scrollindex < 0 ) return;
				for( int i=0; i<scrollindexlayout1.getChildCount(); i++){
					ImageView img_start = (ImageView)((RelativeLayout)scrollindexlayout1.getChildAt(i)).getChildAt(0);
					if( img_start != null){
						if( i != scrollindex  )
							img_start.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_nm));
						else
							img_start.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_select));
					}
				}	
			}
		}
	}
	
	/**
	 * Attached to both grids: touch-down tells the outer handler, and touch-up records where the
	 * finger lifted.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				Message msg1 = new Message();
				msg1.what = 3919;
				groupHandler.sendMessage(msg1);
				break;
				
			case MotionEvent.ACTION_UP:
				// Item clicks fire after ACTION_UP, so onItemClick reads this fresh point.
				point = new Point((int)event.getX(),(int)event.getY());	
				break;
				
		}
		// Returning false leaves the touch to the grid, so scrolling and item clicks still work.
		return false;
	}	
}

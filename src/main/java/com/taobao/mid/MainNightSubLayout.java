/*
 * Runs a night-mall panel with two recommendation strips, each with a keyword row, a horizontally
 * paged item grid, a row of page-index dots, and loading and error overlays. The constructor finds
 * and caches the views, gives both grids adapters that post back to this object's Handler, and
 * applies the portrait or landscape layout. parseAdvertisementList fills the keyword lists that
 * addScrollKeyword turns into chips. Messages on the Handler, from the scroll views, the adapters
 * and this class itself, start loads, rebuild the dots and switch the overlays, while touches and
 * item taps go out to groupHandler. The selected keyword of each strip is kept in
 * TaoApplication.selectstring and second_selectstring.
 */
package com.taobao.mid;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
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

import unnamed.BasePanel;
import unnamed.KeywordClickListener;
import unnamed.NightSwitchClickListener;
import unnamed.SecondKeywordClickListener;
import unnamed.CombinedKeywordClickListener;
import unnamed.AdvertisementLoader;
import unnamed.AppUtil;
import unnamed.RecommendLoader;
import unnamed.SessionManager;
import unnamed.HttpFetcher;

public class MainNightSubLayout extends BasePanel implements Handler.Callback,View.OnTouchListener,AdapterView.OnItemClickListener{

	/**
	 * Handler bound to handleMessage below; both scroll views and both adapters receive it, so
	 * their events come back to this class.
	 */
	public Handler handler = null;
	private Activity activity = null;
	/**
	 * Outward channel: gets re-posted 333/444 messages, a 3919 on every touch-down and tap, and a
	 * 3630 carrying the tapped item; replaced by setHandler.
	 */
	public Handler groupHandler = null;
	/**
	 * Id given to the constructor; both layout-config methods use it to find the root
	 * RelativeLayout and resize it.
	 */
	private int layoutid = 0;//布局id
	
	/**
	 * Its checked state is copied from TaoApplication.isnightnotify_on at construction and again
	 * in every onResume.
	 */
	public ToggleButton nightmallswitcher = null;
	/*	数据源关键字  */
	public static final String NICK = "nick";			//店铺昵称
	public static final String ADD_URL = "add_url";		//店铺URL
	public static final String PIC_URL = "pic_url";		//图片URL
	public static final String PRICE = "price";			//价格
	public static final String MEMO = "memo";			//内容
	public static final String URL = "url";				//宝贝URL
	public static final String TITLE = "title";			//标题
	public static final String PROMOTION = "promotion";	//活动
	public static final String START_TIME = "start_time";		//开始时间
	public static final String END_TIME = "end_time";			//结束时间
	public static final String SERVERTIME = "servertime";		//服务器时间
	public static final String ITEMID = "itemId";		//宝贝ID
	public static final String KEY_WORD = "key_word";		//关键字
	public static final String TYPE = "type";		//类型
	public static final String NAME = "name";		//名
	public static final String PIC_DATA = "pic_data";		//图片路径
	/**
	 * Key whose value in each keyword entry is a JSON object with keys "0", "1", … mapping to
	 * keyword strings.
	 */
	public static final String DATA = "data";
	public static final String C = "c";
	public static final String TYPESINGLE = "5";
	public static final String TYPEACTION = "7";
	/**
	 * parseAdvertisementList keeps only entries whose "cuxiaotype" equals this value.
	 */
	public static final String TYPEKEYWORD = "10";
	public static final String SHOPRMD = "&#";
	/**TBScrollView滑动的方向*/
	public static final int TBLandscape = 0;	
	/**
	 * The same 0/1 values act as the orientation argument of addScrollIndex, choosing the portrait
	 * or landscape items-per-page, and as the type given to each scroll view (the first view gets
	 * TBLandscape, the second TBPortrait).
	 */
	public static final int TBPortrait = 1;
	/**
	 * Group ids for the two strips. Every group-taking method branches on 0 or 1 and does nothing
	 * for any other value. They equal TBLandscape/TBPortrait numerically, so the two sets must not
	 * be confused.
	 */
	public static final int TBFirstScroll = 0;	//第一个Scroll
	public static final int TBSecondScroll = 1;	//第二个Scroll
	
	public TBHorizontalScrollView horscrollrecomitemview = null;	//推荐宝贝滚动的HorizontalScrollView
	public TBHorizontalScrollView horscrollrecomitemview1 = null;	//推荐宝贝滚动的HorizontalScrollView
	
	
	
	/**横屏抽取关键字*/
	private ArrayList maplist_hotCategory_keyword = new ArrayList();//热搜索关键字
	/**关键字*/
	private List strlist_keyword = new ArrayList();
	/**第一条Scroll的关键字*/
	public List first_strlist_keyword = new ArrayList();
	/**第二条Scroll的关键字*/
	public List second_strlist_keyword = new ArrayList();
	public LinearLayout scrollkeywordlayout = null;	//首页热点关键字的Layout

	
	private RelativeLayout scrollkeywordview = null;	//关键字items的View
	
	private GridView recomitem_gridview = null;		//第一Scroll推荐宝贝信息列表视图
	public RecomNightListAdapter recomlistAdapter = null;
	private LinearLayout recomitem_gridlayout = null;
	
	/**手机屏幕信息类*/
	private DisplayMetrics metrics = null;
	/**
	 * Item maps for the first grid. This list object is handed to recomlistAdapter in the
	 * constructor, and onItemClick and addScrollIndex read it by position.
	 */
	private ArrayList maplist_firstScroll_item = new ArrayList();
	
	private LinearLayout scrollindexlayout = null;	//索引的Layout
	
	private RelativeLayout scrollindexview = null;	//索引items的View
	   
	/**
	 * Page currently focused on strip 0. It is set by 3935 messages and rescaled in
	 * onConfigurationChanged when items per page change.
	 */
	public int lastscrollindex = 0;//最一个拉动的索引，
	
	private View progressLayout = null;	//进度条的loading
	private View progressLayout1 = null;	//进度条的loading
	private View errortextLayout = null;
	private View errortextLayout1 = null;
	private TextView errortextView = null;
	private TextView errortextView1 = null;
	private View taologLayout = null;
	private View mallnotifyLayout = null;
	public LinearLayout scrollkeywordlayout1 = null;	//首页热点关键字的Layout
	private RelativeLayout scrollkeywordview1 = null;	//关键字items的View
	private View scrollservercontentLayout = null;	//服务器内容的Layout
	private View scrollservercontentLayout1 = null;	//服务器内容的Layout
	
	private LinearLayout recomitem_gridlayout1 = null;
	private GridView recomitem_gridview1 = null;		//第二Scroll推荐宝贝信息列表视图
	
	public RecomNightListAdapter recomlistAdapter1 = null;
	private LinearLayout scrollindexlayout1 = null;	//索引的Layout
	
	private RelativeLayout scrollindexview1 = null;	//索引items的View
	public int lastscrollindex1 = 0;//最一个拉动的索引，
	/**
	 * Item list of the second grid, handed to recomlistAdapter1. addScrollIndex also counts it for
	 * strip 0 while the "促销" selection is active.
	 */
	private ArrayList maplist_secondScroll_item = new ArrayList();
	/** 记录的点击坐标*/
	private Point point = new Point(0, 0);
	/**
	 * Becomes true once a strip-1 load has been requested. A portrait rotation that keeps a valid
	 * second keyword posts a 3952 only while it is still false. It is never reset here.
	 */
	private boolean issecondupdate = false;
	
	/**
	 * Background loader thread. StopGetRecomword nulls it once the thread has ended, so each
	 * StartGetRecomword builds a new one.
	 */
	private Thread thread_GetRecom = null;
	
	/**
	 * Set true to tell the loader to stop taking data and false just before a new start. It is
	 * volatile because the loader thread reads it while the UI thread writes it.
	 */
	public volatile boolean isstopreceiveRecom = false;//停止http请求线程体数据收取
	
	/**
	 * Fetcher built around the AdvertisementLoader below and this panel's activity.
	 */
	public HttpFetcher connector = null;
	private AdvertisementLoader rmdconnhelper = null;
	
	/**
	 * 构造函数
	 */
	public MainNightSubLayout(int id,Handler groupHandler,Activity activity) {
		// Records the id, the activity and the outward handler before any view lookup. The Handler
		// is created here, so handleMessage runs on the thread that builds the panel.
		super(id,activity);
		layoutid = id;
		this.activity = activity;
		this.groupHandler = groupHandler;
		handler = new Handler(this);
		
		rmdconnhelper = new AdvertisementLoader();
		connector = new HttpFetcher(rmdconnhelper, null ,activity);
		
		// Starting state: strip 0 shows its spinner, which also hides its error text, and strip 1
		// shows neither. Both keyword rows and content areas stay hidden until data arrives. These
		// calls also find and cache progressLayout, errortextLayout, mallnotifyLayout and both
		// keyword rows, which the layout-config call at the end of the constructor dereferences.
		// They must therefore stay ahead of it.
		showProgressLayout(TBFirstScroll,true);
		showProgressLayout(TBSecondScroll,false);
		
		showErrortextLayout(TBSecondScroll,false,0); 
		showMallNotifyLayout(true);
		showKeywordviewLayout(TBFirstScroll,false);
		showServerContentLayout(TBFirstScroll,false);
		showKeywordviewLayout(TBSecondScroll,false);
		showServerContentLayout(TBSecondScroll,false);
		
		// Cached for the logo margin changes made in both layout-config methods.
		taologLayout = findViewById(R.id.taolog_portrait);
		
		nightmallswitcher = (ToggleButton)findViewById(R.id.night_mall_switcher);
		nightmallswitcher.setChecked(TaoApplication.isnightnotify_on);
		nightmallswitcher.setOnClickListener(new NightSwitchClickListener(this));
		
		// Screen metrics. The page width of each scroll view is the full screen width in pixels,
		// so one swipe moves one screen.
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		horscrollrecomitemview = (TBHorizontalScrollView)findViewById(R.id.night_scrollrecomitemview);
		horscrollrecomitemview.setHorizontalScrollBarEnabled(false);//设置水平滚动条不可见
		horscrollrecomitemview.setPageWidth(metrics.widthPixels);
		horscrollrecomitemview.setType(TBLandscape);
		horscrollrecomitemview.setHandler(handler);
		
		recomitem_gridlayout = (LinearLayout)findViewById(R.id.night_scrollrecomitem_layout);
		recomitem_gridview = (GridView)findViewById(R.id.night_scrollrecomitem_gridview);
		// The adapter gets the shared item list, this Handler, its container and the group id, and
		// later reports progress through the Handler.
		recomlistAdapter = new RecomNightListAdapter(activity,maplist_firstScroll_item, handler,recomitem_gridlayout,TBFirstScroll);
		
		recomitem_gridview.setAdapter(recomlistAdapter);
		recomitem_gridview.setOnItemClickListener(this);
		// The touch listener records the touch-up point that onItemClick later turns into a screen
		// position. Both grids share this object as click and touch listener and are told apart by
		// reference.
		recomitem_gridview.setOnTouchListener(this);
		
		horscrollrecomitemview1 = (TBHorizontalScrollView)findViewById(R.id.night_scrollrecomitemview1);
		horscrollrecomitemview1.setHorizontalScrollBarEnabled(false);//设置水平滚动条不可见
		horscrollrecomitemview1.setPageWidth(metrics.widthPixels);
		horscrollrecomitemview1.setType(TBPortrait);
		horscrollrecomitemview1.setHandler(handler);
		recomitem_gridlayout1 = (LinearLayout)findViewById(R.id.night_scrollrecomitem_layout1);
		recomitem_gridview1 = (GridView)findViewById(R.id.night_scrollrecomitem_gridview1);
		recomlistAdapter1 = new RecomNightListAdapter(activity,maplist_secondScroll_item, handler,recomitem_gridlayout1,TBSecondScroll);
		
		recomitem_gridview1.setAdapter(recomlistAdapter1);
		recomitem_gridview1.setOnItemClickListener(this);
		recomitem_gridview1.setOnTouchListener(this);
		// Applied last because the config methods use the views looked up above.
		if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
			portraiteLayoutConfig();
		else 
			landscapeLayoutConfig();
	}
	
	
	/**
	 * 解析广告列表，提取夜间商城的关键字
	 */
	public final void parseAdvertisementList(Object value) {
		
		// All three lists are cleared first. A null value therefore leaves both item lists empty
		// and the keywords fall back to the six defaults below.
		maplist_hotCategory_keyword.clear();
		maplist_firstScroll_item.clear();
		maplist_secondScroll_item.clear();
		
		// Each element must be a HashMap whose "areaCode" and "cuxiaotype" values are Strings.
		// Only entries matching both filters below are kept.
		ArrayList maplist_Category = (ArrayList)value;
		if(maplist_Category!=null){
			for(int i=0;i<maplist_Category.size();i++){
				if(((String)((HashMap)maplist_Category.get(i)).get("areaCode")).equals("nightmall_key")){
					if(((String)((HashMap)maplist_Category.get(i)).get("cuxiaotype")).equals(TYPEKEYWORD)){
						maplist_hotCategory_keyword.add(maplist_Category.get(i));
					}
				}
			}
		}
		strlist_keyword.clear();
		first_strlist_keyword.clear();
		second_strlist_keyword.clear();
		for(int i=0;i<maplist_hotCategory_keyword.size();i++){
			// Keys are read as "0", "1", … up to json.length(). For example, {"0":"a","1":"b"}
			// adds a then b. A missing index throws JSONException, which is caught per entry, so
			// names added before it are kept and the next entry is still read.
			String dataString = (String)((HashMap)maplist_hotCategory_keyword.get(i)).get(DATA);
			if(dataString!=null&&!("".equals(dataString))){
				try {
					JSONObject json = new JSONObject(dataString);
					for(int kcount=0;kcount<json.length();kcount++){
						String name = json.getString(""+kcount);
						if(name!=null)
							strlist_keyword.add(name);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// With no parsed keywords, six built-in ones are used, which later split three and three.
		if(strlist_keyword.size() == 0){//如果没有数据了
			strlist_keyword.add("数码");
			strlist_keyword.add("男装");
			strlist_keyword.add("男鞋");
			strlist_keyword.add("女装");
			strlist_keyword.add("女鞋");
			strlist_keyword.add("女包");		
		}
		
		// With more than three keywords, the first three go to strip 0 and indices 3 to 5 go to
		// strip 1. The break at 5 caps strip 1 at three, so with eight keywords, indices 6 and 7
		// are dropped. With three or fewer, all go to strip 0 and strip 1 stays empty.
		if(strlist_keyword.size()>3){
			for(int i=0;i<3;i++){
				first_strlist_keyword.add(strlist_keyword.get(i));
			}
			for(int i=3;i<strlist_keyword.size();i++){
				second_strlist_keyword.add(strlist_keyword.get(i));
				if(i==5)//只取前六个数据.
					break;
			}
		}else{
			for(int i=0;i<strlist_keyword.size();i++){
				first_strlist_keyword.add(strlist_keyword.get(i));
			}		
		}
		
	}
	
	
	/** 
	 * 对外开放的启动请求推广商品的线程
	 */
	@Override
	public void StartGetRecomword(){
		// Both grids are emptied before the reload so old items do not show under the spinner.
		recomlistAdapter.clear();
		recomlistAdapter1.clear();
		// A thread can be started only once: a loader from an earlier start is ended first.
		StopGetRecomword();
		// After StopGetRecomword the field is null, so a new thread wrapping a new RecommendLoader
		// is made here each time.
		if(thread_GetRecom==null)
			thread_GetRecom = new Thread(new RecommendLoader(this,null));
		// Daemon, so a loader still running does not keep the process alive.
		thread_GetRecom.setDaemon(true);
		// Must be reset before start(); the stop call just above left it true.
		isstopreceiveRecom = false;
		thread_GetRecom.start();
		// Back to the loading state: spinner on strip 0, content and dots of both strips hidden.
		showProgressLayout(TBFirstScroll,true);
		showProgressLayout(TBSecondScroll,false);
		showServerContentLayout(TBFirstScroll,false);
		showServerContentLayout(TBSecondScroll,false);
	}
	

	/** 
	 * 对外开放的停止线程
	 */
	@Override
	public void StopGetRecomword(){
		// Raises the stop flag and waits for the loader to finish, on the caller's thread. The
		// loop repeats the join if the wait is interrupted, so the method returns only after the
		// thread has ended.
		if(thread_GetRecom!=null){
			while(thread_GetRecom.isAlive()){
				isstopreceiveRecom = true;
				try{
					thread_GetRecom.join();
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			thread_GetRecom = null;
		}
	}
	
	/** 
	 * 增加索引
	 * @param index 这个索引是哪条scroll上的,0:第一条,1:第二条
	 * @param scrollindex 要设置哪个索引为焦点
	 * @param orientation 0:按横屏每页个数,1:按竖屏每页个数
	 */
	public void addScrollIndex(int index,int scrollindex,int orientation){
		// Items per page come from MainActivity's static landscape or portrait count. Any
		// orientation value other than 0 or 1 keeps the landscape count.
		int pageindex = MainActivity.pageindexl;
		if(orientation==TBLandscape){
			pageindex = MainActivity.pageindexl;
		}else if(orientation==TBPortrait){
			pageindex = MainActivity.pageindexp;
		}
		// The dot row is rebuilt from scratch on each call, so the dot count follows the current
		// item count.
		if(index==TBFirstScroll){
			scrollindexlayout = (LinearLayout)findViewById(R.id.night_scrollindex_layout);
			scrollindexlayout.setVisibility(View.VISIBLE);
			scrollindexlayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			int datasize = 0;
			// While the selection is "促销", strip 0's dots are counted from the second list instead
			// of its own.
			if(!TaoApplication.selectstring.equals("促销")){
				datasize = maplist_firstScroll_item.size();
			}else{
				datasize = maplist_secondScroll_item.size();
			}
			// Dot count is the ceiling of items over items-per-page. For example, 10 items at 4
			// per page gives (10+3)/4 = 3 dots, and 0 items gives none.
			for(int i=0;i<((datasize+pageindex-1)/pageindex);i++){
				scrollindexview = (RelativeLayout)inflater.inflate(R.layout.scrollindex_viewitem, null).findViewById(R.id.index_layout);
				ImageView image_index = (ImageView)scrollindexview.getChildAt(0);
				image_index.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_nm));
				// The tag stores the page number of each dot.
				image_index.setTag(Integer.valueOf(i));
				// Only the dot equal to scrollindex is highlighted; an out-of-range index leaves
				// every dot plain.
				if(i==scrollindex){
					image_index.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_select));
				}
				scrollindexlayout.addView(scrollindexview);
			}
		}else if(index==TBSecondScroll){
			scrollindexlayout1 = (LinearLayout)findViewById(R.id.night_scrollindex_layout1);
			scrollindexlayout1.setVisibility(View.VISIBLE);
			scrollindexlayout1.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Strip 1 always counts its own list.
			for(int i=0;i<((maplist_secondScroll_item.size()+pageindex-1)/pageindex);i++){
				scrollindexview1 = (RelativeLayout)inflater.inflate(R.layout.scrollindex_viewitem, null).findViewById(R.id.index_layout);
				ImageView image_index = (ImageView)scrollindexview1.getChildAt(0);
				image_index.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_nm));
				image_index.setTag(Integer.valueOf(i));
				if(i==scrollindex){
					image_index.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_select));
				}
				scrollindexlayout1.addView(scrollindexview1);
			}
		}
	}
	
	
	/** 
	 * 动态增加横向关键字
	 */
	public void addScrollKeyword(int index,String selectstring){
		
		// Both branches remove all chips and inflate new ones, so the row always reflects the
		// current lists and selection.
		if(index==TBFirstScroll){
			scrollkeywordlayout = (LinearLayout)findViewById(R.id.night_scrollkeyword_layout);
			scrollkeywordlayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Landscape shows the full keyword list in one row, at most six chips, because of the
			// break at index 5. A "促销" selection is replaced by the first keyword, and the loop
			// only runs when the list is non-empty.
			if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){//横屏
				for(int i=0;i<strlist_keyword.size();i++){
					scrollkeywordview = (RelativeLayout)inflater.inflate(R.layout.scrollkeyword_viewitem_night, null).findViewById(R.id.night_keyword_text_layout);
					TextView image_keyword = (TextView)scrollkeywordview.getChildAt(0);
					image_keyword.setText((String)strlist_keyword.get(i));
					if(TaoApplication.selectstring.equals("促销"))
						TaoApplication.selectstring = (String)strlist_keyword.get(0);
					if(TaoApplication.selectstring.equals(strlist_keyword.get(i))){
						image_keyword.setBackgroundResource(R.drawable.scrollkeywordbk);
					}
					image_keyword.setOnClickListener(new KeywordClickListener(this));
					scrollkeywordlayout.addView(scrollkeywordview);
					if(i==5)//只取前六个数据.
						break;
				}
			}else if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){//竖屏
				// Portrait shows only strip 0's three keywords. A selection not among them is
				// moved to the first one, so one chip is always highlighted.
				for(int i=0;i<first_strlist_keyword.size();i++){
					scrollkeywordview = (RelativeLayout)inflater.inflate(R.layout.scrollkeyword_viewitem_night, null).findViewById(R.id.night_keyword_text_layout);
					TextView image_keyword = (TextView)scrollkeywordview.getChildAt(0);
					image_keyword.setText((String)first_strlist_keyword.get(i));
					if(!first_strlist_keyword.contains(TaoApplication.selectstring))
						TaoApplication.selectstring = (String)first_strlist_keyword.get(0);
					if(TaoApplication.selectstring.equals(first_strlist_keyword.get(i))){
						image_keyword.setBackgroundResource(R.drawable.scrollkeywordbk);
					}
					// Portrait chips get CombinedKeywordClickListener, landscape chips
					// KeywordClickListener, and strip-1 chips SecondKeywordClickListener.
					image_keyword.setOnClickListener(new CombinedKeywordClickListener(this));
					scrollkeywordlayout.addView(scrollkeywordview);
				}
			}
			
		}else if(index==TBSecondScroll){
			scrollkeywordlayout1 = (LinearLayout)findViewById(R.id.night_scrollkeyword_layout1);
			scrollkeywordlayout1.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// Strip 1 takes strip 0's selection when it is one of its keywords, and falls back to
			// its first keyword when its own selection is empty. A non-empty selection outside the
			// list highlights no chip.
			for(int i=0;i<second_strlist_keyword.size();i++){
				scrollkeywordview1 = (RelativeLayout)inflater.inflate(R.layout.scrollkeyword_viewitem_night, null).findViewById(R.id.night_keyword_text_layout);
				TextView image_keyword = (TextView)scrollkeywordview1.getChildAt(0);
				image_keyword.setText((String)second_strlist_keyword.get(i));
				if(second_strlist_keyword.contains(TaoApplication.selectstring))
					TaoApplication.second_selectstring = TaoApplication.selectstring;
				if(TaoApplication.second_selectstring.equals(""))
					TaoApplication.second_selectstring = (String)second_strlist_keyword.get(0);
				if(TaoApplication.second_selectstring.equals(second_strlist_keyword.get(i))){
					image_keyword.setBackgroundResource(R.drawable.scrollkeywordbk);
				}
				image_keyword.setOnClickListener(new SecondKeywordClickListener(this));
				scrollkeywordlayout1.addView(scrollkeywordview1);
			}
		}
	}
	
	
	/**
	 * Returns the outward group handler, not the panel's own Handler.
	 */
	public Handler getHandler() {
		return groupHandler;
	}
	
	
	/**
	 * 设置switcher
	 */
	@Override
	public void setNightmallSwitcher(boolean ischeck){
		// Changes only the toggle's display state.
		nightmallswitcher.setChecked(ischeck);
	}
	
	
	
	
	/**
	 * 设置群组Handler
	 */
	public void setHandler(Handler handler) {
		// Later forwards, touch notices and tap messages go to the new handler.
		this.groupHandler = handler;
	}
	
	/**
	 * Empty: all view setup happens in the constructor.
	 */
	@Override
	public void init() {
	}
	
	
	
	/**
	 * Empty: loading is started through StartGetRecomword and the message cases below.
	 */
	@Override
	public void load() {
	}
	

	
	/**
	 * 为竖屏的界面设置配置
	 */
	@Override
	public void portraiteLayoutConfig(){
		/**设置总Layout*/
		RelativeLayout totalLayout = (RelativeLayout)findViewById(layoutid);
		// The root's layout params are cast to FrameLayout.LayoutParams, so its parent must be a
		// FrameLayout.
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) totalLayout.getLayoutParams();
		layoutParam.width = (int)getActivity().getResources().getDimension(R.dimen.main_night_por_width);
		layoutParam.height = (int)getActivity().getResources().getDimension(R.dimen.main_night_por_height);
		totalLayout.setLayoutParams(layoutParam);
		((ImageView)totalLayout.getChildAt(0)).setImageResource(R.drawable.portrait_night_bg);	
		
		/*设置Logo*/
		RelativeLayout.LayoutParams taologparam = (RelativeLayout.LayoutParams)taologLayout.getLayoutParams();
		taologparam.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_logo_port_y);
		taologLayout.setLayoutParams(taologparam);
		
		/**设置Scroll的pagewidth*/
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Both strips are paged in portrait, so both scroll views get the new width.
		TBHorizontalScrollView scrollview1 = (TBHorizontalScrollView)findViewById(R.id.night_scrollrecomitemview);
		scrollview1.setPageWidth(metrics.widthPixels);
		TBHorizontalScrollView scrollview2 = (TBHorizontalScrollView)findViewById(R.id.night_scrollrecomitemview1);
		scrollview2.setPageWidth(metrics.widthPixels);
		
		
		/**设置nightmall通知控制的Layout*/
		RelativeLayout.LayoutParams mallnotifyparam = (RelativeLayout.LayoutParams)mallnotifyLayout.getLayoutParams();
		mallnotifyparam.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_night_nightnotify_por_y);
		mallnotifyparam.rightMargin = (int)getActivity().getResources().getDimension(R.dimen.main_night_nightnotify_por_toRight);
		mallnotifyLayout.setLayoutParams(mallnotifyparam);
		/**设置要与到FitstScroll*/
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)scrollkeywordlayout.getLayoutParams();
		params.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_first_hotword_port_y);
		scrollkeywordlayout.setLayoutParams(params);
		RelativeLayout.LayoutParams progressparam = (RelativeLayout.LayoutParams)progressLayout.getLayoutParams();
		progressparam.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_first_progress_port_y);
		progressLayout.setLayoutParams(progressparam);
		RelativeLayout.LayoutParams errorparam = (RelativeLayout.LayoutParams)errortextLayout.getLayoutParams();
		// The error overlay gets the spinner's top margin, so the two occupy the same spot; only
		// one is shown at a time.
		errorparam.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_first_progress_port_y);
		errortextLayout.setLayoutParams(errorparam);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)scrollkeywordlayout1.getLayoutParams();
		params1.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_second_hotword_y);
		scrollkeywordlayout1.setLayoutParams(params1);
		
		// Grid spacing and item widths depend on orientation and are refreshed after the margins.
		updateHorizontalSpacing();
	}

	
	
	/**
	 * 设置成横屏的界面配置
	 */
	@Override
	public void landscapeLayoutConfig(){
		
		/**设置总Layout*/
		RelativeLayout totalLayout = (RelativeLayout)findViewById(layoutid);
		// Same steps as the portrait version with the landscape dimensions and background.
		FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) totalLayout.getLayoutParams();
		layoutParam.width = (int)getActivity().getResources().getDimension(R.dimen.main_night_width);
		layoutParam.height = (int)getActivity().getResources().getDimension(R.dimen.main_night_height);
		totalLayout.setLayoutParams(layoutParam);
		((ImageView)totalLayout.getChildAt(0)).setImageResource(R.drawable.landscape_night_bg);	
		
		/*设置Logo*/
		RelativeLayout.LayoutParams taologparam = (RelativeLayout.LayoutParams)taologLayout.getLayoutParams();
		taologparam.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_logo_y);
		taologLayout.setLayoutParams(taologparam);
		
		/**设置Scroll的pagewidth*/
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Only the first scroll view is re-paged here; the second keeps its previous page width.
		TBHorizontalScrollView scrollview1 = (TBHorizontalScrollView)findViewById(R.id.night_scrollrecomitemview);
		scrollview1.setPageWidth(metrics.widthPixels);
		
		/**设置nightmall通知控制的Layout*/
		RelativeLayout.LayoutParams mallnotifyparam = (RelativeLayout.LayoutParams)mallnotifyLayout.getLayoutParams();
		mallnotifyparam.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_night_nightnotify_y);
		mallnotifyparam.rightMargin = (int)getActivity().getResources().getDimension(R.dimen.main_night_nightnotify_toRight);
		mallnotifyLayout.setLayoutParams(mallnotifyparam);
		/**设置要与到FitstScroll*/
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)scrollkeywordlayout.getLayoutParams();
		params.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_first_hotword_y);
		scrollkeywordlayout.setLayoutParams(params);
		RelativeLayout.LayoutParams progressparam = (RelativeLayout.LayoutParams)progressLayout.getLayoutParams();
		progressparam.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_first_progress_y);
		progressLayout.setLayoutParams(progressparam);
		RelativeLayout.LayoutParams errorparam = (RelativeLayout.LayoutParams)errortextLayout.getLayoutParams();
		errorparam.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_first_progress_y);
		errortextLayout.setLayoutParams(errorparam);
		
		// The strip-1 keyword row is placed with the first strip's index offset in landscape.
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)scrollkeywordlayout1.getLayoutParams();
		params1.topMargin = (int)getActivity().getResources().getDimension(R.dimen.main_first_index_y);
		scrollkeywordlayout1.setLayoutParams(params1);
		// Grid spacing and adapter widths follow the new orientation.
		updateHorizontalSpacing();
	}
	
	
	/**
	 * 屏幕配置发生变化
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
        // Reads the activity's current configuration; newConfig is not used.
        if (this.getActivity().getResources().getConfiguration().orientation ==
        	Configuration.ORIENTATION_LANDSCAPE){
        	
        	addScrollKeyword(TBFirstScroll,TaoApplication.selectstring);
        	// Keeps roughly the same items in view when items per page change, using integer
        	// division. For example, if portrait pages hold 4 items and landscape pages hold 8,
        	// page 3 becomes 3*4/8 = 1.
        	lastscrollindex = lastscrollindex*MainActivity.pageindexp/MainActivity.pageindexl;
        	horscrollrecomitemview.openIndexNotify();//打开pageindex
        	addScrollIndex(TBFirstScroll,lastscrollindex,TBLandscape);

        } else if (this.getActivity().getResources().getConfiguration().orientation ==
        	Configuration.ORIENTATION_PORTRAIT){
	    	// Portrait can show only strip 0's first three keywords. A selection outside them is
	    	// moved to the first one, and a 4015 is posted so strip 0 clears and reloads for it.
	    	if(!first_strlist_keyword.contains(TaoApplication.selectstring)){
	    		if(first_strlist_keyword.size()>0)
	    			TaoApplication.selectstring = (String)first_strlist_keyword.get(0);
	    		addScrollKeyword(TBFirstScroll,TaoApplication.selectstring);
	        	lastscrollindex = lastscrollindex*MainActivity.pageindexl/MainActivity.pageindexp;
	        	horscrollrecomitemview.openIndexNotify();//打开pageindex
	        	addScrollIndex(TBFirstScroll,lastscrollindex,TBPortrait);
	        	Message mess = new Message();
				mess.what = 4015;
				mess.obj = TaoApplication.selectstring;
				handler.sendMessage(mess);
	    	}else{
	    		addScrollKeyword(TBFirstScroll,TaoApplication.selectstring);
	        	lastscrollindex = lastscrollindex*MainActivity.pageindexl/MainActivity.pageindexp;
	        	horscrollrecomitemview.openIndexNotify();//打开pageindex
	        	addScrollIndex(TBFirstScroll,lastscrollindex,TBPortrait);
	    	}
			
			
			// Strip 1 is only handled in portrait, and only when it has keywords.
			if(second_strlist_keyword.size()>0){
		    	// An invalid strip-1 selection is reset and reloaded through 3952. A valid one is
		    	// reloaded only when no strip-1 load has been requested yet.
		    	if(!second_strlist_keyword.contains(TaoApplication.second_selectstring)){
		    		TaoApplication.second_selectstring = (String)second_strlist_keyword.get(0);
		    		addScrollKeyword(TBSecondScroll,TaoApplication.second_selectstring);
		        	lastscrollindex1 = lastscrollindex1*MainActivity.pageindexl/MainActivity.pageindexp;
		        	horscrollrecomitemview1.openIndexNotify();//打开pageindex
		        	addScrollIndex(TBSecondScroll,lastscrollindex1,TBPortrait);
		        	
		        	Message mess = new Message();
					mess.what = 3952;
					mess.obj = TaoApplication.second_selectstring;
					handler.sendMessage(mess);
			    	
		    	}else{
		    		addScrollKeyword(TBSecondScroll,TaoApplication.second_selectstring);
		        	lastscrollindex1 = lastscrollindex1*MainActivity.pageindexl/MainActivity.pageindexp;
		        	horscrollrecomitemview1.openIndexNotify();//打开pageindex
		        	addScrollIndex(TBSecondScroll,lastscrollindex1,TBPortrait);
		        	if(!issecondupdate){
		        		Message mess = new Message();
						mess.what = 3952;
						mess.obj = TaoApplication.second_selectstring;
						handler.sendMessage(mess);
		    			issecondupdate = true;
		    		}
		    	}
			}
        }
        
	}
	
	
	
	/**
	 * 停止线程并释放资源
	 */
	@Override
	public void onDestroy() {
		// Waits for the loader thread first, then releases both adapters and clears the session
		// id.
		StopGetRecomword();
		recomlistAdapter.destroy();
		recomlistAdapter1.destroy();
		SessionManager.getInstance(getActivity()).clearSid();

	} 
	
	@Override
	public void onPause(){
		super.onPause();
	}

    
    @Override
    public void onResume() {
    	// Re-syncs the toggle with the global flag, which may have changed while the panel was
    	// paused.
    	nightmallswitcher.setChecked(TaoApplication.isnightnotify_on);
    	super.onResume();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Touch-down sends 3919 to the group handler; touch-up stores the point used by
    	// onItemClick.
    	switch(event.getAction()){
    	case MotionEvent.ACTION_DOWN:
			Message message = new Message();
			message.what = 3919;
			groupHandler.sendMessage(message);
			break;
    	default:
    		break;
    	}
    	switch(event.getAction()){
    	case MotionEvent.ACTION_UP:
    		point =new Point((int)event.getX(),(int)event.getY());
    		break;
    	default:
    		break;
    	}
    	
    	// Returns false so the grid still handles the touch and can deliver onItemClick.
    	return false;
    }
    
    
    @Override
    public void onItemClick(AdapterView parent,View view,int position,long id){
    	// Every tap first sends 3919, even when no item message follows.
    	Message msg = new Message();
		msg.what = 3919;
		groupHandler.sendMessage(msg);
		if(parent==recomitem_gridview){
			// While the selection is "促销", taps on the first grid send nothing beyond the 3919.
			if(!(TaoApplication.selectstring.equals("促销"))){
				// 1 marks a tap on the first grid; the second grid uses 2.
				pressed_scroll_index = 1;
				Message message = new Message();
				message.what = 3630;
				// The x coordinate minus the scroll offset gives the x within the visible page.
				// For example, a tap at 1300 with the view scrolled 960 gives 340.
				if(horscrollrecomitemview!=null)
					message.arg1 = point.x-horscrollrecomitemview.getScrollX();
				else
					message.arg1 = point.x;
				message.arg2 = point.y;
				if(maplist_firstScroll_item!=null){
					Map map = (Map) maplist_firstScroll_item.get(position);
					if(map!=null){
						// A present "pic_path" or an empty "postage" marks the map for refresh in
						// its adapter. "postage" must be a non-null String.
						if(map.get("pic_path")!=null)
							recomlistAdapter.setItemNeedUpdate(map);
						if(((String)map.get("postage")).length()==0)
							recomlistAdapter.setPostageNeedUpdate(map);
						// The tapped item's map travels to the group handler as a 3630 with the
						// screen position in arg1/arg2.
						message.obj = map;
						if(groupHandler!=null)
							groupHandler.sendMessage(message);
					}
				}
	    	}
		}else if(parent==recomitem_gridview1){
			pressed_scroll_index = 2;
			Message message = new Message();
			message.what = 3630;
			// In landscape the offset comes from the first scroll view even for a tap on the
			// second grid.
			if(AppUtil.configuration.orientation==Configuration.ORIENTATION_LANDSCAPE){
				if(horscrollrecomitemview!=null)
					message.arg1 = point.x-horscrollrecomitemview.getScrollX();
				else
					message.arg1 = point.x;
			}else{
				if(horscrollrecomitemview1!=null)
					message.arg1 = point.x-horscrollrecomitemview1.getScrollX();
				else
					message.arg1 = point.x;
			}
			message.arg2 = point.y;
			// The same steps as the first grid, using the second list and adapter.
			if(maplist_secondScroll_item!=null){
				Map map = (Map) maplist_secondScroll_item.get(position);
				if(map!=null){
					if(map.get("pic_path")!=null)
						recomlistAdapter1.setItemNeedUpdate(map);
					if(((String)map.get("postage")).length()==0)
						recomlistAdapter1.setPostageNeedUpdate(map);
					message.obj = map;
					if(groupHandler!=null)
						groupHandler.sendMessage(message);
				}
			}
		}
		
    }


	@Override
	public void updateHorizontalSpacing() {//更新横向留白
		// Both spacing values are read and the one for the current orientation is applied to both
		// grids. Then the adapters recompute their widths.
		int griditem_hspace = (int)getActivity().getResources().getDimension(R.dimen.main_griditem_horizontalspacing);
		int griditem_por_hspace = (int)getActivity().getResources().getDimension(R.dimen.main_griditem_por_horizontalspacing);
		
		if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			recomitem_gridview.setHorizontalSpacing(griditem_hspace);
			recomitem_gridview1.setHorizontalSpacing(griditem_hspace);
		}else if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			recomitem_gridview.setHorizontalSpacing(griditem_por_hspace);
			recomitem_gridview1.setHorizontalSpacing(griditem_por_hspace);
		}
		
		recomlistAdapter.setLayoutWidth();
		recomlistAdapter1.setLayoutWidth();
		
	}

	
    
    
    /**
     * 主视图消息共有的消息处理
     */
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true for every code listed; other codes fall through as unhandled.
		boolean flag = false;
		switch(msg.what){
		
		// A new Message is built because the one being dispatched is still in use and cannot be
		// sent again.
		case 333:{//转发给群组Handler
			Message message = new Message();
			message.what = 333;
			message.obj = msg.obj;
			groupHandler.sendMessage(message);
			flag = true;
			break;
		}
		case 444:{//转发给群组Handler
			Message message = new Message();
			message.what = 444;
			message.obj = msg.obj;
			groupHandler.sendMessage(message);
			flag = true;
			break;
		}
			
		// Strip 0 leaves the loading state with fresh dots; strip 1 does the same only in
		// portrait.
		case 3598:{
			horscrollrecomitemview.openIndexNotify();
			addScrollIndex(TBFirstScroll,lastscrollindex,getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT?TBPortrait:TBLandscape);
			showServerContentLayout(TBFirstScroll,true);
			showProgressLayout(TBFirstScroll,false);
			
			if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				horscrollrecomitemview1.openIndexNotify();
				addScrollIndex(TBSecondScroll,lastscrollindex1,TBPortrait);
				showServerContentLayout(TBSecondScroll,true);
				showProgressLayout(TBSecondScroll,false);
			}
				
			flag = true;
			break;
		}
			
		case 3855:{
			// Showing the error text also hides strip 0's spinner.
			showErrortextLayout(TBFirstScroll,true,R.string.huodong_err);
			flag = true;
			break;
		}
		
		case 4095:{
			showErrortextLayout(TBFirstScroll,true,R.string.bind_server_err);
			flag = true;
			break;
		}
			
		// Empties strip 0 and starts a list load searching for the keyword in obj, with "lptime"
		// set to "1".
		case 4015:{//请求推荐产品列表
			showServerContentLayout(TBFirstScroll,false);
			showProgressLayout(TBFirstScroll,true);
			String tagstr = (String) msg.obj;
			recomlistAdapter.clear();
			HashMap param = new HashMap();
			param.put("search", tagstr);
			param.put("lptime", "1");
			recomlistAdapter.setParam(param);
			recomlistAdapter.StartGetRecomList();
			flag = true;
			break;
		}
		
		// The same reload for strip 1.
		case 4016:{//请求推荐产品列表1
			showServerContentLayout(TBSecondScroll,false);
			showProgressLayout(TBSecondScroll,true);
			String tagstr = (String) msg.obj;
			
			recomlistAdapter1.clear();
			HashMap param = new HashMap();
			param.put("search", tagstr);
			param.put("lptime", "1");
			recomlistAdapter1.setParam(param);
			recomlistAdapter1.StartGetRecomList();
			flag = true;
			break;
		}
		
		// Consumed with no action.
		case 3984:{
			flag = true;
			break;
		}	
			
		// arg1 picks the strip. An empty list shows the no-data text, which also hides the
		// spinner. Otherwise the dots are rebuilt for the current orientation and the content
		// replaces the spinner.
		case 3983:{
			if(msg.arg1==TBFirstScroll){
				if(maplist_firstScroll_item.size()==0){
					showErrortextLayout(TBFirstScroll,true,R.string.huodongnodata_err);
					flag = true;
					break;
				}
				horscrollrecomitemview.openIndexNotify();
				if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
					addScrollIndex(TBFirstScroll,lastscrollindex,TBLandscape);
				else if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
					addScrollIndex(TBFirstScroll,lastscrollindex,TBPortrait);
				
				showServerContentLayout(TBFirstScroll,true);
				showProgressLayout(TBFirstScroll,false);
				
			}else if(msg.arg1==TBSecondScroll){
				if(maplist_secondScroll_item.size()==0){
					showErrortextLayout(TBSecondScroll,true,R.string.huodongnodata_err);
					flag = true;
					break;
				}
				horscrollrecomitemview1.openIndexNotify();
				if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
					addScrollIndex(TBSecondScroll,lastscrollindex1,TBLandscape);
				else if(getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
					addScrollIndex(TBSecondScroll,lastscrollindex1,TBPortrait);
				
				showServerContentLayout(TBSecondScroll,true);
				showProgressLayout(TBSecondScroll,false);
			}
			flag = true;
			break;
		}
		
		// Unlike 4015, the grid is not cleared. The keyword row is rebuilt so the highlight
		// follows TaoApplication.selectstring before the new load starts.
		case 3951:{//第一条Scroll的关键字变化
			addScrollKeyword(TBFirstScroll,TaoApplication.selectstring);
			showKeywordviewLayout(TBFirstScroll,true);
			showProgressLayout(TBFirstScroll,true);
			String tagstr = (String) msg.obj;
			
			HashMap param = new HashMap();
			param.put("search", tagstr);
			param.put("lptime", "1");
			recomlistAdapter.setParam(param);
			recomlistAdapter.StartGetRecomList();
			flag = true;
			break;
		}	
		
		case 3952:{//第二条Scroll的关键字变化
			// Without a keyword in obj the message is consumed and nothing loads.
			if(msg.obj!=null){
				addScrollKeyword(TBSecondScroll,TaoApplication.second_selectstring);
				showKeywordviewLayout(TBSecondScroll,true);
				showProgressLayout(TBSecondScroll,true);
				String tagstr = (String) msg.obj;
				
				HashMap param = new HashMap();
				param.put("search", tagstr);
				param.put("lptime", "1");
				recomlistAdapter1.setParam(param);
				recomlistAdapter1.StartGetRecomList();
				issecondupdate = true;
			}
			flag = true;
			break;
		}	
		
		/*	pageIndex change */
		case 3935:{
			// arg1 is the new page and arg2 the strip; any arg2 other than 0 is treated as strip
			// 1.
			int index = msg.arg1;
			if(msg.arg2==TBFirstScroll){
				lastscrollindex = index;
				setScrollIndexFocus(TBFirstScroll, index);
			}else{
				lastscrollindex1 = index;
				setScrollIndexFocus(TBSecondScroll, index);
			}
			flag = true;
			break;
		}
		
			
		default:
			break;
		}
		return flag;
	}
	
	
    	


    /**
	 *  设置索引的焦点
	 */
	public void setScrollIndexFocus(int group,int selectindex){
		// Does nothing if the dot row is not built yet or selectindex is outside it. Otherwise it
		// repaints every dot, so exactly one is highlighted.
		if(group==TBFirstScroll){
			if(scrollindexlayout!=null&&selectindex<scrollindexlayout.getChildCount()&&selectindex>=0){
				for(int index=0;index<scrollindexlayout.getChildCount();index++){
					ImageView image_index = (ImageView)((RelativeLayout)scrollindexlayout.getChildAt(index)).getChildAt(0);
					if(image_index!=null){
						if(index!=selectindex){
							image_index.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_nm));
						}else{
							image_index.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_select));
						}
					}
				}
			}
			
		}else if(group==TBSecondScroll){		
			if(scrollindexlayout1!=null&&selectindex<scrollindexlayout1.getChildCount()&&selectindex>=0){
				for(int index=0;index<scrollindexlayout1.getChildCount();index++){
					ImageView image_index = (ImageView)((RelativeLayout)scrollindexlayout1.getChildAt(index)).getChildAt(0);
					if(image_index!=null){
						if(index!=selectindex){
							image_index.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_nm));
						}else{
							image_index.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.index_select));
						}
					}
				}
			}
			
		}
	}
	
	
	public void showMallNotifyLayout(boolean show){
		// The view is found on first use and cached.
		if(mallnotifyLayout==null)
			mallnotifyLayout = findViewById(R.id.night_mall_notify_layout);
		if(!show)
			mallnotifyLayout.setVisibility(View.GONE);
		else
			mallnotifyLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Showing a spinner hides the error text, and showing the error hides the spinner. Each calls
	 * the other only with show false, so they cannot recurse more than once.
	 */
	public void showProgressLayout(int group,boolean show){
		if(group==TBFirstScroll){
			if(progressLayout==null)
				progressLayout = findViewById(R.id.night_wait_progressbar_layout);
			if(!show)
				progressLayout.setVisibility(View.GONE);
			else{
				progressLayout.setVisibility(View.VISIBLE);
				showErrortextLayout(group,false,0);
			}
		}else if(group==TBSecondScroll){
			if(progressLayout1==null)
				progressLayout1 = findViewById(R.id.night_wait_progressbar_layout1);
			if(!show)
				progressLayout1.setVisibility(View.GONE);
			else{
				progressLayout1.setVisibility(View.VISIBLE);
				showErrortextLayout(group,false,0);
			}
		}
	}
	
	public void showErrortextLayout(int group,boolean show ,int stringid){
		if(group==TBFirstScroll){
			if(errortextLayout==null)
				errortextLayout = findViewById(R.id.night_error_text_layout);
			if(!show)
				errortextLayout.setVisibility(View.GONE);
			else{
				// A string id of 0 keeps the text already in the view.
				if(stringid!=0){
					if(errortextView==null)
						errortextView = (TextView)findViewById(R.id.night_error_text);
					errortextView.setText(stringid);
				}
				showProgressLayout(group,false);
				errortextLayout.setVisibility(View.VISIBLE);
			}
		}else if(group==TBSecondScroll){
			if(errortextLayout1==null)
				errortextLayout1 = findViewById(R.id.night_error_text_layout1);
			if(!show)
				errortextLayout1.setVisibility(View.GONE);
			else{
				if(stringid!=0){
					if(errortextView1==null)
						errortextView1 = (TextView)findViewById(R.id.night_error_text1);
					errortextView1.setText(stringid);
				}
				showProgressLayout(group,false);
				errortextLayout1.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * 显示或隐藏索引的Layout
	 */
	public void showScrollIndexLayout(int group,boolean show){

		// Lazily finds and caches the dot rows, like addScrollIndex does.
		if(group==TBFirstScroll){
			if(scrollindexlayout==null)
				scrollindexlayout = (LinearLayout)findViewById(R.id.night_scrollindex_layout);
			if(!show)
				scrollindexlayout.setVisibility(View.GONE);
			else
				scrollindexlayout.setVisibility(View.VISIBLE);
		}else if(group==TBSecondScroll){
			if(scrollindexlayout1==null)
				scrollindexlayout1 = (LinearLayout)findViewById(R.id.night_scrollindex_layout1);
			if(!show)
				scrollindexlayout1.setVisibility(View.GONE);
			else
				scrollindexlayout1.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示或隐藏关键字的Layout
	 */
	public void showKeywordviewLayout(int group,boolean show){
		// Lazily finds the keyword rows; both layout-config methods depend on this caching.
		if(group==TBFirstScroll){
			if(scrollkeywordlayout==null)
				scrollkeywordlayout = (LinearLayout)findViewById(R.id.night_scrollkeyword_layout);
			if(!show)
				scrollkeywordlayout.setVisibility(View.GONE);
			else
				scrollkeywordlayout.setVisibility(View.VISIBLE);
		}else if(group==TBSecondScroll){
			if(scrollkeywordlayout1==null)
				scrollkeywordlayout1 = (LinearLayout)findViewById(R.id.night_scrollkeyword_layout1);
			if(!show)
				scrollkeywordlayout1.setVisibility(View.GONE);
			else
				scrollkeywordlayout1.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 显示或隐藏服务器内容的Layout
	 * @param group :0:第一条scroll,1:第二条scroll
	 * @param show :true:显示,false:隐藏
	 */
	public void showServerContentLayout(int group,boolean show){
		// The dot row is shown or hidden together with the content area of the same strip.
		if(group==TBFirstScroll){
			showScrollIndexLayout(group,show);
			if(scrollservercontentLayout==null)
				scrollservercontentLayout = findViewById(R.id.night_scrollservercontent_layout);
			if(!show)
				scrollservercontentLayout.setVisibility(View.GONE);
			else
				scrollservercontentLayout.setVisibility(View.VISIBLE);
		}else if(group==TBSecondScroll){
			showScrollIndexLayout(group,show);
			if(scrollservercontentLayout1==null)
				scrollservercontentLayout1 = findViewById(R.id.night_scrollservercontent_layout1);
			if(!show)
				scrollservercontentLayout1.setVisibility(View.GONE);
			else
				scrollservercontentLayout1.setVisibility(View.VISIBLE);
		}
	}
	
}

/*
 * Hosts a flipper that shows one of two mall panels (child 0 with mainday, child 1 with
 * mainnight), plus a title bar, a pop-up item detail view and an overlaid web browser panel. All
 * of these get the one Handler built in onCreate, and they post numbered messages to it. Its
 * callback is this activity's handleMessage, which switches malls, opens or refreshes the detail
 * popup, shows the browser panel, arms alarm timers or toggles the night reminder service. The
 * alarms broadcast actions that MallTimeExpireReceiver, registered in onCreate and unregistered in
 * onDestroy, turns back into SwitchMall calls. The fields mallindex, detail_popuping,
 * action_popuping and isnightmallserviceon hold the state read by the Back key, orientation
 * changes and the reminder logic.
 */
package com.taobao.mid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.taobao.mid.browser.TBWebView;

import java.util.Map;

import unnamed.AppUpdater;
import unnamed.AppUtil;
import unnamed.BasePanel;
import unnamed.DefaultUrlHandler;
import unnamed.DeviceUtils;
import unnamed.ExitDialogListener;
import unnamed.ItemDetailView;
import unnamed.LogUtil;
import unnamed.MainDialogClickListener;
import unnamed.MainIgnoreDialogClickListener;
import unnamed.MessageDispatcher;
import unnamed.SessionManager;
import unnamed.TitleBarController;
import unnamed.UvTicker;

/**
 * Serves as the Handler.Callback for the handler created in onCreate and as the click listener for
 * the browser panel's back button.
 */
public class MainActivity extends Activity implements Handler.Callback,View.OnClickListener{
	public static final String URL = "url";
	public static final String PROMOTION = "promotion";
	public static final String NAME = "name";
	public static final String ADD_URL = "add_url";
	public static final String PIC_DATA = "pic_data";
	public static final String DATA = "data";
	public static final String PIC_URL = "picUrl";
	public static final String TITLE = "title";
	public static final String PRICE = "price";
	public static final String WEIGHT = "weight";
	public static final String ITEM_ID = "item_id";
	/**
	 * Default for TaoApplication.selectstring when the focusCategory preferences hold no saved
	 * selection.
	 */
	public static final String CUXIAO = "促销";
	public static final String SHOPRMD = "&#";
	/**
	 * Map key whose value picks the action in handleMessage: TYPEACTION opens the browser panel
	 * and TYPESINGLE opens the detail popup; any other value shows nothing.
	 */
	public static final String CUXIAOTYPE = "cuxiaotype";
	public static final String TYPEACTION = "7";
	public static final String TYPESINGLE = "5";
	public static final String END_TIME = "endDate";
	public static final String SERVERTIME = "serverTime";
	public static final String START_TIME = "startDate";
	public static final String AREACODE = "areaCode";
	public static final String KEY_WORD = "key_word";
	public static final String AREACODESDAY = "daymall_key";
	public static final String AREACODESPROMOTION = "promotion_ad";
	public static final String AREACODESNIGHT = "nightmall_key";
	public static final String CATEGORYKEYWORD = "categoryKeyword";
	public static final String TYPEKEYWORD = "10";
	/**
	 * These are mutable statics, not constants: onCreate sets pageindexp from 3 to 4 on a 1024x768
	 * or 768x1024 display, while pageindexl stays 5.
	 */
	public static int pageindexl = 5;
	public static int pageindexp = 3;
	/**
	 * Bounds that NightmallNotifyService applies to the server's date; an end hour of 24 makes
	 * java.util.Date roll over to the following midnight.
	 */
	public static final int NightStartHour = 20;
	public static final int NightStartMinute = 0;
	public static final int NightStartSecond = 0;
	public static final int NightEndHour = 24;
	public static final int NightEndMinute = 0;
	public static final int NightEndSecond = 0;
	/**
	 * Assigned anew on each onCreate and run on its own thread.
	 */
	public static AppUpdater update;
	private Handler handler = null;
	private RelativeLayout layout = null;
	private TitleBarController titlebar = null; 
	private RelativeLayout actbroswer_layout = null;
	private TextView actbroswer_title = null;
	private Button actbroswer_back = null;
	private View actbroswer_progress = null;
	private TBWebView actbroswer_webview = null;
	BasePanel mainday = null;
	BasePanel mainnight = null;
	/**
	 * 0 while flipper child 0 (mainday) is shown and 1 for child 1; only SwitchMall assigns it.
	 */
	private int mallindex = 0;
	private ViewFlipper vFlipper = null;
	private Animation priAnim = null;
	private Animation pliAnim = null;
	private Animation proAnim = null;
	private Animation ploAnim = null;
	private MallTimeExpireReceiver receiver = null;
	private Intent wwnotify;
	private Intent nightmallnotify = null;
	/**
	 * Records whether this activity has started NightmallNotifyService, so that SwitchMall,
	 * onCreate and message 3646 start it at most once and stopService runs only after a start.
	 */
	private boolean isnightmallserviceon = false;
	
	
	/**
	 * A rising index shows child 1 with left-push animations and a falling one shows child 0 with
	 * right-push animations; an index equal to mallindex returns at once, so repeated calls
	 * neither animate nor touch the panels.
	 */
	final void SwitchMall(int index)
	{
		if(mallindex == index)
			return;

		if (mallindex < index)
		{
			vFlipper.setInAnimation(pliAnim);
			vFlipper.setOutAnimation(ploAnim);
			vFlipper.setDisplayedChild(1);
			mainday.hiden();
			mainnight.show();
			mallindex = index;
		}
		else
		{
			vFlipper.setInAnimation(priAnim);
			vFlipper.setOutAnimation(proAnim);
			vFlipper.setDisplayedChild(0);
			mainday.show();
			mainday.updateHorizontalSpacing();
			mainnight.hiden();
			mallindex = index;
			
			// Going back to child 0 starts the night reminder again, unless the reminder setting
			// is off or the service is already marked as running.
			if(TaoApplication.isnightnotify_on==false||isnightmallserviceon==true)
				return;

			if(nightmallnotify==null)
				nightmallnotify = new Intent(this,NightmallNotifyService.class);
	        startService(nightmallnotify);	
	        isnightmallserviceon = true;
		}
	}
	
	private void hideActionBroswer()
	{
		// Stops the page load before hiding, so a closed panel keeps no request going, and clears
		// the flag that the Back key checks.
		actbroswer_webview.stopLoading();
		actbroswer_layout.setVisibility(View.GONE);
		action_popuping = false;
	}
	private void setActionBroswerTitle(String title)
	{
		// A null or empty title is ignored, so the previous title stays on screen.
		if(title != null && !title.equals(""))
		{
			actbroswer_title.setText(title);
		}
	}
	
	private void setActionBroswerUrl(String url)
	{
		// A null or empty URL is ignored, so the panel keeps whatever page it last loaded.
		if(url != null && !url.equals(""))
		{
			actbroswer_webview.loadUrl(url);
		}
	}
	private void showActionBroswer()
	{
		actbroswer_layout.setVisibility(View.VISIBLE);
		// bringToFront raises the panel above its siblings in the parent layout. The progress view
		// made visible next stays shown until LOAD_FINSH or LOAD_ERR reaches handleMessage.
		actbroswer_layout.bringToFront();
		
		//先显示progress bar
		actbroswer_progress.setVisibility(View.VISIBLE);
		
		action_popuping = true;
		
	}
	
	public void RegisterReceiver()
	{
		// Listens for the same two action strings that StartDayMallTimer and StartNightMallTimer
		// put on their alarm intents; unRegisterReceiver in onDestroy must undo it.
		receiver = new MallTimeExpireReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.taobao.mid.MainDaySubLayout");
		filter.addAction("com.taobao.mid.MainNightSubLayout");
		registerReceiver(receiver, filter);
	}
	
	public void unRegisterReceiver()
	{
		unregisterReceiver(receiver);
	}
	
 
	public void StartDayMallTimer(long millisenconds)
	{
		// Arms a one-shot RTC alarm millisenconds from now; for example, 3600000 fires in an hour.
		// A later call builds a matching PendingIntent (same action, request code 0), so
		// AlarmManager replaces the earlier alarm for that action instead of adding a second one.
		Intent intent = new Intent();
		intent.setAction("com.taobao.mid.MainDaySubLayout");
		PendingIntent pentingintent = PendingIntent.getBroadcast (this, 0, intent, 0);		
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, System.currentTimeMillis() + millisenconds, pentingintent);
	}
	
	public void StartNightMallTimer(long millisenconds)
	{
		// Same as StartDayMallTimer but with the night action; the two actions differ, so the day
		// and night alarms don't replace each other.
		Intent intent = new Intent();
		intent.setAction("com.taobao.mid.MainNightSubLayout");
		PendingIntent pentingintent = PendingIntent.getBroadcast (this, 0, intent, 0);		
		
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC, System.currentTimeMillis() + millisenconds, pentingintent);
	}
	
	/**
	 * Item map from the last detail or promotion message; messages 3638, 333 and 444 check against
	 * it.
	 */
	private Map current_map;
	private ItemDetailView detail_layout;
	private Point point;
    /**
     * Set when the detail popup opens and cleared only by message 148; while it is set, Back goes
     * to the detail view.
     */
    private boolean detail_popuping = false;
    private boolean action_popuping = false;

    
    //横竖屏切换
	public void onConfigurationChanged(Configuration newConfig) 
	{
		// Publishes the new configuration in AppUtil.configuration, which handleMessage reads to
		// pick the popup offset.
		super.onConfigurationChanged(newConfig);
		AppUtil.configuration = newConfig;
		detail_layout.applyConfiguration(newConfig);
		detail_layout.adjustLayoutForZoom();

		// Both orientations set the search box width from their own dimen and dismiss the web
		// panel, and only landscape also dismisses the bottom panel. Only the panel at mallindex
		// gets the new configuration, while mainnight's landscape or portrait layout is reapplied
		// even when hidden.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			//设置输入框
			titlebar.setSearchBoxWidth((int)getResources().getDimension(R.dimen.titlebar_searchedit_land_length));
			//关闭互联网
			titlebar.dismissWebPanel();
			//关闭底部
			titlebar.dismissBottomPanel();
			
			if(mallindex == 0)
			{
				mainday.onConfigurationChanged(newConfig); 
			}
			else if(mallindex == 1)
			{
				mainnight.onConfigurationChanged(newConfig);
			}
			
			mainnight.landscapeLayoutConfig();
		
		} 
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
		{
			titlebar.setSearchBoxWidth((int)getResources().getDimension(R.dimen.titlebar_searchedit_port_length));
			titlebar.dismissWebPanel();
			
			if(mallindex == 0)
			{
				mainday.onConfigurationChanged(newConfig); 
			}
			else if(mallindex == 1)
			{
				mainnight.onConfigurationChanged(newConfig);
			}
			
			mainnight.portraiteLayoutConfig();
			
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				

		// Must come first, because every findViewById below, and the helpers built from layout,
		// need the inflated views.
		setContentView(R.layout.mainactivity);   
	    
        //增加夜间提醒
		SharedPreferences preferences = getSharedPreferences("nightNotifier", Context.MODE_PRIVATE);
		// The reminder defaults to on when no value has been saved; onDestroy writes the current
		// value back.
		TaoApplication.isnightnotify_on = preferences.getBoolean("notifier", true);		

		SharedPreferences focusCategory = getSharedPreferences("focusCategory", Context.MODE_PRIVATE);
		TaoApplication.selectstring = focusCategory.getString("selectstring",CUXIAO);
		
		
		// Built before the title bar, detail view, URL filter and panels, since each of them is
		// handed this handler to post messages back to handleMessage.
		handler = new Handler(this);
		
		//增加商品详情弹出页面
		detail_popuping = false;
		layout = (RelativeLayout)findViewById(R.id.mainactivity);
		//titleController
		titlebar = new TitleBarController(this, handler, layout);
		
		detail_layout = new ItemDetailView(this, handler, layout, null);
		detail_layout.applyConfiguration(this.getResources().getConfiguration());
		
		//动作窗口事件
		actbroswer_layout = (RelativeLayout)findViewById(R.id.actionbroswer_layout);
		actbroswer_title = (TextView)findViewById(R.id.actionbroswer_titletext);
		actbroswer_back = (Button)findViewById(R.id.actionbroswer_back);
		actbroswer_back.setOnClickListener(this);
		actbroswer_progress = findViewById(R.id.actionbroswer_wait);
		
		actbroswer_webview = (TBWebView)findViewById(R.id.actionbroswer_webview);	
		
		// URL events from the browser panel's web view are posted to the same handler.
		DefaultUrlHandler uriHandler = new DefaultUrlHandler(handler);
		actbroswer_webview.setUrlFilter(uriHandler);
		
		//初始化mainday 和mainnight
		mainday = new MainDaySubLayout(R.id.daymall, handler, this);
		mainnight = new MainNightSubLayout(R.id.nightmall,handler, this);
		
		//init
		mainday.init();
		mainnight.init();
		
		vFlipper = (ViewFlipper)findViewById(R.id.flipper);
		  //动画
		priAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		pliAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		proAnim = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		ploAnim = AnimationUtils.loadAnimation(this, R.anim.push_left_out);	
		
		{
			// Seeds AppUtil.configuration before any popup message can read it, and applies the
			// search box width the same way onConfigurationChanged does.
			AppUtil.configuration = this.getResources().getConfiguration();
			Configuration configuration = AppUtil.configuration;
			if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				this.titlebar.setSearchBoxWidth((int)this.getResources().getDimension(R.dimen.titlebar_searchedit_port_length));
			}
			else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				this.titlebar.setSearchBoxWidth((int)this.getResources().getDimension(R.dimen.titlebar_searchedit_land_length));
			}
		}  
		// Runs for the activity's lifetime; onDestroy stops it.
		wwnotify = new Intent(this,WWMessageService.class);
        startService(wwnotify);	
        
        //此处注册广播，是为了广播定时器事件
        RegisterReceiver();
       
       //夜间提醒 
       nightmallnotify = new Intent(this,NightmallNotifyService.class);
        // Starts the night reminder only when the saved setting is on; setting the flag keeps
        // SwitchMall and message 3646 from starting it a second time.
        if(TaoApplication.isnightnotify_on&&isnightmallserviceon==false)
        {
            startService(nightmallnotify);	
            isnightmallserviceon = true;
        }
	
		//根据启动入口判断显示哪个商城
		if(Intent.ACTION_MAIN.equals(this.getIntent().getAction()))
		{
			// A launcher start calls SwitchMall(0), which returns at once because mallindex is
			// already 0. Any other action shows child 1.
			LogUtil.log(0, "taobaoHD main in");
			SwitchMall(0);
		}
		else
		{
			LogUtil.log(0, "taobaoHD notify in");
			SwitchMall(1);
		}   
		
		Display display = ((WindowManager)TaoApplication.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Only an exact 1024x768 screen, in either orientation, changes pageindexp, to 4; all
		// other sizes keep the static defaults.
		if((metrics.widthPixels==1024&&metrics.heightPixels==768)||(metrics.widthPixels==768&&metrics.heightPixels==1024))
		{
			MainActivity.pageindexl = 5;
			MainActivity.pageindexp = 4;
		}
		//关于samsung警告
		if(AppUtil.isIiidApp()&&DeviceUtils.incrementAboutSamsungCount()==0)
		{
			// This notice dialog appears only when AppUtil.isIiidApp() holds and
			// incrementAboutSamsungCount returns 0.
			LayoutInflater factory = LayoutInflater.from(this);
		    final View aboutTxt = factory.inflate(R.layout.about_samsung, null);
		    
		    TextView txView = (TextView)aboutTxt.findViewById(R.id.about_samsung_message);
		    txView.setText(this.getResources().getString(R.string.samsung_about_mg));
		    
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getResources().getString(R.string.samsung_about));			
			builder.setView(aboutTxt);
			builder.setPositiveButton("确定", new MainIgnoreDialogClickListener(this));
			builder.show();  
			
		}
		//检查更新
		update = new AppUpdater(this);
		// The update check runs on a background thread, so onCreate does not wait for it.
		new Thread(update).start();
		
		LogUtil.log(0, "imei: "+DeviceUtils.getImei());
		LogUtil.log(0, "getImsi: "+DeviceUtils.getImsi());
		LogUtil.log(0, "ttid: "+DeviceUtils.getTtidInfo());
		LogUtil.log(0, "display: "+DeviceUtils.getDisplayMetricsString());
		LogUtil.log(0, "nativeandroid: "+TaoApplication.isnativeandroid);
	}
	
	@Override
	protected void onResume()
	{  
		LogUtil.log(0, "mainactivity onResume");
		
		// Title bar state is refreshed on every resume, and both panels are resumed whichever one
		// is showing.
		UvTicker.getInstance().startIfNeeded();
		
		titlebar.focusTitle();
		titlebar.syncSearchWord();
		titlebar.hideSuggestionList();
		titlebar.updateLoginButtons();
		
		mainday.onResume();
		mainnight.onResume();
		
		super.onResume();
	};
	
	@Override
	protected void onPause()
	{
		// Both panels are paused whichever one is showing, matching onResume.
		mainday.onPause();
		mainnight.onPause();
		
		super.onPause();
		
	}
	
	@Override
	protected void onDestroy()
	{
		LogUtil.log(0, "mainactivity onDestroy");
		
		// Only WWMessageService is stopped here; NightmallNotifyService is left to its own loop.
		titlebar.release();
		detail_layout.pause();
		
		stopService(wwnotify);
		// Resets the shared search word to empty.
		TaoApplication.searchword = new String("");
		// The Wi-Fi lock is released only when it exists and is held, because releasing a lock
		// that isn't held can throw.
		if(TaoApplication.mWifiLock != null)
		{
			if(TaoApplication.mWifiLock.isHeld())
			{
				TaoApplication.mWifiLock.release();
			}
		}
		
		mainday.onDestroy();
		mainnight.onDestroy();
		
		//保存夜间提醒
		getSharedPreferences("nightNotifier", Context.MODE_PRIVATE).edit().putBoolean("notifier", TaoApplication.isnightnotify_on).commit();
		
		// commit writes at once, so the category selection that onCreate reads back is stored
		// before teardown continues.
		getSharedPreferences("focusCategory", Context.MODE_PRIVATE).edit().putString("selectstring", TaoApplication.selectstring).commit();	
		
		SessionManager.getInstance(this).clearSid();
		MessageDispatcher.getInstance().reset();
		
		// Unregisters last, after the panels are destroyed, pairing with the registration in
		// onCreate.
		unRegisterReceiver();
		
		super.onDestroy();
		
	}
 
	@Override
	protected void onNewIntent(Intent intent) {
		
        LogUtil.log(0, "taobaoHD new intent in "+intent.getAction().toString());
			
	    // Launcher intents pass straight to the superclass; any other action stops the reminder,
	    // moves recommendation fetching to mainnight and shows child 1.
	    if(intent.getAction().equals(Intent.ACTION_MAIN))
	    {
	    	super.onNewIntent(intent);
	    }
		else
		{
			// The intent is cleared after stopping; SwitchMall and message 3646 build a new one
			// before any restart.
			if(isnightmallserviceon)
			{
				stopService(nightmallnotify);
				nightmallnotify = null;
				isnightmallserviceon = false;
			}
			// Fetching is moved only when child 0 is showing; if child 1 is already shown, its
			// fetching is left alone.
			if(mallindex == 0)
			{
				mainday.StopGetRecomword();
				mainnight.StopGetRecomword();
				mainnight.StartGetRecomword();
			}			
 
			SwitchMall(1);
			super.onNewIntent(intent);
		}	
	
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back goes first to an open detail popup, then closes the browser panel, and
				// otherwise asks before exiting; every branch consumes the key.
				if(detail_popuping)
                {
                	detail_layout.handleBack();
                }
                else
                if (action_popuping) {
					hideActionBroswer();
					action_popuping = false;
				}
				else
                {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);				
					builder.setTitle("提示");
					builder.setMessage(this.getResources().getString(R.string.notice_exit_show_message));
					builder.setPositiveButton("确定", new ExitDialogListener(this));
					builder.setNegativeButton("取消", new MainDialogClickListener(this));
					builder.show();
                }
			    break;
			default:
				return super.onKeyDown(keyCode, event);
		}	
		// Back is consumed here; every other key falls back to Activity's default handling.
		return true;
	}
	
	
	 public boolean onTouchEvent(MotionEvent event)
	    {
	    	// Only touches that no child view has consumed reach here; on a press they hide the
	    	// keyboard from the search box and the suggestion list.
	    	if(event.getAction() == MotionEvent.ACTION_DOWN)
	    	{
	    		((InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.findViewById(R.id.searchedit).getWindowToken(), 0);    
	    		titlebar.hideSuggestionList();
	    	}
	    	return super.onTouchEvent(event);
	    }

	@Override
	public boolean handleMessage(Message msg) 
	{		
		// Each handled code returns true. Unknown codes return false, which hands the message to
		// the Handler's own handleMessage.
		switch(msg.what)
		{
		case 3919:
			titlebar.hideSuggestionList();
			return true;
			
		//关闭商品详情
		case 148:
			// Only clears the flag that Back reads, so later Back presses skip the detail view.
			detail_popuping = false;
			return true;
		//打开商品详情
		case 3630:
					
			detail_popuping = true;
			
			// msg.obj is the item map and arg1/arg2 are the press point. In portrait, when
			// BasePanel.pressed_scroll_index is 2, the popup uses the second scroll view's top
			// distance; every other case uses the first.
			current_map = (Map)msg.obj;
			point = new Point(msg.arg1, msg.arg2);
			
			if(AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && BasePanel.pressed_scroll_index == 2)			
			   detail_layout.positionPopup(point, (int)this.getResources().getDimension(R.dimen.scrollview2_distancetotop));
			else
			   detail_layout.positionPopup(point, (int)this.getResources().getDimension(R.dimen.scrollview1_distancetotop));
		    
			detail_layout.showItem(current_map, false, false, true, -1,0);
			
			return true;
		//按促销类型打开活动页或商品详情
		case 3631:			
			current_map = (Map)msg.obj;        
			
			// Type 7 opens the browser panel with the map's url, plus its title when present, but
			// only for a non-empty URL. Type 5 opens the detail popup just as message 3630 does.
			// Any other or missing type only records current_map.
			String aretype = (String)current_map.get(CUXIAOTYPE);
			if(aretype != null )
			{
				if(aretype.equals(TYPEACTION))
				{				
					Object obj = current_map.get(URL);
					//title
					Object titleobj = current_map.get(TITLE);
					if(obj!=null&&!((String)obj).equals(""))
					{
						if(titleobj != null)
						{
							setActionBroswerTitle((String)titleobj);
						}
						setActionBroswerUrl((String)obj);
						
						showActionBroswer();						 					
					}
				}
				else if(aretype.equals(TYPESINGLE))
				{
					detail_popuping = true;
					point = new Point(msg.arg1, msg.arg2);
					
					if(AppUtil.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && BasePanel.pressed_scroll_index == 2)			
						   detail_layout.positionPopup(point, (int)this.getResources().getDimension(R.dimen.scrollview2_distancetotop));
					else
						   detail_layout.positionPopup(point, (int)this.getResources().getDimension(R.dimen.scrollview1_distancetotop));
					
					detail_layout.showItem(current_map, false, false, true, -1,0);
				}
			}
            return true;
		case 3638:
			// Needs the null check because current_map is set only after message 3630 or 3631; the
			// refresh runs only when that map is of TYPESINGLE.
			if(current_map != null)
			{
				String atype = (String)current_map.get(CUXIAOTYPE);
				if(atype != null && atype.equals(TYPESINGLE))
				{
					detail_layout.showItem(current_map, false, false, false, -1, 0);
				}
			}
			return true;
		//商品加载完成
		case 333:							
			// Reference equality, not equals: a loaded result is shown only if it is the very map
			// last opened, so results for an item the user has already left are dropped.
			if(msg.obj == current_map)
			{
				detail_layout.showItem((Map)msg.obj, false, false, false, 1, 0);
			}			
			return true;
		//促销加载完成
		case 444:			
			if(msg.obj == current_map)
			{
				detail_layout.showItem((Map)msg.obj, false, false, false, 2, 0);
			}
			return true;
			
		case 3636:
			// msg.obj must be a Long holding the delay in milliseconds, which is unboxed for the
			// alarm.
			StartDayMallTimer((Long) msg.obj);
			return true;
		case 3635:
			StartNightMallTimer((Long) msg.obj);
			return true;
		case 3614:
			// Shows child 1 and moves recommendation fetching from mainday to mainnight; message
			// 3615 does the reverse.
			SwitchMall(1);
			mainday.StopGetRecomword();
			mainnight.StartGetRecomword();
			return true;
		case 3615:
			SwitchMall(0);
			mainnight.StopGetRecomword();
			mainday.StartGetRecomword();
			return true;
		case TBWebView.LOAD_START:
			// The progress view is shown when a load starts and hidden when it finishes or fails.
			actbroswer_progress.setVisibility(View.VISIBLE);
			return true;
		case TBWebView.LOAD_FINSH:
			actbroswer_progress.setVisibility(View.GONE);
			return true;
		case TBWebView.LOAD_ERR:
			actbroswer_progress.setVisibility(View.GONE);
			return true;
		//打开夜市提醒
		case 3646:
			// Starts the service only if it isn't already running, and the toast shows in both
			// cases.
			if(isnightmallserviceon==false)
			{
				if(nightmallnotify==null)
					nightmallnotify = new Intent(this,NightmallNotifyService.class);
		        startService(nightmallnotify);	
		        isnightmallserviceon = true;
			}
			{
				Toast toast = Toast.makeText(this, "夜市提醒已打开", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			return true;
		//关闭夜市提醒
		case 3662:
			
			// Stops the service only if this activity started it; the toast shows in both cases.
			if(isnightmallserviceon==true)
			{
		        stopService(nightmallnotify);
		        nightmallnotify = null;
		        isnightmallserviceon = false;
			}
			{
				Toast toast = Toast.makeText(this, "夜市提醒已关闭", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			return true;
		default:
			break;
		}
		
		return false;
	}

	@Override
	public void onClick(View v) 
	{
		//hide
		 switch (v.getId()) 
		 {
			// The browser panel's back button is the only view given this listener in this file.
			case R.id.actionbroswer_back:
					hideActionBroswer();
				break;

			default:
				break;
		 }
		 
	}
	
}

/*
 * Keeps process-wide state in static fields of the Application object. onCreate sets context,
 * reads endpoint URLs and identifiers from string resources, takes the version name from AppUtil,
 * creates an empty recent-search list and sets isnativeandroid. Other classes read and write these
 * fields directly, so each one is null or at its initial value until onCreate has run. The search
 * history, for example, is filled and trimmed by SearchSuggestAdapter.
 */
package com.taobao.mid;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

import unnamed.AppUtil;

public class TaoApplication  extends Application {
	/**
	 * The application instance itself, set first in onCreate.
	 */
	public static Context          context                = null;	
    public static String           apiBaseUrl             = null;
    public static String           searchBaseUrl          = null;
    public static String           loginByIMUrl           = null;//旺旺登录
    public static String           loginByIMSuccessJumpUrl = null;//旺旺登录成功url
    public static String           wwmsgUrl               = null;//旺旺信息 
    public static String           wwcontactUrl           = null;//联系卖家直接请求语 
    public static String           version                = null;
    public static String           homeUrl                = null;
    public static String           ttid                   = null;
    public static String           usedtickerurl          = null;
    public static String           wwlog                  = null;
    public static boolean          isFavorite             = false; 
    public static String           shopRmdUrl             = null;
    public static String           favorite_url           = null; 
    public static WifiManager.WifiLock mWifiLock          = null;
    public static int              initialAPNID;//原始默认APNID 
    public static boolean          net_connection         = false;//网络是否联通 
    public static boolean          WIFI_OPEN              = false;//wifi是否开启
    public static String           config_iiid            = null;
    public static boolean          isnightnotify_on       = false;//通知栏是否开启
    
    /**
     * Shared search history with the oldest entry at index 0; SearchSuggestAdapter keeps it at 20
     * entries or fewer.
     */
    public static ArrayList        recentSearchlist       = null;//最近搜索清单
    public static boolean          bshowsuggestlist       = false;   
    public static String           searchword             = null;//搜索框里面真实搜索的词 
    public static String           servertime             = null;
    /**
     * These start as empty strings rather than null, so calling equals on them before they are set
     * does not throw.
     */
    public static String           selectstring           = new String("");
    public static String           second_selectstring   = new String("");
    public static boolean          loginwithww            = true;  
    public static int              titlewwstatus=0;
    public static boolean          allownotifychange      = true;
    public static float            ratioW                 = 0;
    public static float            ratioH                 = 0;
    public static boolean          isnativeandroid        = false;  
    /**
     * An instance field, unlike the rest, so it is reached through the Application object; it
     * starts at 0.
     */
    private long preRegisterTime = 0;
    
	public long getPreRegisterTime() {
		return preRegisterTime;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		usedtickerurl      = getResources().getString(R.string.usedticker_url);
		wwlog              = getResources().getString(R.string.ww_log);
		apiBaseUrl         = getResources().getString(R.string.api_base_url);
		searchBaseUrl      = getResources().getString(R.string.search_url);
		shopRmdUrl         = getResources().getString(R.string.shoprecommand_url);
		// config_iiid and ttid below read the same string resource.
		config_iiid        = getResources().getString(R.string.ttid);
		favorite_url       = getResources().getString(R.string.favorite_url);
		loginByIMUrl       = getResources().getString(R.string.loginbyim);
		loginByIMSuccessJumpUrl = getResources().getString(R.string.loginbyimsuccessjumpurl);
		wwmsgUrl           = getResources().getString(R.string.ww_massage_url);//旺旺信息 
		wwcontactUrl       = getResources().getString(R.string.ww_contact_url);//联系卖家直接请求语 	
		ttid               = getResources().getString(R.string.ttid);
		version            = AppUtil.getVersionName(this);
		// Created anew on each process start, so the history held here lasts only as long as the
		// process.
		recentSearchlist = new ArrayList();
		searchword     = new String("");
		// Only the resource value 1 turns isnativeandroid on.
		if(getResources().getString(R.string.nativeandroid).equals("1"))
			isnativeandroid = true;
		else
			isnativeandroid = false;
	}
	public void setPreRegisterTime(long time){
		preRegisterTime = time;
	}
}

/*
 * Static fields and helpers shared across the app. They cover display and configuration values,
 * carrier and APN content URIs, tables of hosts and page URLs, and app keys. The helpers trim a
 * version name to three dot-separated parts, read or rewrite the sid query parameter of a URL,
 * show a centered toast, and match the application's iiid setting against keys. The fields are
 * plain globals with no guards, so any class can read or change them at any time.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import com.taobao.mid.TaoApplication;

import java.util.HashMap;

/**
 * This class contains many mixed-purpose functions
 * 
 */
public class AppUtil {
	/**
	 * CategoryFilterPopup.setButtonTitle reads the orientation from this field, so it must be
	 * assigned before a category is picked.
	 */
	public static Configuration configuration;
	public static int displayWidth;
	public static int displayHeight;
	public static int stateOne = 1, stateTwo = 2, stateThree = 3;
	public static boolean debugFlag = false;
	public static boolean testFlag = false;
	/**
	 * Android telephony provider URIs for the current carrier row and the preferred APN row.
	 */
	public static final Uri carriersUri = Uri
			.parse("content://telephony/carriers/current");

	public static final Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");
	public static String[] apnProjection = { "_id,name,apn,user,password,mmsc,mcc,mnc" };
	public static int noneIndex = -1;
	public static int counter = 0;
	public static String sessionId = null;
	public static boolean enabled = true;
	public static boolean warned = false;
	public static final String[] testHosts = { "wtm.waptest.shop.example",
			"gw.api.shop.example", "favorite.waptest.shop.example" };
	public static final String[] emptyList = new String[] {};
	public static int version = 1;

	public static final String[] appKeys = { "10220a", "203200", "10220e" };
	public static final String[] iiidAppKeys = { "21010k" };

	public static final String[] orderDetailUrls = {
			"http://waptest.shop.example/trade/order/order_detail.htm",
			"http://wapa.shop.example/trade/order/order_detail.htm",
			"http://wap.shop.example/trade/order/order_detail.htm",
			"http://wap.shopnet.example/trade/order/order_detail.htm", };
	public static final String[] searchUrls = {
		"http://search1.wap.shopnet.example/browse",
		"http://search1.wapa.shop.example/browse",
		"http://search1.waptest.shop.example/browse",
		"http://search1.wap.shop.example/browse",
		"http://list.wap.shopnet.example/browse",
		"http://list.wapa.shop.example/browse",
		"http://list.waptest.shop.example/browse",
		"http://list.wap.shop.example/browse",
		"/shop/shop_auction_search.htm",
	};
	public static final String[] itemDetailUrls = {
			"http://auction1.wap.shopnet.example/auction/item_detail",
			"http://auction1.wapa.shop.example/auction/item_detail",
			"http://auction1.waptest.shop.example/auction/item_detail",
			"http://auction1.wap.shop.example/auction/item_detail",
			"http://auction1.wap.shopnet.example/auction/wap_item_detail_attribute.htm",
			"http://auction1.wapa.shop.example/auction/wap_item_detail_attribute.htm",
			"http://auction1.waptest.shop.example/auction/wap_item_detail_attribute.htm",
			"http://auction1.wap.shop.example/auction/wap_item_detail_attribute.htm",
			"http://wap.shopnet.example/trade/rate/rate_index.htm",
			"http://wapa.shop.example/trade/rate/rate_index.htm",
			"http://waptest.shop.example/trade/rate/rate_index.htm",
			"http://wap.shop.example/trade/rate/rate_index.htm" };
	public static final String[] loginUrls = {
			"http://m.shop.example/login/login.htm",
			"http://wapa.shop.example/login/login.htm",
			"http://waptest.shop.example/login/login.htm",
			"http://wap.shopnet.example/login/login.htm" };

	public static int indexOfNth(final String str, final String value,
			final int nth) {
		int remain = nth;
		String remainStr = str;
		int[] indexes = new int[nth];
		for (int i = 0; i < remain; i++) {
			int index = remainStr.indexOf(value);
			if (index > 0) {
				indexes[i] = index;
				remainStr = remainStr.substring(index + 1);
			} else {
				return -1;
			}
		}
		int sum = 0;
		for (int i = 0; i < indexes.length; i++) {
			sum += indexes[i];
		}
		sum += value.length() * (nth - 1);
		return sum;
	}

	/**
	 * 返回版本号： X.X.X
	 */
	public static String getVersionName(Context con) {
		String version = "";
		try {
			// ---get the package info---
			PackageManager pm = con.getPackageManager();
			// If the package is not found, the catch leaves version empty and the method returns
			// "".
			PackageInfo pi = pm.getPackageInfo("com.taobao.mid", 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int indexOfNth = indexOfNth(version, ".", 3);
		if (indexOfNth > 0) {
			return version.substring(0, indexOfNth);
		} else {
			return version;
		}
	}

	public static final String getMapValue(Object args, String key) {
		// Throws ClassCastException if args is not a HashMap or the value is not a String; an
		// absent key gives null.
		return (String) (((HashMap) args).get(key));
	}

	/**
	 * Returns the text between the first "sid=" and the next "&", or up to the end. For example,
	 * "a?x=1&sid=abc&y=2" gives "abc". A null url, or one without "sid=", gives "".
	 */
	public static final String getSid(String url) {
		String sid = "";
		if (url != null) {
			int sidIndex = url.indexOf("sid=");
			if (sidIndex != -1) {
				String sidStr = url.substring(sidIndex);
				int ampPos = sidStr.indexOf("&");
				if (ampPos != -1)
					sid = sidStr.substring("sid=".length(), ampPos);
				else
					sid = sidStr.substring("sid=".length());
			}
		}
		return sid;
	}

	/**
	 * Adds sid as a new query parameter when the url has none; otherwise it overwrites the value
	 * of every "sid=" occurrence. For example, "p?sid=old&a=1" with "new" gives "p?sid=new&a=1".
	 */
	public static final String appendSid(String url, String sid) {
		if (url == null)
			return "";
		int sidIndex = url.indexOf("sid=");
		if (sidIndex == -1) {
			// No sid= found, just append it
			int inOtherPos = url.indexOf("?");
			if (inOtherPos != -1) // If ? found, append with &
				url = url + "&sid=" + sid;
			else
				url = url + "?sid=" + sid;
		} else {
			// sid found, replace all of them
			while (sidIndex != -1) {
				String front = url.substring(0, sidIndex);
				String tail = url.substring(sidIndex);
				int ampPos = tail.indexOf("&");
				if (ampPos != -1) {
					tail = tail.substring(ampPos);
					url = front + "sid=" + sid + tail;
				} else {
					url = front + "sid=" + sid;
				}
				// The next search starts just past the "sid=" that was just written, so each pass
				// moves forward through the url.
				sidIndex = url.indexOf("sid=", sidIndex + "sid=".length());
			}
		}
		return url;
	}

	public static final void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		// Places the toast in the center of the screen instead of at the default position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static boolean isIiidApp() {
		return containsAny(TaoApplication.config_iiid, iiidAppKeys);
	}

	/**
	 * A plain substring test that returns true at the first key found in str; an empty keys array
	 * gives false.
	 */
	public static final boolean containsAny(String str, String[] keys) {
		for (String key : keys) {
			if (str.indexOf(key) != -1)
				return true;
		}
		return false;
	}
}

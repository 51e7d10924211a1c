/*
 * Static helpers for device identity, storage, network status, request signing and small usage
 * counters. The identifier getters read telephony values. When the platform gives none, they fall
 * back to a value from generateDeviceId, kept in the "imei" preferences file so later calls return
 * the same value. Most helpers read TaoApplication.context, so it must be set before they run. The
 * counters share the "user_ticker" preferences file under separate keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.taobao.mid.TaoApplication;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Random;
import java.util.TreeMap;

public class DeviceUtils {
    public static Drawable[] drawableCache = new Drawable[20];
    public final static Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");
    public static int networkType = -1;
	public static String cachedImei = null;

    public static String getImei() {
	TelephonyManager telephony = (TelephonyManager) TaoApplication.context
		.getSystemService(Context.TELEPHONY_SERVICE);
	// The value returned is the SIM serial number; the stored or generated fallback applies only
	// when it is null or empty.
	String sim = telephony.getSimSerialNumber();
	if (sim == null || sim.length() == 0) {
		SharedPreferences deviceInfo = TaoApplication.context.getSharedPreferences(
				"imei", Context.MODE_PRIVATE);
		if (deviceInfo.contains("imei")) {
			sim = deviceInfo.getString("imei", null);
		} else {
			// Generated once and committed, so the fallback stays the same across restarts until
			// app data is cleared.
			sim = generateDeviceId();
			SharedPreferences.Editor editor = deviceInfo.edit();
			editor.putString("imei", sim);
			editor.commit();
		}
	}
	return sim;
    }

    public static String getImsi() {
	TelephonyManager telephony = (TelephonyManager) TaoApplication.context
		.getSystemService(Context.TELEPHONY_SERVICE);
	String imsi = telephony.getSubscriberId();
	if (imsi == null || imsi.length() == 0) {
		SharedPreferences box = TaoApplication.context.getSharedPreferences(
				"imei", Context.MODE_PRIVATE);
		if (box.contains("imsi")) {
			imsi = box.getString("imsi", null);
		} else {
			// Same fallback as getImei, but under key "imsi" in the same "imei" file, so the two
			// fallbacks are generated independently and differ.
			imsi = generateDeviceId();
			SharedPreferences.Editor editor = box.edit();
			editor.putString("imsi", imsi);
			editor.commit();
		}
	}
	return imsi;
    }

    public static  long getAvailableSdCardBytes() {
      // StatFs gives int block size and count; widening both to long before multiplying keeps
      // large cards from overflowing int.
      StatFs sdFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
      //获取单个数据块的大小(Byte)
      long blockSizeByte = sdFs.getBlockSize();
      //空闲的数据块的数量
      long availableBlockCount = sdFs.getAvailableBlocks();
      //返回SD卡空闲大小
      return availableBlockCount * blockSizeByte;
    }  

    public static boolean isNetworkConnected(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
			.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
		    return false;
		}
	
		NetworkInfo[] tmpInfo = connectivityManager.getAllNetworkInfo();
		if (tmpInfo != null) {
		    for (int j = 0; j < tmpInfo.length; j++) {
			// CONNECTING counts as connected, so true can come back before any network is usable;
			// null or empty info gives false.
			if (tmpInfo[j].getState() == NetworkInfo.State.CONNECTED
				|| tmpInfo[j].getState() == NetworkInfo.State.CONNECTING) {
			    return true;
		    	}
		    }
		}
	    return false;
    }

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

    public static Bitmap decodeBitmap(byte[] data) {
        // Null input gives null; BitmapFactory also returns null for bytes it cannot decode.
        return data != null? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }
    /**
	 * 获取当前的网络服务名称
	 */
	public static String getActiveNetworkName(Context ctx) {
		String name = null;
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			boolean hasGot = false;
			// At most two passes. Connections whose extra info contains "wap" are skipped, and
			// each pass that finds none sleeps 500 ms, so the calling thread can block about a
			// second. The name is the type name, a space, then the subtype name; null means
			// nothing suitable was found.
			for (int i = 0; !hasGot && i <= 1; ++i) {
				NetworkInfo[] tmpInfo = connectivityManager
						.getAllNetworkInfo();
				if (tmpInfo != null) {
					for (int j = 0; j < tmpInfo.length; j++) {
						if (tmpInfo[j].getState() == NetworkInfo.State.CONNECTED
								|| tmpInfo[j].getState() == NetworkInfo.State.CONNECTING) {
							String extra = tmpInfo[j].getExtraInfo();
							if (extra == null || extra.indexOf("wap") == -1) {
								hasGot = true;
								name = tmpInfo[j].getTypeName() + " "
										+ tmpInfo[j].getSubtypeName();
								break;
							}
						}
					}
				}
				if (hasGot)
					break;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return name;
	}

	public static String signParams(TreeMap treeMap, String appSecret) {
		String ret = null;// 返回值
		MessageDigest md5;// MessageDigest对象
		if (treeMap != null) {
			Iterator iter = treeMap.keySet().iterator(); // 迭代器
			// The string to sign is the secret followed by each key and its value in TreeMap key
			// order. For example, secret "s" with {b:"2", a:"1"} gives "sa1b2", which is then
			// MD5-digested and hex-encoded. A null map returns null, and values must be Strings or
			// the cast throws.
			StringBuffer sb = new StringBuffer(appSecret);// 用来拼装签名
			String temp;// 临时变量
			// 先生成签名字符串
			while (iter.hasNext()) {
				temp = (String) iter.next();
				sb.append(temp).append((String) treeMap.get(temp));
			}
			// md5加密
			try {
				md5 = MessageDigest.getInstance("MD5"); // 获得MD5摘要算法的
				// MessageDigest 对象
				temp = sb.toString();
				byte[] bt = temp.getBytes("utf-8");
				ret = bytesToHex(md5.digest(bt));
			} catch (Exception e) {
				// Any digest or encoding failure becomes an unchecked exception without the
				// original cause.
				throw new RuntimeException("sign error !");
			}
		}
		return ret;
	}

	/**
	 * 将字节数组转换成Hex字符串
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		int digital;
		for (int i = 0; i < bytes.length; i++) {
			digital = ((int) bytes[i]) & 0xFF;// 获取数
			// Single hex digits are zero-padded: byte 0x0A gives "a", appended as "0a". A 16-byte
			// MD5 digest therefore becomes exactly 32 upper-case characters.
			if (Integer.toHexString(digital).length() == 1)
				md5str.append("0").append(Integer.toHexString(digital));
			else
				md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString().toUpperCase(); // 所有字符转换为大写
	}

	/**
	 * Result is 15 characters: the last 5 digits of the current millisecond time, 6 characters of
	 * the model name, and 4 hex digits. For example, time ending 12345 and model "Nexus S" give
	 * "12345NexusS" followed by 4 hex digits.
	 */
	public static String generateDeviceId() {
		StringBuffer sb = new StringBuffer();
		long time = System.currentTimeMillis();
		String timeStr = Long.toString(time);
		sb.append(timeStr.substring(timeStr.length()-5));

		StringBuffer deviceStr = new StringBuffer();
		deviceStr.append(Build.MODEL.replaceAll(" ", ""));
		// Spaces are stripped first and the name padded with '0' to at least 6, so substring(0, 6)
		// cannot fail; "ABC" becomes "ABC000".
		while (deviceStr.length() < 6 ) {
			deviceStr.append('0');
		}
		sb.append(deviceStr.substring(0, 6));

		long rand = 0;
		Random random = new Random(time);
		// The loop rejects negatives and values below 0x1000, so the hex string has at least 4
		// digits and substring(0, 4) cannot fail. The seed is the same time value, so two calls in
		// the same millisecond produce the same digits.
		while (rand < 4096) {//4096 = 2^12
			rand = random.nextLong() ;
		}
		sb.append(Long.toHexString(rand).substring(0,4));
		return sb.toString();
	}
	
	public static String getTtidInfo() {
		String ttidInfo = "";
		// Empty or "nottid" counts as no ttid and yields "". Otherwise the result is the ttid, a
		// fixed marker, the OS release, "_" and the app version name. Any exception also leaves
		// "".
		if (TaoApplication.ttid != null && !TaoApplication.ttid.equals("") && 
				!TaoApplication.ttid.equals("nottid")) {
			try {
				ttidInfo = TaoApplication.ttid + "@tbmid_android"+Build.VERSION.RELEASE + "_" + AppUtil.getVersionName(TaoApplication.context);
			} catch (Exception e) {}
		}
		return ttidInfo;
	}
	public static String getDisplayMetricsString() {
		WindowManager wm = (WindowManager) TaoApplication.context.getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay();  
		DisplayMetrics dm = new DisplayMetrics();  
		display.getMetrics(dm);  
		// Returns the toString text of the default display's metrics, not a parsed value.
		return dm.toString();
	}
	public static int getUserTicker() {
		SharedPreferences box = TaoApplication.context.getSharedPreferences("user_ticker", Context.MODE_PRIVATE);
		return box.getInt("user_ticker", 0);
	}
	public static void incrementUserTicker() { 
		SharedPreferences box = TaoApplication.context.getSharedPreferences("user_ticker", Context.MODE_PRIVATE);
		int ticker = box.getInt("user_ticker", 0);
		SharedPreferences.Editor editor = box.edit();
		editor.putInt("user_ticker", ticker+1);
		editor.commit();
	}
	/**
	 * Returns the count before incrementing, so the first call returns 0 and stores 1.
	 */
	public static int incrementAboutSamsungCount() { 
		SharedPreferences box = TaoApplication.context.getSharedPreferences("user_ticker", Context.MODE_PRIVATE);
		int ticker = box.getInt("about_samsung", 0);
		SharedPreferences.Editor editor = box.edit();
		editor.putInt("about_samsung", ticker+1);
		editor.commit();
		return ticker;
	}
	
	public static int getLogin1Count() {
		SharedPreferences box = TaoApplication.context.getSharedPreferences("user_ticker", Context.MODE_PRIVATE);
		return box.getInt("login1", 0);
	}
	public static void incrementLogin1Count() { 
		SharedPreferences box = TaoApplication.context.getSharedPreferences("user_ticker", Context.MODE_PRIVATE);
		int ticker = box.getInt("login1", 0);
		SharedPreferences.Editor editor = box.edit();
		editor.putInt("login1", ticker+1);
		editor.commit();
	}
}

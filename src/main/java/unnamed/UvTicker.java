/*
 * Sends at most one usage report per day to the configured ticker URL. startIfNeeded starts a
 * daemon thread unless one is already running or the last_use_date in the "use_time" preferences
 * equals today's yyyy-MM-dd string; a missing date always starts it. run waits 10 seconds and
 * sends the device identifiers. Only a 2xx reply saves today's date and increments the user
 * ticker, so a failed report can be retried on a later start.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.taobao.mid.TaoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

/**
 * 记录软件UV的计数器
 *
 */
public class UvTicker implements Runnable {
    
    private static UvTicker instance = null;
    
    /**
     * Lazily created under the class lock, so concurrent callers share one instance and its
     * running flag.
     */
    public static synchronized UvTicker getInstance() {
        if(instance == null)
            instance = new UvTicker();
        return instance;
    }
    
    /**
     * Set when a thread starts and cleared in run's finally block, so a later call can start
     * another attempt.
     */
    private boolean running = false;

    public void startIfNeeded() {
        if(running == false) {
            SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd");
            SharedPreferences prefs = TaoApplication.context.getSharedPreferences("use_time", Context.MODE_PRIVATE);
            String last_use_date = prefs.getString("last_use_date", null);
            if(last_use_date != null) {
                String today = dateForm.format(new java.util.Date());
                if(today.equals(last_use_date) == false) {
                    Log.d("uv_ticker", "uv_ticker");
                    Thread th = new Thread(this);
                    th.setDaemon(true);
                    th.start();
                    running = true;
                }
            } else {
                Thread th = new Thread(this);
                th.setDaemon(true);
                th.start();
                running = true;
            }
        }
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            Thread.sleep(10000);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        String url;
        // clt_act depends only on the user ticker: startup when it is above zero, otherwise
        // startup1; the ticker is incremented only after a 2xx reply.
        if(DeviceUtils.getUserTicker() > 0) {
            url = TaoApplication.usedtickerurl + "ttid=" + DeviceUtils.getTtidInfo()
                    + "&imei=" + DeviceUtils.getImei() + "&imsi=" + DeviceUtils.getImsi()
                    + "&clt_act=startup";
        } else {
            url = TaoApplication.usedtickerurl + "ttid=" + DeviceUtils.getTtidInfo()
                    + "&imei=" + DeviceUtils.getImei() + "&imsi=" + DeviceUtils.getImsi()
                    + "&clt_act=startup1";
        }
        try {
            conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setConnectTimeout(5*1000);
            conn.setReadTimeout(5*1000);
            // Without a network connection nothing is sent and the date is not saved, which leaves
            // the next start free to retry.
            if(DeviceUtils.isNetworkConnected(TaoApplication.context)) {
                conn.connect();
                // For error statuses getInputStream throws, so the catch runs and the date stays
                // unsaved; the range check covers the remaining replies.
                input = conn.getInputStream();
                int statusCode = conn.getResponseCode();
                if(statusCode >= 200 && statusCode < 300) {
                    SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd");
                    java.util.Date today = new java.util.Date();
                    SharedPreferences prefs = TaoApplication.context.getSharedPreferences("use_time", Context.MODE_PRIVATE);
                    String forSave = dateForm.format(today);
                    prefs.edit().putString("last_use_date", forSave).commit();
                    DeviceUtils.incrementUserTicker();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(input != null) {
                try {
                    input.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if(conn != null)
                conn.disconnect();
            this.running = false;
        }
    }

}

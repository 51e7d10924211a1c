/*
 * Reports a one-off event to a server. The shared instance starts a daemon thread that waits ten
 * seconds, requests a URL carrying device ids and clt_act=login1, and increments a counter on a
 * 2xx reply. Once that counter is nonzero, ping starts nothing.
 */
package unnamed;

import com.taobao.mid.TaoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlPinger implements Runnable {

	private boolean pinging=false;
	private static UrlPinger instance = null;
	public synchronized static UrlPinger getInstance(){
		if(instance==null){
			instance = new UrlPinger();
		}
		return instance;
	}
	public void ping(){
		// 未在请求中，且 login1 计数为 0 时才发送
		if(pinging == false&&DeviceUtils.getLogin1Count()==0){
			Thread thread = new Thread(this);
			thread.setDaemon(true);
			thread.start();
			pinging=true;
		}
	}
	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			Thread.sleep(1000 * 10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		String url = TaoApplication.usedtickerurl+"ttid="+DeviceUtils.getTtidInfo()+"&imei="+DeviceUtils.getImei()+"&imsi="+DeviceUtils.getImsi()+"&clt_act=login1";
		InputStream stream = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// With no network the request is skipped, the counter stays 0 and a later ping tries
			// again.
			if(DeviceUtils.isNetworkConnected(TaoApplication.context)){
				conn.connect();
				stream = conn.getInputStream();
				if(conn.getResponseCode()>=200&&conn.getResponseCode()<300){
					DeviceUtils.incrementLogin1Count();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(stream!=null){
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null){
				conn.disconnect();
			}
			// Cleared in finally, so a failed attempt can be retried by the next ping.
			pinging=false;
		}
	}

}

/*
 * Background service that polls for new messages on its own thread. After a 20 second wait, each
 * round fetches with the current session id; success dispatches 1001 and resets the interval to
 * one minute. After five failures in a row, each further failure doubles the interval until it
 * passes an hour.
 */
package com.taobao.mid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.HttpFetcher;
import unnamed.MessageDispatcher;
import unnamed.SessionManager;
import unnamed.WwMessageFetcher;

public class WWMessageService extends Service implements Runnable {
	private int runNum = 0;//连续失败次数
	public static final int UPDATEINTERVAL = 60 * 1000;
	private long time = UPDATEINTERVAL;
	public String sid;
	private HttpFetcher connector;
	private volatile boolean running = true;
	private Thread thread;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
    public void onCreate() {
		thread = new Thread(this);
		thread.start();
		SessionManager.getInstance(this);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The interrupt ends the loop's own sleep at once. One that comes during a request is
		// taken by the request's own wait, and the loop then ends after that round's sleep.
		running = false;
		thread.interrupt();
	}

	@Override
	public void run() {
		try {
			Thread.sleep(20 * 1000);
			while (running) {
				if (getCount()) {
					runNum = 0;
					time = UPDATEINTERVAL;
					MessageDispatcher.getInstance().dispatch(1001);
				} else {
					// Checked before runNum++: failures one to five each sleep 60 s, the sixth
					// sleeps 120 s, and the interval doubles 60, 120, up to 1920 and then 3840 s,
					// where it stops.
					if (runNum >= 5 && time < 3600000)
						time = time * 2;
					runNum++;
				}
				Thread.sleep(time);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private boolean getCount() {
		sid = SessionManager.getInstance(null).getSid();
		// A null or empty session id counts as a failed round and sends no request.
		if (sid == null || sid.equals("")) {
			return false;
		}
		WwMessageFetcher wwfetcher = new WwMessageFetcher(sid);
		connector = new HttpFetcher(wwfetcher, null, this);
		String info = (String) connector.fetch(null);
		if (info.equals("true"))
			return true;
		else
			return false;
	}
}

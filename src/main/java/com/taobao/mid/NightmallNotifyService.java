/*
 * Polls, on its own thread, whether the server time falls inside the night window, and posts one
 * notification once it does. onCreate starts the thread and onDestroy stops it through the running
 * flag and an interrupt. The loop waits 20 seconds before its first check, backs off while outside
 * the window, and ends after posting.
 */
package com.taobao.mid;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AdvertisementLoader;
import unnamed.HttpFetcher;
import unnamed.NightNotifyItem;
import unnamed.NotificationPoster;

public class NightmallNotifyService extends Service implements Runnable
{
	/**
	 * Volatile because onDestroy writes it on the main thread while run reads it on the worker
	 * thread.
	 */
	private volatile boolean running = true;
	private Thread thread;
	private int runNum = 0;
	private long time = UPDATEINTERVAL;
	private HttpFetcher connector;
	
	public static final int UPDATEINTERVAL = 1000*60;
	
	
	//判断夜市是否已开启
	private boolean doesNightmallStart()
	{
		// Fetches through HttpFetcher, then reads TaoApplication.servertime and returns false
		// while none is known. If parsing fails, date keeps the device's current time.
		AdvertisementLoader loader = new AdvertisementLoader();
		connector = new HttpFetcher(loader, null,this);
		connector.fetch(null);
		
		String servertime = TaoApplication.servertime;
		if(servertime==null||servertime.equals(""))
			return false;
		
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        try 
        {
			date = sdf.parse(servertime);
		} 
        catch (ParseException e) 
        {
			e.printStackTrace();
		}
        
        // The window runs from 20:00:00 on the server's date to the next midnight, with both ends
        // exclusive: 20:00:00 gives false and 20:00:01 gives true.
        Date startdate = new Date(date.getYear(), date.getMonth(), date.getDate(), 
        		MainActivity.NightStartHour, MainActivity.NightStartMinute, 
        		MainActivity.NightStartSecond);
        Date enddate = new Date(date.getYear(), date.getMonth(), date.getDate(), 
        		MainActivity.NightEndHour, MainActivity.NightEndMinute, 
        		MainActivity.NightEndSecond);
        if(date.after(startdate)&&date.before(enddate))
        	return true;
        else
        	return false;
	}
	
	
	
	@Override
	public IBinder onBind(Intent intent) 
	{		
		return null;
	}
	
	public void onCreate()
	{
		running = true;
		thread = new Thread(this);
		thread.start();
	}
	
	public void onDestroy()
	{
		super.onDestroy();
		// The interrupt ends the loop's own sleep at once. One that comes during a request is
		// taken by the request's own wait, and the loop then ends after that round's sleep.
		running = false;
		thread.interrupt();
	}


	@Override
	public void run() 
	{
		try
		{
			Thread.sleep(20000);
			
			while(running)
			{
				if(doesNightmallStart())
				{
					runNum = 0;
					time = UPDATEINTERVAL;
					
					NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					// Clears all of this app's notifications before posting the reminder with id
					// 101.
					notificationMgr.cancelAll();
					
					NightNotifyItem nightnotifyinfo = new NightNotifyItem(getApplicationContext());
					NotificationPoster poster = new NotificationPoster(getApplicationContext(), notificationMgr, nightnotifyinfo, 101);
					poster.showNotification();
					
					// Ends polling after one post; the loop still sleeps one interval before it
					// exits.
					running = false;
				}
				else
				{
					//指数般增长
					if(runNum>=5)
					{
						// The first five waits are one minute each; after that the wait doubles
						// each round to 2, 4, 8, 16, 32 and 64 minutes, and stays at 64 because
						// that is no longer below an hour.
						if(time<1000*60*60)
							time = time*2;						
					}
					runNum++;
				}
				
				Thread.sleep(time);					
			}				
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
		
	}	
	
	
		
}

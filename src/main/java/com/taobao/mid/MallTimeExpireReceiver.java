/*
 * Turns the two alarm broadcasts armed by MainActivity's timers into a mall switch on the activity
 * it was built with. It stops recommendation fetching on both panels, then restarts it on the
 * panel now shown.
 */
package com.taobao.mid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MallTimeExpireReceiver extends BroadcastReceiver
{
	 
	public MallTimeExpireReceiver(MainActivity activity)
	{
		
		super();
		this.activity = activity;
	}
	
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(action.compareTo("com.taobao.mid.MainDaySubLayout")==0)
		{
			this.activity.SwitchMall(0);
			this.activity.mainnight.StopGetRecomword();
			this.activity.mainday.StopGetRecomword();
			this.activity.mainday.StartGetRecomword();
		}
		else if(action.compareTo("com.taobao.mid.MainNightSubLayout")==0)
		{
			this.activity.SwitchMall(1);
			this.activity.mainday.StopGetRecomword();
			this.activity.mainnight.StopGetRecomword();
			this.activity.mainnight.StartGetRecomword();
		}
	}
	
	final MainActivity activity;
		
}

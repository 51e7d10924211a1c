/*
 * Polls the night layout's connector once a second on its own thread until a page arrives or
 * isstopreceiveRecom is set, then posts one result to the layout's handlers. A text page is sent
 * as a 3855 message. Otherwise the ad list is parsed, the server time is placed against the night
 * window to send a countdown, and keyword messages 3951 and 3952 follow. The flag is set before
 * posting, so a run started while it is still set returns at once.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Message;

import com.taobao.mid.MainActivity;
import com.taobao.mid.MainNightSubLayout;
import com.taobao.mid.TaoApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecommendLoader implements Runnable{
	final MainNightSubLayout nightLayout;
	
	private RecommendLoader(MainNightSubLayout layout){
		this.nightLayout = layout;
	}

	public RecommendLoader(MainNightSubLayout layout, NightSwitchClickListener marker){
		this(layout);
	}

	public void run(){
		while (true)
			if (!this.nightLayout.isstopreceiveRecom){
				Object result = this.nightLayout.connector.fetch(null);
				// A null result means nothing yet, so the loop sleeps 1000 ms and asks again.
				if (result != null){
					PageHolder pageHolder = (PageHolder) result;
					if (pageHolder.text != null){
						Message textMsg = new Message();
						textMsg.what = 3855;
						textMsg.obj = pageHolder.text;
						this.nightLayout.handler.sendMessage(textMsg);
						this.nightLayout.isstopreceiveRecom = true;
					}else{
						this.nightLayout.parseAdvertisementList(pageHolder.items);
						this.nightLayout.isstopreceiveRecom = true;
						if ((TaoApplication.servertime != null)
								&& (!(TaoApplication.servertime.equals("")))){
						   Date serverDate = new Date();
					       SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//格式化日期
					       try{
					    		// If parsing fails, serverDate keeps the device's current time.
					    		serverDate = format.parse(TaoApplication.servertime);
					    	}catch (ParseException e){
					    		e.printStackTrace();
					    	}
					    	// Start and end are built on the server's calendar day from the
					    	// MainActivity night times.
					    	Date nightStart = new Date(serverDate.getYear(), serverDate.getMonth(),serverDate.getDate(), MainActivity.NightStartHour, MainActivity.NightStartMinute, MainActivity.NightStartSecond);
					    	Date nightEnd = new Date(serverDate.getYear(), serverDate.getMonth(), serverDate.getDate(), MainActivity.NightEndHour, MainActivity.NightEndMinute, MainActivity.NightEndSecond);
					       // Outside the window the message carries the milliseconds until the
					       // start, and the run ends here without the keyword messages. For a
					       // 22:00:00 start and a server time of 18:30:00 that is 12600000.
					       if ((serverDate.before(nightStart)) || (serverDate.after(nightEnd))) {
					          Message untilStartMsg = new Message();
						       untilStartMsg.what = 3615;
						       untilStartMsg.obj = Long.valueOf(nightStart.getTime() - serverDate.getTime());
						       this.nightLayout.groupHandler.sendMessage(untilStartMsg);
						       return;
					         } else {
					          // Inside the window it carries the milliseconds until the end, then
					          // falls through to the keyword messages.
					          Message untilEndMsg = new Message();
					          untilEndMsg.what = 3636;
					          untilEndMsg.obj = Long.valueOf(nightEnd.getTime() - serverDate.getTime());
					          this.nightLayout.groupHandler.sendMessage(untilEndMsg);
					         } 
						}
						Message keywordMsg = new Message();
						keywordMsg.what = 3951;
						// The saved selection is reused only if it is still in the first list.
						// Otherwise the first entry is sent, so that list needs at least one
						// element.
						if(this.nightLayout.first_strlist_keyword.contains(TaoApplication.selectstring)){
							keywordMsg.obj = TaoApplication.selectstring;
						}else{
							keywordMsg.obj =this.nightLayout.first_strlist_keyword.get(0);
						}
						this.nightLayout.handler.sendMessage(keywordMsg);
						// Only portrait sends 3952, with the first second-list keyword, or null
						// when that list is empty.
						if(this.nightLayout.getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
							if(this.nightLayout.second_strlist_keyword.size()>0){
								Message secondKeywordMsg = new Message();
								secondKeywordMsg.what = 3952;
								secondKeywordMsg.obj =this.nightLayout.second_strlist_keyword.get(0);
								this.nightLayout.handler.sendMessage(secondKeywordMsg);
							}else{
								Message secondKeywordMsg = new Message();
								secondKeywordMsg.what = 3952;
								secondKeywordMsg.obj=null;
								this.nightLayout.handler.sendMessage(secondKeywordMsg);
							}
						}
					}
					break;
				}else{
					try{
						Thread.sleep(1000L);
					}catch (InterruptedException e){
						e.printStackTrace();
					}
				}
			}else{
				 return;
			}
	}
}

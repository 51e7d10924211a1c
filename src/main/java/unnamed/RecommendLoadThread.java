/*
 * Background loop that polls layout.connector once a second until a page arrives or the layout's
 * isstopreceiveRecom flag is set. A page with text is forwarded as message 3855. Otherwise its
 * items are parsed, the item-info download may start, and the night-market countdown goes to
 * groupHandler. Unless inside the window, a 3951 message then names the keyword tab to show. The
 * thread handles at most one page and then ends.
 */
package unnamed;

import android.os.Message;

import com.taobao.mid.MainActivity;
import com.taobao.mid.MainDaySubLayout;
import com.taobao.mid.TaoApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecommendLoadThread implements Runnable{
	/*
	 * 线程
	 * 推荐商品
	 */
	 final MainDaySubLayout layout;
	 
	 private RecommendLoadThread(MainDaySubLayout layout){
	     this.layout = layout;
	 }

	 /**
	  * The second argument is not kept.
	  */
	 public RecommendLoadThread(MainDaySubLayout layout, DayMallNightSwitchClickListener unused){
	     this(layout);
	 }

	 @Override
	 public void run(){
		for (;!layout.isstopreceiveRecom;) {
			Object obj = layout.connector.fetch(null);
			if (obj != null) {
				PageHolder pageholder = (PageHolder) obj;
				if (pageholder.text != null) {
					Message msg = new Message();
					msg.what = 3855;
					msg.obj = pageholder.text;
					layout.handler.sendMessage(msg);
				    layout.isstopreceiveRecom = true;
				} else {
					layout.parseAdvertisementList(pageholder.items);// 解析推荐商品内容
					layout.isstopreceiveRecom = true;
					if (layout.maplist_hotCategory_single.size() > 0)   //从maplist_hotCategory_single中得到商品组的itemid
						layout.StartItemInfoDLThread();
					if ((TaoApplication.servertime != null)&& (!TaoApplication.servertime.equals(""))) {
						Date date = new Date();
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						try {
							// If servertime cannot be parsed, date keeps the device's current
							// time.
							date = format.parse(TaoApplication.servertime);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						// The window bounds use the server's date. With a 20:00 to 22:00 window
						// and a server time of 21:30, message 3614 carries 1,800,000 ms until the
						// end.
						Date nightStart = new Date(date.getYear(), date.getMonth(),
								date.getDate(), MainActivity.NightStartHour, MainActivity.NightStartMinute, MainActivity.NightStartSecond);  //夜市入口的开启时段
						Date nightEnd = new Date(date.getYear(), date.getMonth(),
								date.getDate(), MainActivity.NightEndHour, MainActivity.NightEndMinute, MainActivity.NightEndSecond);
						if(date.after(nightStart) && date.before(nightEnd)){    //取时间组夜市开启前的时间差
							Message groupmsg = new Message();
							groupmsg.what = 3614;
							groupmsg.obj = nightEnd.getTime()-date.getTime();
							layout.groupHandler.sendMessage(groupmsg);   
							// Inside the window the thread returns here, so no 3951 keyword
							// message is sent.
							return;
						}else{
							Message groupmsg = new Message();
							groupmsg.what = 3635;
							// Before the window this is the wait until opening; after the window
							// it is negative.
							groupmsg.obj = nightStart.getTime()-date.getTime();
							layout.groupHandler.sendMessage(groupmsg);
						}
					}
					Message msg = new Message();
					msg.what = 3951;
					// For any selection other than 促销, obj is the selection if it is a known
					// keyword, else the first keyword, else it stays null.
					if (!TaoApplication.selectstring.equals("促销")) {
						if (layout.strlist_keyword
								.contains(TaoApplication.selectstring))  //所选类型是否在关键字列表中
							msg.obj = TaoApplication.selectstring;
						else if (layout.strlist_keyword.size() > 0)
							msg.obj = layout.strlist_keyword.get(0);
					} else
						msg.obj = "促销";
					layout.handler.sendMessage(msg);
				}
				break;
			}
			try {
				Thread.sleep(1000L);// 线程休眠1秒钟
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}// run() close
}   // class close

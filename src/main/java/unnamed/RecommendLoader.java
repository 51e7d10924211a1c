package unnamed;

import android.content.res.Configuration;
import android.os.Message;

import com.taobao.mid.MainNightSubLayout;
import com.taobao.mid.TaoApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Polls the night layout's connector until a result arrives or receiving is stopped, then posts
 * the result to the layout's handlers. Runs once per start.
 */
public class RecommendLoader implements Runnable{
	final MainNightSubLayout nightLayout;
	
	private RecommendLoader(MainNightSubLayout paramMainNightMallLayout){
		this.nightLayout = paramMainNightMallLayout;
	}

	/**
	 * The marker is not used. It only selects this public constructor.
	 */
	public RecommendLoader(MainNightSubLayout paramMainNightMallLayout, NightSwitchClickListener marker){
		this(paramMainNightMallLayout);
	}

	public void run(){
		// The loop leaves only when isstopreceiveRecom is set or a non-null result has been
		// handled. A null result waits one second and polls again.
		while (true)
			if (!this.nightLayout.isstopreceiveRecom){
				Object localObject = this.nightLayout.connector.fetch((byte[]) null);
				if (localObject != null){
					PageHolder paramPageHolder = (PageHolder) localObject;
					// A result carrying text is posted alone under 3855, and its items are not
					// parsed.
					if (paramPageHolder.text != null){
						Message localMessage3 = new Message();
						localMessage3.what = 3855;
						localMessage3.obj = paramPageHolder.text;
						this.nightLayout.handler.sendMessage(localMessage3);
						this.nightLayout.isstopreceiveRecom = true;
					}else{
						this.nightLayout.parseAdvertisementList(paramPageHolder.items);
						this.nightLayout.isstopreceiveRecom = true;
						if ((TaoApplication.servertime != null)
								&& (!(TaoApplication.servertime.equals("")))){
						   Date localDate = new Date();
					       SimpleDateFormat localSimpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//格式化日期
					       try{
					    		// If parsing fails, localDate keeps the device's current time.
					    		localDate = localSimpleDateFormat2.parse(TaoApplication.servertime);
					    	}catch (ParseException localParseException){
					    		localParseException.printStackTrace();
					    	}
					    	// The window runs from 20:00 on the server date to hour 24, which Date
					    	// rolls over to 00:00 the next day. At 18:30 the delay sent is
					    	// 5,400,000 ms, until 20:00. At 21:00 it is 10,800,000 ms, until
					    	// midnight.
					    	Date localDate1 = new Date(localDate.getYear(), localDate.getMonth(),localDate.getDate(), 20, 0, 0);
					    	Date localDate2 = new Date(localDate.getYear(), localDate.getMonth(), localDate.getDate(), 24, 0, 0);
					       if ((localDate.before(localDate1)) || (localDate.after(localDate2))) {
					          Message localMessage1 = new Message();
						       localMessage1.what = 3615;
						       localMessage1.obj = Long.valueOf(localDate1.getTime() - localDate.getTime());
						       this.nightLayout.groupHandler.sendMessage(localMessage1);
						       // Outside the window only the countdown is posted. The keyword
						       // messages below are skipped.
						       return;
					         } else {
					          Message localMessage2 = new Message();
					          localMessage2.what = 3636;
					          localMessage2.obj = Long.valueOf(localDate2.getTime() - localDate.getTime());
					          this.nightLayout.groupHandler.sendMessage(localMessage2);
					         } 
						}
						Message localMessage = new Message();
						localMessage.what = 3951;
						// If the selected word is not in the list, the first keyword is used.
						// get(0) throws when the list is empty.
						if(this.nightLayout.first_strlist_keyword.contains(TaoApplication.selectstring)){
							localMessage.obj = TaoApplication.selectstring;
						}else{
							localMessage.obj =this.nightLayout.first_strlist_keyword.get(0);
						}
						this.nightLayout.handler.sendMessage(localMessage);
						// The second keyword is sent only in portrait. An empty list sends 3952
						// with a null obj.
						if(this.nightLayout.getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
							if(this.nightLayout.second_strlist_keyword.size()>0){
								Message localMessage2 = new Message();
								localMessage2.what = 3952;
								localMessage2.obj =this.nightLayout.second_strlist_keyword.get(0);
								this.nightLayout.handler.sendMessage(localMessage2);
							}else{
								Message localMessage2 = new Message();
								localMessage2.what = 3952;
								localMessage2.obj=null;
								this.nightLayout.handler.sendMessage(localMessage2);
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

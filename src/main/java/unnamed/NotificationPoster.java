/*
 * Builds a status-bar notification from a menu item's title, subtitle, icon, description and view
 * type, and posts it under the stored id; tapping it launches the item's intent.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationPoster {
	
	private Context context;
    private NotificationManager notificationManager;
    private MenuItem info;
    private int notificationId;
    
    public NotificationPoster(Context context, NotificationManager notificationManager,
    		MenuItem info, int notificationId) {
        this.context = context;
		this.notificationManager = notificationManager;
		this.info = info;
        this.notificationId = notificationId;
    }
	
	public void showNotification() {
		String title = info.getTitle();
		
        // A null or empty title posts nothing.
        if (title != null && !"".equals(title)) {
        	Intent notificationIntent = info.createIntent();//设置意图

			PendingIntent contentIntent = PendingIntent.getActivity(
	                this.context, 0, notificationIntent, 0);//发起意图，以激活活动

	        Notification n = new Notification();//创建通知
	        
	        n.icon = info.getIconResId();
	        n.tickerText = info.getDescription();
	        // The view type is used as the notification's defaults bit mask.
	        n.defaults = info.getViewType();
	        n.flags = Notification.FLAG_AUTO_CANCEL;//自动清理
	        
	        n.setLatestEventInfo(this.context, info.getSubtitle(), title, contentIntent);

	        // Posting again with the same id replaces the earlier notification.
	        this.notificationManager.notify(notificationId, n);
        }
    }
}

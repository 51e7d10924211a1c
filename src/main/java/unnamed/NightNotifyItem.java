/*
 * Menu entry for the nightly market reminder: it supplies a fixed title, subtitle, description and
 * icon, and builds an Intent that opens MainActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.taobao.mid.MainActivity;
import com.taobao.mid.R;

public class NightNotifyItem extends MenuItem{
	/*
	 * 设置提醒
	 */
	public NightNotifyItem(Context context) {
		this.context = context;
	}

	@Override
	public String getTitle(){
		StringBuffer sb = new StringBuffer();
		sb.append("欢迎来淘宝夜市，每晚8点和您有约，为您省更多！（点击提醒按钮可以取消每晚定时夜市提醒。）");
		return sb.toString();
	}

	@Override
	public String getSubtitle() {
		return "(淘宝网)";
	}
	
    @Override
    public int getIconResId(){
        return R.drawable.nightnotify;
    }

	@Override
	public String getDescription() {  //描述
		return "淘宝夜市提醒";
	}

	
	@Override
	public Intent createIntent() {
		Intent intent = new Intent(context,MainActivity.class);
		// The full title string becomes the Intent action, so any code matching on that action
		// must use exactly this text.
		intent.setAction(getTitle());
		// SINGLE_TOP reuses a MainActivity already at the top of the task instead of creating
		// another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	private Context context;
}

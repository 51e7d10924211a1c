/*
 * Handler on the creating thread's looper that answers message 4031 by calling the adapter's
 * getItemsSync with arg1; other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.taobao.mid.RecomListAdapter;

/**
 *	推荐列表页的消息处理
 */

public class RecomListHandler extends Handler{
	final RecomListAdapter adapter;

	public RecomListHandler(RecomListAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 4031:
			adapter.getItemsSync(msg.arg1);
			break;
		default:
			break;
		}
	}
}

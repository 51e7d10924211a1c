/*
 * Handler running on the Looper of the thread that built it. For code 4031 it calls the adapter's
 * getItemsSync with arg1, and it ignores every other code.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.taobao.mid.RecomNightListAdapter;

public class RecomNightHandler extends Handler {
  final RecomNightListAdapter adapter;

  public RecomNightHandler(RecomNightListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 4031:
      adapter.getItemsSync(msg.arg1);
      break;
    default:
      break;
    }
  }
}

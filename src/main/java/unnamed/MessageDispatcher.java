/*
 * Process-wide registry that forwards integer message codes to the Handlers subscribed to them.
 * dispatch remembers the last code and sends an empty message to each registered handler whose
 * list contains it. register replays that remembered code after one second to a late subscriber
 * whose list contains it.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MessageDispatcher {

	private static MessageDispatcher instance;
	private ArrayList registry = new ArrayList();
	private int selectedMessage = -1;

	private MessageDispatcher() {
	}

	public static MessageDispatcher getInstance() {
		if (instance == null) {
			instance = new MessageDispatcher();
		}
		return instance;
	}

	public void dispatch(int message) {
		selectedMessage = message;
		for (int i = 0; i < registry.size(); i++) {
			Iterator itr = ((HashMap) registry.get(i)).entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry entry = (Map.Entry) itr.next();
				List msg_list = (List) entry.getValue();
				Handler handler = (Handler) entry.getKey();
				// The int is boxed to Integer for contains, so subscriber lists must hold Integer
				// codes to match.
				if (msg_list.contains(message)) {
					handler.sendEmptyMessage(message);
				}
			}
		}
	}

	public void register(Handler handler, List msg_list) {
		HashMap map = new HashMap();
		map.put(handler, msg_list);
		registry.add(map);
		if (selectedMessage != -1) {
			if (msg_list.contains(selectedMessage)) {
				handler.sendEmptyMessageDelayed(selectedMessage, 1000);
			}
		}
	}

	public void reset() {
		if (instance != null) {
			registry.clear();
			// Clearing instance makes the next getInstance build a fresh dispatcher with no
			// subscribers and no remembered code.
			instance = null;
		}
	}
}

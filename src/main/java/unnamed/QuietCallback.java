/*
 * Handler task whose process step ignores the result and always returns false.
 */
package unnamed;

import android.os.Handler;

public class QuietCallback extends BaseHandlerTask {

	public QuietCallback(Handler handler) {
		super(handler);
	}

	@Override
	public boolean process(String result) {
		return false;
	}

}

/*
 * URL handler that claims no URL: process returns false for every input.
 */
package unnamed;

import android.os.Handler;

public class DefaultUrlHandler extends BaseHandlerTask {
	public DefaultUrlHandler(Handler mainHandler) {
		super(mainHandler);
	}

	@Override
	public boolean process(String url) {
		return false;
	}
}

/*
 * process returns false only when the inherited name equals the URL; a null name returns true for
 * every URL.
 */
package unnamed;

import android.os.Handler;

public class UrlMatchHandler extends BaseHandlerTask {

	public UrlMatchHandler(Handler mainHandler) {
		super(mainHandler);
	}

	@Override
	public boolean process(String url) {
		return name != null ? !name.equals(url) : name == null;
	}
}

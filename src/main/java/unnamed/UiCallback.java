package unnamed;

import android.os.Handler;

/**
 * Lifecycle and error hooks for background work; setHandler supplies the message target.
 */
public interface UiCallback {

	void start();

	void showError(String s);

	void stop();

	void retry();

	void dismiss();

	void refresh();

	void finish();

	void setHandler(Handler h);
}

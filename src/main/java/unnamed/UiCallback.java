package unnamed;

import android.os.Handler;

/**
 * Lifecycle and URL hooks for background work; setHandler supplies the message target.
 */
public interface UiCallback {

	void start();

	void setUrl(String url);

	void stop();

	void clear();

	void showProgress();

	void refresh();

	void finish();

	void setHandler(Handler h);
}

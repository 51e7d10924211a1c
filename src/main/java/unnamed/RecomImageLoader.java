/*
 * Background task that downloads each list item's pic_path image in turn, using the adapter's
 * loadedItemId cursor, and posts each one to the adapter's handler as message 3999, with the
 * drawable under pic and the item under map_ptr. A failed download sets a flag that rewinds the
 * cursor to 0 once the end is reached. The loop stops when the adapter sets back or the list is
 * used up with no rewind pending.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.taobao.mid.RecomListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class RecomImageLoader implements Runnable{
	final RecomListAdapter adapter;
	private RecomImageLoader(RecomListAdapter adapter){
		this.adapter=adapter;
	}

	public RecomImageLoader(RecomListAdapter adapter, RecomListHandler handler){
		this(adapter);
	}

	@Override
	public void run() {
		// 有图片加载失败时，到列表末尾后从头重新加载
		boolean update=false;

		while(!adapter.back && adapter.data.size() > adapter.loadedItemId) {
			if(adapter.data.size() > adapter.loadedItemId) {
				URL url = null;
				HttpURLConnection con = null;
				InputStream is = null;
				String s = null;
				HashMap<String, String> item = null;
				try {
					synchronized(this) {
						if(adapter.data.size() > adapter.loadedItemId) {
							item = (HashMap<String, String>)adapter.data.get(adapter.loadedItemId++);
							s = item.get("pic_path");
							if(s!=null) {
								// Swaps the 60x60 thumbnail suffix for the 250x250 one, so
								// x_60x60.jpg becomes x_250x250.jpg, while other URLs load as
								// given; a malformed URL throws to the outer catch and counts as a
								// failure.
								url = new URL(s.replace("_60x60.jpg", "_250x250.jpg"));
							}
						}
					}

					if(s==null) {
						try {Thread.sleep(50);} catch(InterruptedException ex) {ex.printStackTrace();}
						// A last item without a picture still rewinds after a failure.
						if(update && adapter.loadedItemId >= adapter.data.size()) {
							adapter.loadedItemId = 0;
							update = false;
						}
						continue;
					}

					con = (HttpURLConnection)url.openConnection();
					con.setDoInput(true);
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					con.connect();

					is = con.getInputStream();

					HashMap map = new HashMap();

					Drawable d = new BitmapDrawable(is);
					map.put("pic", d);
					map.put("map_ptr", item);

					Message msg = new Message();
					msg.obj = map;
					msg.what = 3999;
					adapter.handler.sendMessage(msg);

					try {Thread.sleep(50);} catch(InterruptedException ex) {ex.printStackTrace();}
				} catch(Exception ex) {
					ex.printStackTrace();
					update = true;
				} finally {
					if(con!=null) {
						con.disconnect();
						con = null;
					}

					if(is!=null) {
						try {
							is.close();
						} catch(IOException ex) {
							ex.printStackTrace();
						}
					}
				}

				// At the end of the list, a pass with failures restarts at 0; otherwise the run
				// pauses 500 ms before the loop condition ends it.
				if(adapter.loadedItemId >= adapter.data.size()) {
					if(update) {
						adapter.loadedItemId = 0;
						update = false;
					}
					try {Thread.sleep(500);} catch(InterruptedException ex) {ex.printStackTrace();}
				}
			}
		}
	}
}

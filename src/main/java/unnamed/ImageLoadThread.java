/*
 * Walks the adapter's item list from adapter.loadedItemId and downloads each item's pic_path image
 * in a larger size. Each image goes to adapter.handler as message 3999, paired with the item map
 * it belongs to. When the end of the list is reached after any failure, the index is rewound to 0
 * so the whole list is fetched again. The loop stops when adapter.back is set or when a pass
 * finishes with no failure.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.taobao.mid.RecomNightListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/*
 * 线程
 * 下载图片
 */
public class ImageLoadThread implements Runnable {
    final RecomNightListAdapter adapter;
	private ImageLoadThread(RecomNightListAdapter adapter) { this.adapter = adapter; }

	/**
	 * The second argument is not kept.
	 */
	public ImageLoadThread(RecomNightListAdapter adapter, RecomNightHandler tag) { this(adapter); }
    
    @Override
    public void run() {
    	boolean hasExeption = false;
    	HttpURLConnection conn = null;
    	InputStream stream = null;
		// The rewind below is what keeps this loop running after a failed pass.
		while(!adapter.back && adapter.data.size() > adapter.loadedItemId)
		{
			if (adapter.data.size() > adapter.loadedItemId) {
				try {
					HashMap info = null;
					URL imageURL = null;
					String imageURLstr = null;
					synchronized(this){	
						if(adapter.data.size() > adapter.loadedItemId){						
							// The shared index moves on before the download, so a failed item is
							// only retried after the whole list is rewound.
							info = (HashMap)adapter.data.get(adapter.loadedItemId++);
							imageURLstr = (String)info.get("pic_path");
							if(imageURLstr != null)
							{
								// Asks for the larger image by swapping the _60x60.jpg suffix for
								// _250x250.jpg; URLs without that suffix are fetched unchanged.
								imageURL = new URL(imageURLstr.replace("_60x60.jpg","_250x250.jpg"));
							}
						}
					}	
					if(imageURLstr == null){
			    		try {
							Thread.sleep(50);  //睡眠50毫秒
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// A last item without a picture still rewinds after a failure.
						if(hasExeption && adapter.loadedItemId >= adapter.data.size()){
							hasExeption = false;
							adapter.loadedItemId = 0;
						}
						continue;
					}
					conn = (HttpURLConnection)imageURL.openConnection();
					conn.setDoInput(true);
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.connect();
					stream = conn.getInputStream();
					Drawable dw = new BitmapDrawable(stream);
					HashMap result = new HashMap();
					result.put("pic", dw);
					result.put("map_ptr", info);
					Message ms = new Message();
					ms.obj = result;
					// The message carries the Drawable under "pic" and the source item map under
					// "map_ptr", so the handler can match the image to its row.
					ms.what = 3999;
					adapter.handler.sendMessage(ms);	
		    		try {
						Thread.sleep(50);  //睡眠50毫秒
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					hasExeption = true;
				}
				finally{
					if(conn != null){
						conn.disconnect();
						conn = null;
					}
					if(stream != null){
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// Example: with three items and the second failing, loadedItemId is 3 after the
				// third item and hasExeption is true. It goes back to 0, and after 500 ms all
				// three are fetched again.
				if(adapter.loadedItemId >= adapter.data.size())	{// 重头下载图片
					if(hasExeption){
						hasExeption = false;
						adapter.loadedItemId = 0;
					}
		    		try {
						Thread.sleep(500);  //睡眠500毫秒
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
    }
}

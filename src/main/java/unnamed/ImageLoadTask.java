/*
 * Worker task that loads a popup's images. It fetches a URL list from the popup's loader, reports
 * how many there are, then downloads each image and posts the drawable to the popup's handler.
 * Handler codes are 5 for no list, 2 for an empty list, 3 with the count in arg1, and 1 for each
 * image. Clearing the popup's ready flag stops the downloads.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

class ImageLoadTask implements Runnable {
	final DetailImagePopup container;

	ImageLoadTask(DetailImagePopup owner) {
		this.container = owner;
	}

	public void run() {
		Object obj = this.container.loader.fetch(null);
		// There is one fetch before the loop plus up to three retries 200 ms apart, so at most
		// four attempts.
		int i = 3;
		while ((obj == null) && (i > 0)) {
			obj = this.container.loader.fetch(null);
			
			i--;
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (obj == null) {
			this.container.handler.sendEmptyMessage(5);
			return;
		}
		ArrayList<String> imgUrls = (ArrayList<String>) obj;
		this.container.imageCount = imgUrls.size();
		if (DetailImagePopup.getImageCount(this.container) == 0) {
			this.container.handler.sendEmptyMessage(2);
		} else {
			Message message = new Message();
			message.arg1 = DetailImagePopup.getImageCount(this.container);
			message.what = 3;
			this.container.handler.sendMessage(message);
		}

		// go over the list again as long as any download failed
		boolean downloadFailed;
		do {
			downloadFailed = false;
			for (int j = 0; j < imgUrls.size(); ++j) {
				if (!this.container.ready) {
					break;
				}
				HttpURLConnection connection = null;
				try {
					String imgUrl = imgUrls.get(j);
					if (imgUrl.length() > 0) {
						URL url = new URL(imgUrls.get(j));
						connection = (HttpURLConnection) url
								.openConnection();
						connection.setDoInput(true);
						connection.setConnectTimeout(3000);
						connection.setReadTimeout(3000);
						connection.connect();
						InputStream inputStream = connection
								.getInputStream();
						BitmapDrawable drawable = new BitmapDrawable(inputStream);
						if (drawable != null) {
							// Blanking the entry marks it done, so later passes skip it and retry
							// only the URLs that threw.
							imgUrls.set(j, "");
							Message imageMessage = new Message();
							imageMessage.obj = drawable;
							imageMessage.what = 1;
							this.container.handler.sendMessage(imageMessage);
						}
					}
					Thread.sleep(100L);
				} catch (Exception e) {
					// Any exception, such as a timeout after the 3000 ms limits, keeps the URL in
					// the list and forces another full pass while ready holds.
					downloadFailed = true;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		} while (downloadFailed && this.container.ready);
	}
}

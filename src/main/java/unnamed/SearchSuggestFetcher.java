/*
 * Fetches search suggestions for the adapter's keyword over HTTP on a worker thread and passes the
 * parsed result to the adapter's handler. A SuggestRequest, created at construction from the
 * URL-encoded keyword, builds the request URL and parses the reply. If the enabled flag is cleared
 * before the connect or the read, the fetch is marked aborted, and an aborted run sends nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Message;

import com.taobao.mid.SearchSuggestAdapter;
import com.taobao.mid.TaoApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class SearchSuggestFetcher implements Runnable {
	
	final SearchSuggestAdapter adapter;
	private int attempts;
	private Context context;
	private boolean enabled;
	private boolean aborted;

	private SuggestRequest codec;
	
	public SearchSuggestFetcher(SearchSuggestAdapter adapter, Context context) {
		this.adapter = adapter;
		this.attempts = 0;
		this.enabled = true;
		this.aborted = false;
		this.codec = new SuggestRequest(UrlCoder.encode(this.adapter.keywordStr, "UTF-8"));
		this.context = context;
	}

	/**
	 * Returns the codec's parse of the downloaded body, or null when aborted.
	 */
	public Object fetchSuggestions(byte[] response) {
		long start = System.currentTimeMillis();//start-end为20s即超时等待时长
		String urlStr = codec.buildUrl(TaoApplication.apiBaseUrl);

		DataInputStream in = null;
		InputStream inputStream = null;
		GZIPInputStream gzipInputStream = null;
		ByteArrayOutputStream baos = null;
		HttpURLConnection con = null;
		URL url = null;
		byte bytes[] = null;//返回的json数据
		try {
			url = new URL(urlStr);
			baos = new ByteArrayOutputStream();

			// With no network nothing is read and aborted stays false, so an empty body is parsed
			// and still sent.
			if (DeviceUtils.isNetworkConnected(this.context)) {
				if (this.isEnabled()) {
					con = (HttpURLConnection) url.openConnection();
					con.setRequestProperty("Accept-Encoding", "gzip");
					con.setRequestProperty("User-Agent", "anclient");
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);//设置读取时长
					con.connect();//向http请求json数据
				}
				else {
					this.aborted = true;
				}
	
				// Checked again so that disabling between connect and read still aborts the fetch.
				if (this.isEnabled()) {
					inputStream = con.getInputStream();
	
					// Gzip is requested, but the stream is only unwrapped when the server reports
					// gzip encoding.
					if (con.getContentEncoding() != null && "gzip".compareTo(con.getContentEncoding()) == 0) {
						gzipInputStream = new GZIPInputStream(inputStream);
						in = new DataInputStream(gzipInputStream);
					}
					else {
						in = new DataInputStream(inputStream);
					}
	
					// read the data
					int ch = 0;
					final int max = 2048;
	
					byte b[] = new byte[max];
					while ((ch = in.read(b, 0, max)) != -1) {
						baos.write(b, 0, ch);//写入[0,ch)
						// After 20 seconds the bytes read so far are discarded, so a slow reply
						// gives an empty body.
						if (System.currentTimeMillis() - start > 20000) {
							//如果超过20s
							baos.reset();
							break;
						}
					}
				}
				else {
					this.aborted = true;
				}
			}
		}
		catch (Exception ex) {
			baos.reset();//尝试重置			
			ex.printStackTrace();
		}
		finally {
			try {
				// The buffer is read before the streams close; on the error path it was reset, so
				// the body is empty.
				bytes = baos.toByteArray();
	
				if (in != null) {
					in.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (gzipInputStream != null) {
					gzipInputStream.close();
				}
				if (baos != null) {
					baos.close();
				}
				if (con != null) {
					con.disconnect();
				}
			}
			catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		if (!this.aborted) {
			return this.codec.parse(bytes);
		}
		else {
			return null;
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	@Override
	public void run() {
		Object obj = this.fetchSuggestions(null);
		if (!this.aborted) {
			Message msg = new Message();//新建消息，交由handler处理
			msg.what = 81;
			// The parsed object is cast to JSONObject, so the codec's parse is expected to return
			// one or null.
			msg.obj = (JSONObject) obj;
			this.adapter.handler.sendMessage(msg);//发送json消息
		}
	}

}

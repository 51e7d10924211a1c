/*
 * Makes one HTTP request per fetch call and hands the response bytes to a ResponseParser. fetch
 * builds the URL from that parser, or from a TwcRequest when none is set. It resolves the host on
 * a daemon thread running this object's run method and waits up to ten seconds. It then connects
 * to the numeric address. The volatile host and resolved fields are the only channel between the
 * two threads, so concurrent fetch calls on one instance would share them.
 */
package unnamed;

import android.content.Context;

import com.taobao.mid.TaoApplication;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class HttpFetcher implements Runnable {
	private volatile String host;
	private int port;
	private ResponseParser resolver = null;
	private FetchCallback callback = null;
	private volatile boolean resolved = false;
    private Context context;

    public HttpFetcher(ResponseParser resolver, FetchCallback callback, Context context) {
        this.resolver = resolver;
        this.callback = callback;
        this.context = context;
    }

	public Object fetch(byte[] content) {
		boolean isReadContentFinished = false;
		// Cleared before the lookup thread starts, so a flag left by an earlier fetch cannot be
		// taken as this lookup's result.
		resolved = false;
		long startTime = System.currentTimeMillis();
		// retrieve the appropriate request based on the url provided
		String url;
		if (resolver != null) {
			url = resolver.buildUrl(TaoApplication.apiBaseUrl);
		} else {
			url = new TwcRequest().buildUrl(TaoApplication.apiBaseUrl);
		}
		byte[] result = null;
		GZIPInputStream gzipStream = null;
		DataInputStream dataInputStream = null;
		InputStream inputStream = null;
		ByteArrayOutputStream responseCache = null;
		HttpURLConnection connection = null;
		try {
			URL restUrl = null;

			restUrl = new URL(url);
			responseCache = new ByteArrayOutputStream();

			// target host and port; the host name is kept for the request header
			String originalHost = host = restUrl.getHost();
			port = restUrl.getPort();
			if (port < 0) {
				port = restUrl.getDefaultPort();
			}

			// resolve dns with 10 sec. timeout
			Thread guardThread = new Thread(this);
			guardThread.setDaemon(true);
			guardThread.start();
			boolean hostResolved = false;
			// 100 polls of 100 ms each; once run sets resolved, host holds the numeric address and
			// the URL is rebuilt with it, keeping protocol, port and file.
			for (int i = 0; i < 100; i++) {
				if (resolved) {
					restUrl = new URL(restUrl.getProtocol(), host, port, restUrl.getFile());
					hostResolved = true;
					break;
				}
				Thread.sleep(100);
			}
			// stop the lookup thread when it timed out and many threads are alive
			if (!hostResolved && Thread.activeCount() > 50) {
				guardThread.stop();
			}

			// No request is made when the device is offline or the lookup did not finish in time;
			// the result is then an empty array.
			if (DeviceUtils.isNetworkConnected(context) && hostResolved) {
				connection = (HttpURLConnection) restUrl.openConnection();
				inputStream = null;
				gzipStream = null;
				dataInputStream = null;
				connection.setRequestProperty("Accept-Encoding", "gzip");
				connection.setRequestProperty("host", originalHost);
				connection.setRequestProperty("User-Agent", "anclient");
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				// A non-null body makes this a POST that writes the body; null leaves the default
				// GET and only connects.
				if (content != null) {
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					OutputStream os = connection.getOutputStream();
					os.write(content);
					os.flush();
					os.close();
				} else {
					connection.connect();
				}

				// get response
				inputStream = connection.getInputStream();
				// Only an exact "gzip" Content-Encoding is unwrapped; any other value is read as
				// raw bytes.
				if (connection.getContentEncoding() != null && "gzip".compareTo(connection.getContentEncoding()) == 0) {
                    gzipStream = new GZIPInputStream(inputStream);
					dataInputStream = new DataInputStream(gzipStream);
				} else {
                    dataInputStream = new DataInputStream(inputStream);
				}

				byte[] buffer = new byte[2048];
				int readCount;
				// The 20-second budget counts from the start of fetch and is checked after each
				// read of up to 2048 bytes; e.g. if the lookup took 3 s, reading gets roughly 17
				// s.
				do {
					readCount = dataInputStream.read(buffer, 0, buffer.length);
					if (readCount == -1) {
						isReadContentFinished = true;
						break;
					}
					responseCache.write(buffer, 0, readCount);
				} while (System.currentTimeMillis() - startTime <= 20000L);
				// a response still incomplete after 20 seconds is dropped
				if (!isReadContentFinished) {
					responseCache.reset();
				}
			}
		} catch (Exception ex) {
			// A failure while connecting or reading discards the bytes already read, so the parser
			// gets an empty array rather than a partial body.
			responseCache.reset();
		} finally {
			try {
				// The result is taken before the streams close, and errors while closing are
				// swallowed without changing it.
				result = responseCache.toByteArray();
				if (dataInputStream != null) {
					dataInputStream.close();
				}
				if (inputStream != null) {
					inputStream.close();
				}
                if (gzipStream != null) {
					gzipStream.close();
				}
				if (responseCache != null) {
					responseCache.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {
			}
		}

		// Without a parser the bytes are dropped and null is returned; with one, its parse result
		// is the return value.
		if (resolver != null) {
			return resolver.parse(result);
		}
		return null;
	}

	public void setResolver(ResponseParser resolver) {
		this.resolver = resolver;
	}

	@Override
	public void run() {
		try {
			InetSocketAddress addr = new InetSocketAddress(host, port);
			InetAddress address = addr.getAddress();
			if (address != null) {
				host = address.getHostAddress();
				resolved = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

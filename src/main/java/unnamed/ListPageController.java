/*
 * Loads a list page by page across two threads. The constructor wires an adapter-backed
 * PagedDataSource, a ResponseParser that also serves as PagingState and ObjectCodec, an
 * HttpFetcher and a CacheAccessor. It then starts a daemon worker thread with its own Looper.
 * refresh and loadNextPage send requests to the worker's SearchHandler. requestPage tries the
 * cache and then the network, and posts its results to innerHandler on the constructing thread.
 * handleMessage drops replies whose arg1 token differs from requestToken, which reset increments.
 * shutdown quits the worker loop and destroys the data source.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListAdapter;

import com.taobao.mid.SearchListActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 列表页的分页技术实现
 */
public class ListPageController implements Handler.Callback, FetchCallback, Runnable {
	/** 上下文 **/
	private Context context;
	/** 回调函数 **/
	private Handler callbackHandler;

	/** true-请求方式为1，false-请求方式为0 */
	private boolean ascending = true;

	/**
	 * This object is also what getAdapter returns, so the factory's result must implement
	 * ListAdapter as well.
	 */
	private PagedDataSource listProvider;
	/** 解析器 */
	private ResponseParser dataSource;
	/** 下载器 */
	private HttpFetcher responseLoader;
	/** 缓存管理器 */
	private CacheAccessor cacheAccessor;
	/** 内部处理的Handler，接收工作线程的结果 */
	private Handler innerHandler;
	/** 列表控制页面指针 */
	PagingState listStore;
	/**
	 * 当前页中内容是否已经加载完毕
	 */
	private boolean pageReady = false;
	/** 总列表是否已经加载到最后一页 */
	private boolean endReached = false;
	/** 工作线程的Handler尚未创建时，记录待发的首次请求 */
	private boolean pendingStart = false;
	/** 工作线程的Looper */
	Looper looper = null;
	/** 分页下载的线程 */
	private Thread workerThread = null;
	/** 工作线程是否继续运行着 */
	boolean running = true;
	/** UI线程的Adapter */
	private ListAdapter adapter;
	/** 无用的缓存 */
	private Map unusedCache = new HashMap();

	/** 工作线程的Handler */
	private Handler workerHandler;

	/**
	 * True from reset until a reply carrying the current token arrives.
	 */
	boolean loading = false;

	/** 页面大小 */
	private int pageSize = SearchListActivity.STARTDOWNLOADSTEP;

	/** 页面指针 */
	private int pageIndex = 1;

	/** 当前请求的token */
	private int requestToken;

	/**
	 * 构造函数，创建适配器、解析器并启动分页下载线程
	 */
	public ListPageController(int type, Context context, Handler callbackHandler,
			boolean ascending) {
		this.context = context;
		this.ascending = ascending;
		requestToken = 0;
		// The no-argument Looper of this thread is used, so replies from the worker arrive on the
		// constructing thread, which must already have a Looper or this throws.
		innerHandler = new Handler(this);
		listProvider = AdapterFactory.createAdapter(type, context, innerHandler);
		adapter = (ListAdapter) listProvider;
		dataSource = TaskFactory
				.create(type, context);
		// The parser object is cast here to PagingState and below to ObjectCodec, so TaskFactory
		// must return a type implementing both.
		listStore = (PagingState) dataSource;
		responseLoader = new HttpFetcher(dataSource, this,context);
		cacheAccessor = new CacheAccessor((ObjectCodec) dataSource, context);
		this.callbackHandler = callbackHandler;
		workerThread = new Thread(this);
		// As a daemon, the worker does not keep the process alive on its own.
		workerThread.setDaemon(true);
		workerThread.start();
	}

	/**
	 * 在工作线程中执行的分页加载：先读本地缓存，未命中再下载
	 */
	final void requestPage(int requestToken) {
		Message message = new Message();
		// A null result counts as a cache miss, and only then is the network tried.
		Object vector = cacheAccessor.load();
		// 本地缓存未命中时下载
		if (vector == null) {
			vector = responseLoader.fetch(null);
			if (vector != null) {
				cacheAccessor.transform(vector);
			}
		}
		// Both outgoing messages carry the token the request was made with, which lets
		// handleMessage discard them after a reset.
		message.arg1 = requestToken;
		if (vector != null) {
			Message sendMessage = new Message();
			sendMessage.obj = vector;
			sendMessage.what = 1;
			sendMessage.arg1 = requestToken;
			innerHandler.sendMessage(sendMessage);
			// The data message (what 1) is queued before this completion message (what 4) on the
			// same handler, so items are added and paging advances before the completion check
			// runs. With token 3 and a hit, the order is (1, 3, vector) then (4, 3). A miss sends
			// only (-2, 3).
			message.what = 4;
		} else {
			message.what = -2;
		}
		innerHandler.sendMessage(message);
	}

	final void onPageSwitched(int requestToken) {
	}

	public int getListCount() {
		return listProvider.getListCount();
	}

	/**
	 * 获取指定map结构在Adapter中的位置
	 */
	public int getIndexOf(Map map) {
		return listProvider.getIndex(map);
	}

	public Object getItem(int position) {
		return listProvider.getItem(position);
	}

	public Object dispatch(int type, Object param1, Object param2) {
		return listProvider.dispatch(type, param1, param2);
	}

	public int getTotalCount() {
		return listStore.getTotal();
	}

	public void setPageSize(int size) {
		listStore.setMode(size);
	}

	/**
	 * 设置过滤参数
	 */
	public void setFilter(Map params) {
		listStore.setParams(params);
	}

	/**
	 * 获取当前分页数据的索引block
	 */
	public int getCurrentIndex() {
		return listStore.getPage();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * 结束现在的工作线程
	 */
	public void shutdown() {
		// Shares the lock with run(): if run() has not stored its looper yet, it sees the flag and
		// does not start the loop.
		synchronized (this) {
			running = false;
			if (looper != null) {
				looper.quit();
			}
		}
		// The data source is destroyed outside the lock, after the worker loop has been told to
		// quit.
		listProvider.destory();
	}

	/**
	 * 刷新列表数据；工作线程尚未就绪时延后发送
	 */
	public void refresh() {
		synchronized (this) {
			// workerHandler stays null until run creates it on the worker thread. Until then the
			// request is recorded as pendingStart, and run sends it once.
			if (workerHandler != null) {
				// what is 1 when ascending and 0 otherwise, arg1 is the current token and arg2 is
				// pageSize. For example, token 2 with ascending true sends (1, 2, pageSize).
				if (ascending) {
					// 如果是升序的本质就是所有的请求都是1
					Message message = new Message();
					message.what = 1;
					message.arg1 = requestToken;
					message.arg2 = pageSize;
					workerHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 0;
					message.arg1 = requestToken;
					message.arg2 = pageSize;
					workerHandler.sendMessage(message);
				}
			} else {
				pendingStart = true;
			}
		}
	}

	/**
	 * 加载下一页；仅在上一页已加载完毕且未到最后一页时发送请求
	 */
	public void loadNextPage() {
		// pageReady is false until the first page reply (4 or -2) arrives, so calls made before
		// that, or after the last page, do nothing.
		if (endReached || !pageReady) {
			return;
		}
		// Clearing the flag before sending means a second call gets no duplicate request until
		// this page's reply sets it again.
		pageReady = false;
		if (ascending) {
			Message message = new Message();
			message.what = 1;
			message.arg1 = requestToken;
			// This call puts pageIndex in arg2, which starts at 1 and is not changed here, where
			// refresh puts pageSize in the same slot.
			message.arg2 = pageIndex;
			workerHandler.sendMessage(message);
		} else {
			Message message = new Message();
			message.what = 0;
			message.arg1 = requestToken;
			message.arg2 = pageIndex;
			workerHandler.sendMessage(message);
		}
		// The provider is advanced right away, not when the reply arrives.
		listProvider.nextPage();
	}

	public void reset() {
		// 令之前发出的请求结果作废
		requestToken++;
		loading = true;
		pageReady = false;
		// After this, endReached and pageReady are reset, so only refresh can start the next load.
		listProvider.clear();
		endReached = false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			/**
			 * 如果requestToken不一致，表示有手动的切换，结果集就被废弃了
			 */
			if (msg.arg1 == requestToken) {
				loading = false;
				if (msg.obj != null) {
					// msg.obj must be a Vector, and each accepted page advances the paging state
					// once.
					listProvider.addItems((Vector) msg.obj);
					listStore.nextPage();
				}
			}
		} else if (msg.what == 4) {
			if (msg.arg1 == requestToken) {
				// 如果已经加载完毕，并且数据有效的情况下，则设置状态
				loading = false;
				pageReady = true;
				listProvider.pageFinsh();
				// Because message 4 follows message 1 in the queue, isFinished already sees the
				// state advanced by this page.
				if (listStore.isFinished()) {
					listProvider.loadFinsh();
					endReached = true;
				}
			}
		} else if (msg.what == -2) {
			if (msg.arg1 == requestToken) {
				loading = false;
				// A failure sets pageReady so loadNextPage can retry, and it leaves endReached as
				// it was.
				pageReady = true;
				// 下载失败
				Message sendMessage = new Message();
				// A copy is sent because msg belongs to the current dispatch and cannot be queued
				// again while it is in use.
				sendMessage.copyFrom(msg);
				callbackHandler.sendMessage(sendMessage);
			}
		} else {
			// Any other code is forwarded to the caller without a token check.
			Message sendMessage = new Message();
			sendMessage.copyFrom(msg);
			callbackHandler.sendMessage(sendMessage);
		}
		return true;
	}

	public boolean isEndReached() {
		return endReached;
	}

	/**
	 * 工作线程：创建Handler，补发延后的请求并进入消息循环
	 */
	@Override
	public void run() {
		// prepare must come before any Handler is created on this thread, and SearchHandler below
		// relies on it.
		Looper.prepare();
		looper = Looper.myLooper();
		// The lock pairs with refresh and shutdown. Either refresh sees workerHandler and sends
		// directly, or it sets pendingStart and the request is sent here, so the first request is
		// not lost.
		synchronized (this) {
			if (!running) {
				return;
			}
			workerHandler = new SearchHandler(this);
			if (pendingStart) {
				if (ascending) {
					// 如果是升序的本质就是所有的请求都是1
					Message message = new Message();
					message.what = 1;
					message.arg1 = requestToken;
					message.arg2 = pageSize;
					workerHandler.sendMessage(message);
				} else {
					Message message = new Message();
					message.what = 0;
					message.arg1 = requestToken;
					message.arg2 = pageSize;
					workerHandler.sendMessage(message);
				}
				pendingStart = false;
			}
		}
		// This blocks until shutdown calls looper.quit.
		Looper.loop();
	}
}

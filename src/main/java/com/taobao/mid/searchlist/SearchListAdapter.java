/*
 * Backs a paged list of search results whose items are HashMaps in one shared list, and feeds the
 * same maps to a second SimpleAdapter that shows them as a grid. Two threads run run() to fetch
 * each item's picture, two more run DownloadRunnable objects built on the adapter, and
 * startDownload is the postage loop. Results come back as Handler messages 102 (picture) and 103
 * (postage) and are written into the item maps on the Handler's thread. dispatch keeps the list
 * near two pages, handing removed pages and page requests to CacheStoreTask threads and a store
 * that is chosen once at construction. The cursors loadedItemId and loadedPayId, guarded by the
 * adapter's monitor, record how far the download loops have got, and every list change goes
 * through PendingNotifyDataSetChanged.
 */
package com.taobao.mid.searchlist;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.taobao.mid.R;
import com.taobao.mid.SearchListActivity;
import com.taobao.mid.TaoApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.DeviceUtils;
import unnamed.CacheStoreTask;
import unnamed.DownloadRunnable;
import unnamed.FileCacheLoader;
import unnamed.HttpFetcher;
import unnamed.ImageInsertTask;
import unnamed.LogUtil;
import unnamed.PagedDataSource;
import unnamed.PostageParser;
import unnamed.PostageResult;
import unnamed.SearchCache;
import unnamed.SearchCacheDao;
import unnamed.SearchListViewBinder;
import unnamed.SearchListViewHolder;

/**
 * Acts as the main list's row adapter, the Handler.Callback for its own handler, the picture
 * download loop and a PagedDataSource; one instance is shared by all the worker threads it starts.
 */
public class SearchListAdapter extends SimpleAdapter implements Handler.Callback, Runnable, PagedDataSource {

    /**
     * Shared by every adapter instance and filled lazily by rateToBitmap, so each rate drawable is
     * loaded from resources once per process; slots 0 to 19 hold levels 1 to 20 and slot 20 holds
     * level 0.
     */
    public static Drawable rateDarwable[] = new Drawable[21];
    /**
     * Keys into item maps and result maps; MAP_PTR names the payload entry that points back at the
     * item map to update, and DATA0 and DATA1 are the two entries handleMessage unpacks into
     * dispatch's arguments.
     */
    public static final String TYPE = "type";
    public static final String PAINT_STR = "view_str";
    public static final String MAP_PTR = "map_ptr";
    public static final String DATA0 = "data0";
    public static final String DATA1 = "data1";
    private LayoutInflater mInflater;
    /**
     * The same ArrayList passed to the superclass; every entry is a HashMap, and its index is what
     * the download cursors count.
     */
    private ArrayList data;
    private Context context;



    /**
     * Holds the same map objects as data, so a picture or postage written into a map shows up in
     * both views once each adapter refreshes.
     */
    private List gridViewDataArrayList = new ArrayList();
    private SimpleAdapter gridAdapter ;
    /**
     * Bound to the Looper of the thread that constructs the adapter, so handleMessage, insertimage
     * and every write of a download result into an item map run on that thread.
     */
    public final Handler handler;
    /**
     * Holder of the row last bound; only getView reads or writes it.
     */
    private SearchListViewHolder holder;
    private Thread imgDLThread;
    private Thread postAgeDLThread;
    private Drawable mall = null;
    /**
     * Set by destory; the download loops wait for new items until it is true, then stop once their
     * cursor has reached the end of data.
     */
    private boolean finsh = false;
    /**
     * Index in data of the next item whose picture run() will fetch; the two picture threads take
     * indexes under the adapter's lock with a post-increment, so each index goes to one thread.
     */
    private int loadedItemId = 0;
    /**
     * The matching cursor for the postage loop in startDownload, taken under the same lock.
     */
    private int loadedPayId = 0;
    private Handler parentHandler;
    /**
     * Created empty in the constructor and emptied by clear.
     */
    public HashMap storedPage;

    /**
     * Wraps the rate drawable in a baseline-aligned span sized to its intrinsic bounds; the level
     * must be one that rateToBitmap maps to a drawable, 0 or more, because setBounds is called on
     * the result.
     */
    public static ImageSpan getSpan(int i){
        Drawable drawable = rateToBitmap(i, TaoApplication.context);
        drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
    }
   /**
    * Maps a rate level to a cached drawable: levels 1 to 5 use the red set, 6 to 10 blue, 11 to 15
    * cap, 16 to 19 crown 1 to 4, 20 or more crown 5, and 0 its own drawable. For example 7 gives
    * slot 6 (s_blue_2) and 35 gives slot 19 (s_crown_5). The first request for a level loads it
    * through the given context; later ones reuse the static slot.
    */
   public static Drawable rateToBitmap(int i, Context context)
    {
        android.graphics.drawable.Drawable d = null;

        if (i == 1)
        {
                if (rateDarwable[0] == null)
                {
                    rateDarwable[0] = context.getResources().getDrawable(R.drawable.s_red_1);
                }

                d = rateDarwable[0];

        }
        else
        {
                if (i == 2)
                {
                    if (rateDarwable[1] == null)
                    {
                        rateDarwable[1] = context.getResources().getDrawable(R.drawable.s_red_2);
                    }

                    d = rateDarwable[1];
                }
                else
                {
                    if (i == 3)
                    {
                        if (rateDarwable[2] == null)
                        {
                            rateDarwable[2] = context.getResources().getDrawable(R.drawable.s_red_3);
                        }

                        d = rateDarwable[2];
                    }
                    else
                    {
                        if (i == 4)
                        {
                            if (rateDarwable[3] == null)
                            {
                                rateDarwable[3] = context.getResources().getDrawable(R.drawable.s_red_4);
                            }

                            d = rateDarwable[3];
                        }
                        else
                        {
                            if (i == 5)
                            {
                                if (rateDarwable[4] == null)
                                {
                                    rateDarwable[4] = context.getResources().getDrawable(R.drawable.s_red_5);
                                }

                                d = rateDarwable[4];
                            }
                            else
                            {
                                if (i == 6)
                                {
                                    if (rateDarwable[5] == null)
                                    {
                                        rateDarwable[5] = context.getResources().getDrawable(R.drawable.s_blue_1);
                                    }

                                    d = rateDarwable[5];
                                }
                                else
                                {
                                    if (i == 7)
                                    {
                                        if (rateDarwable[6] == null)
                                        {
                                            rateDarwable[6] = context.getResources().getDrawable(R.drawable.s_blue_2);
                                        }

                                        d = rateDarwable[6];
                                    }
                                    else
                                    {
                                        if (i == 8)
                                        {
                                            if (rateDarwable[7] == null)
                                            {
                                                rateDarwable[7] = context.getResources().getDrawable(R.drawable.s_blue_3);
                                            }

                                            d = rateDarwable[7];
                                        }
                                        else
                                        {
                                            if (i == 9)
                                            {
                                                if (rateDarwable[8] == null)
                                                {
                                                    rateDarwable[8] = context.getResources().getDrawable(R.drawable.s_blue_4);
                                                }

                                                d = rateDarwable[8];
                                            }
                                            else
                                            {
                                                if (i == 10)
                                                {
                                                    if (rateDarwable[9] == null)
                                                    {
                                                        rateDarwable[9] = context.getResources().getDrawable(R.drawable.s_blue_5);
                                                    }

                                                    d = rateDarwable[9];
                                                }
                                                else
                                                {
                                                    if (i == 11)
                                                    {
                                                        if (rateDarwable[10] == null)
                                                        {
                                                            rateDarwable[10] = context.getResources().getDrawable(R.drawable.s_cap_1);
                                                        }

                                                        d = rateDarwable[10];
                                                    }
                                                    else
                                                    {
                                                        if (i == 12)
                                                        {
                                                            if (rateDarwable[11] == null)
                                                            {
                                                                rateDarwable[11] = context.getResources().getDrawable(R.drawable.s_cap_2);
                                                            }

                                                            d = rateDarwable[11];
                                                        }
                                                        else
                                                        {
                                                            if (i == 13)
                                                            {
                                                                if (rateDarwable[12] == null)
                                                                {
                                                                    rateDarwable[12] = context.getResources().getDrawable(R.drawable.s_cap_3);
                                                                }

                                                                d = rateDarwable[12];
                                                            }
                                                            else
                                                            {
                                                                if (i == 14)
                                                                {
                                                                    if (rateDarwable[13] == null)
                                                                    {
                                                                        rateDarwable[13] = context.getResources().getDrawable(R.drawable.s_cap_4);
                                                                    }

                                                                    d = rateDarwable[13];
                                                                }
                                                                else
                                                                {
                                                                    if (i == 15)
                                                                    {
                                                                        if (rateDarwable[14] == null)
                                                                        {
                                                                            rateDarwable[14] = context.getResources().getDrawable(R.drawable.s_cap_5);
                                                                        }

                                                                        d = rateDarwable[14];
                                                                    }
                                                                    else
                                                                    {
                                                                        if (i == 16)
                                                                        {
                                                                            if (rateDarwable[15] == null)
                                                                            {
                                                                                rateDarwable[15] = context.getResources().getDrawable(R.drawable.s_crown_1);
                                                                            }

                                                                            d = rateDarwable[15];
                                                                        }
                                                                        else
                                                                        {
                                                                            if (i == 17)
                                                                            {
                                                                                if (rateDarwable[16] == null)
                                                                                {
                                                                                    rateDarwable[16] = context.getResources().getDrawable(R.drawable.s_crown_2);
                                                                                }

                                                                                d = rateDarwable[16];
                                                                            }
                                                                            else
                                                                            {
                                                                                if (i == 18)
                                                                                {
                                                                                    if (rateDarwable[17] == null)
                                                                                    {
                                                                                        rateDarwable[17] = context.getResources().getDrawable(R.drawable.s_crown_3);
                                                                                    }

                                                                                    d = rateDarwable[17];
                                                                                }
                                                                                else
                                                                                {
                                                                                    if (i == 19)
                                                                                    {
                                                                                        if (rateDarwable[18] == null)
                                                                                        {
                                                                                            rateDarwable[18] = context.getResources().getDrawable(R.drawable.s_crown_4);
                                                                                        }

                                                                                        d = rateDarwable[18];
                                                                                    }
                                                                                    else
                                                                                    {
                                                                                        // Every level from 20 upward shares slot 19.
                                                                                        if (i >= 20)
                                                                                        {
                                                                                            if (rateDarwable[19] == null)
                                                                                            {
                                                                                                rateDarwable[19] = context.getResources().getDrawable(R.drawable.s_crown_5);
                                                                                            }

                                                                                            d = rateDarwable[19];
                                                                                        }
                                                                                        else
                                                                                        {
                                                                                            // Reached only for levels below 1; a negative level
                                                                                            // matches nothing here and null is returned.
                                                                                            if (i == 0)
                                                                                            {
                                                                                                if (rateDarwable[20] == null)
                                                                                                {
                                                                                                    rateDarwable[20] = context.getResources().getDrawable(R.drawable.r);
                                                                                                }

                                                                                                d = rateDarwable[20];
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


        return d;
    }

    /**
     * Refreshes now when show is true or TaoApplication.allownotifychange permits it; otherwise it
     * posts one message 3854 and raises dataSetChangedOnPending, so repeated calls while refreshes
     * are blocked queue a single retry. Every call in this class passes true, so inside the class
     * the refresh is always immediate.
     */
    public void PendingNotifyDataSetChanged(boolean show){
        if(show){
            this.notifyDataSetChanged();
        }  else if (TaoApplication.allownotifychange){
            this.notifyDataSetChanged();
        }else{
            if (!dataSetChangedOnPending){
                Message msg = new Message();
                msg.what = 3854;
                handler.sendMessage(msg);
                dataSetChangedOnPending = true;
            }
        }
    }

    /**
     * True while a deferred refresh message is queued; handleMessage clears it once the refresh
     * has run.
     */
    private boolean dataSetChangedOnPending = false;
    private Map updateMap = null;
    /**
     * Builds both adapters, selects the page store and clears it, so cached pages from an earlier
     * adapter are dropped, then starts the worker threads, which begin reading data and the
     * cursors at once.
     */
    public SearchListAdapter(Context context, ArrayList data,
                             Handler parentHandler) {
        super(context, data, R.layout.search_item, new String[]{"pic","userType",
                "title", PAINT_STR, "location"}, new int[]{
                R.id.goodsimage,R.id.usertype, R.id.title, R.id.postage,
                R.id.area });
        // The grid adapter reads gridViewDataArrayList directly, so changes to that list appear
        // only after gridAdapter.notifyDataSetChanged().
        this.gridAdapter = new SimpleAdapter(context, gridViewDataArrayList, R.layout.detail_slider_view, new String[]{"pic", "pressed_index_id"}, new int[]{R.id.slider_img, R.id.slider_view_layout});
        this.gridAdapter.setViewBinder(new SearchListViewBinder(this));

        mInflater = LayoutInflater.from(context);
        storedPage = new HashMap();
        // SearchCache is used only when an SD card is mounted with more than 50 MiB (52,428,800
        // bytes) free; with 30 MiB free, no card, or isnativeandroid set, SearchCacheDao is used.
        // Only the chosen one of sechCache and sechCacheSP becomes non-null, and later code tests
        // useSqlite to pick it.
        if(DeviceUtils.isSdCardMounted()){
	        long sdAvail = DeviceUtils.getAvailableSdCardBytes();
	        if(sdAvail >50*1024*1024){
	        	useSqlite = false;
	        }else{
	        	useSqlite = true;
	        }
        }else{
        	useSqlite = true;
        }
        
        if(TaoApplication.isnativeandroid){
        	useSqlite = true;
        }
        if(useSqlite){
        	sechCache = new SearchCacheDao(context);
        	sechCache.clearAll();
        }else{
	        sechCacheSP = SearchCache.getInstance(context);
	        sechCacheSP.clearAll();
        }
        this.parentHandler = parentHandler;
        this.data = data;
        this.context = context;
        handler = new Handler(this);
        // Two threads run this object's run() and share loadedItemId, so two pictures can download
        // at once; as daemons they don't keep the process alive, and imgDLThread ends up referring
        // only to the second.
        imgDLThread = new Thread(this);
        imgDLThread.setDaemon(true);
        imgDLThread.start();
        imgDLThread = new Thread(this);
        imgDLThread.setDaemon(true);
        imgDLThread.start();
        mall = context.getResources().getDrawable(R.drawable.mall);
        // Two more daemon threads run DownloadRunnable objects built with this adapter;
        // postAgeDLThread likewise keeps only the second.
        postAgeDLThread = new Thread(new DownloadRunnable(this, null));
        postAgeDLThread.setDaemon(true);
        postAgeDLThread.start();
        postAgeDLThread = new Thread(new DownloadRunnable(this, null));
        postAgeDLThread.setDaemon(true);
        postAgeDLThread.start();
        
        cachedata = new ArrayList();
        
        // insert_image_runnable is what startinserttimer posts to the handler.
        insert_image_runnable = new ImageInsertTask(this);
        filecachedata = new ArrayList();
    }

    /**
     * Does nothing; the level, view and param are ignored.
     */
    public void notifyTip(int level, ListView scrollview, Object param) {

    }

    /**
     * Appends each element, which must be a HashMap, to the end of data and refreshes only when at
     * least one was added; the cursors are left alone, so the download loops reach the new items
     * on their next turn.
     */
    @Override
    public void addItems(Vector items) {
        for (int i = 0; i < items.size(); i++) {
            HashMap data_ = (HashMap) items.get(i);
            data.add(data_);
        }
        if(items.size() > 0){
	        this.PendingNotifyDataSetChanged(true);
        }
    }

    /**
     * Lets the loops stop waiting for new items, but because both cursors go back to 0, a
     * non-empty list is walked once more before the threads end; mall becomes null, so rows bound
     * later show no badge.
     */
    @Override
    public void destory() {
        finsh = true;
        loadedItemId = 0;
        loadedPayId = 0;
        mall = null;
    }

    /**
     * Empties every list and resets both cursors under the adapter's lock, the same lock the
     * workers take an index under, then clears the page store outside the lock.
     */
    @Override
    public void clear() {
        synchronized(this){

	        loadedItemId = 0;
	        loadedPayId = 0;
	        // Pending picture results are cleared and dropped and the insert timer is cancelled,
	        // so results queued for the old items are not applied to the new ones.
	        for(int i=0;i<cachedata.size();i++){
	        	((HashMap)cachedata.get(i)).clear();
	        }
	        cachedata.clear();
	        stopinserttimer();
	        // filecachethreadout is true only while filecachedata is being emptied under that
	        // list's own monitor.
	        filecachethreadout = true;
	        synchronized(filecachedata){
	        	filecachedata.clear();
	      	}
	        filecachethreadout = false;
	        storedPage.clear();
	
	        data.clear();
	        this.PendingNotifyDataSetChanged(true);
        }
        if(useSqlite){
        	sechCache.clearAll();
        }else{
        	sechCacheSP.clearAll();
        }
    }
    /**
     * Picture results waiting for insertimage, oldest first; each is a HashMap holding pic,
     * pic_byte_Array and map_ptr.
     */
    public ArrayList cachedata = null;
    public SearchCacheDao sechCache = null;
    public SearchCache sechCacheSP = null;

    /**
     * Chosen once in the constructor; true means sechCache is the store and filecachedata is never
     * filled.
     */
    public boolean useSqlite = false;
    /**
     * Runs one paging or grid command under the adapter's lock. For ADD_LAST and ADD_PRE a null
     * param2 means the page is still to be fetched: the list may be trimmed and a CacheStoreTask
     * thread is started with the same arguments. A non-null param2 is the fetched page, a List of
     * HashMaps, and is merged into data. handleMessage passes messages 1, 2 and 3 here with DATA0
     * and DATA1 as the params. The result is null except for the two grid lookups.
     */
    @Override
    public Object dispatch(int type, Object param1, Object param2) {
        Object r = null;
        ArrayList dlist = data;
        synchronized(this){
	        if (type == SearchListActivity.ADD_LAST){//next page
	            if (param2 == null){
	                // With PAGESIZE 20 and 40 or more items, the 20 oldest are removed from the
	                // front before the next page is requested; unlike REMOVE_PRE and ADD_PRE, the
	                // removed items are not handed to a store here.
	                if (dlist.size() >= SearchListActivity.PAGESIZE*2){
	                    for (int i = 0; i < SearchListActivity.PAGESIZE; i++){
	                        dlist.remove(0);
	                    }
	
	                    this.PendingNotifyDataSetChanged(true);
	                }
	                Thread t1 = new Thread(new CacheStoreTask(this, type, param1, param2));
	                t1.setDaemon(true);
	                t1.start();
	            }else{
	                List pagedata = (List)param2;
	                // An empty page ends the command after telling the parent NF_PAGEFINSH; data
	                // and the cursors are left unchanged.
	                if (pagedata.size() == 0){
	                	LogUtil.log(0,"get db data last null");
	                    Message msg0 = new Message();
	                    msg0.what = SearchListActivity.NF_PAGEFINSH;
	                    parentHandler.sendMessage(msg0);
	                    return r;
	                }
	                int t_page_data = pagedata.size();
	                for (int i = 0; i < t_page_data; i++){
	                    HashMap item = (HashMap)pagedata.get(i);
	                    dlist.add(item);
	                    // When SearchCache is the store, each new item is also queued in
	                    // filecachedata unless already there, and a FileCacheLoader thread starts
	                    // if that queue is non-empty.
	                    if(!useSqlite){
	                    	if(!filecachedata.contains(item)){
	                    		filecachedata.add(item);
	                    	}
	                    }
	                }
	                Message msg = new Message();
	                msg.what = SearchListActivity.NF_PAGEFINSH;
	                parentHandler.sendMessage(msg);
	                if(!useSqlite){
		                if(filecachedata.size()>0){
		                	Thread t1 = new Thread(new FileCacheLoader(this, type));
			                t1.setDaemon(true);
			                t1.start();
		                }
			        }
	                // Both cursors drop by the page size, clamped at 0, so the loops revisit
	                // earlier positions: a cursor at 30 after a 20-item page goes to 10, one at 15
	                // goes to 0. Items already done are passed over after a short pause.
	                loadedItemId -=t_page_data;
	                if (loadedItemId < 0){
	                    loadedItemId = 0;
	                }
	                loadedPayId -=t_page_data;
	                if (loadedPayId < 0){
	                    loadedPayId = 0;
	                }
	                this.PendingNotifyDataSetChanged(true);
	            }
	        }
	        else if (type == SearchListActivity.ADD_PRE){//prev page
	            if (param2 == null){
	                // When the list holds two pages, the newest PAGESIZE items are cut from the
	                // end and saved in list order as page param1 + 2 before the earlier page is
	                // requested. With PAGESIZE 20, 45 items and param1 3, items 25 to 44 are
	                // stored as page 5.
	                if (dlist.size() >= SearchListActivity.PAGESIZE*2){

	                    ArrayList seq_cache = new ArrayList();
	                    for (int i = 0; i < SearchListActivity.PAGESIZE; i++){
	                        seq_cache.add(0, dlist.get(dlist.size()-1));
	                        dlist.remove(dlist.size()-1);
	                    }

	                    this.PendingNotifyDataSetChanged(true);
	                    Integer save_page = new Integer(2+((Integer)param1).intValue());
	                    Thread t1 = new Thread(new CacheStoreTask(this, SearchListActivity.STORE_DATA, save_page, seq_cache));
	                    t1.setDaemon(true);
	                    t1.start();
	                }
	                Thread t1 = new Thread(new CacheStoreTask(this, type, param1, param2));
	                t1.setDaemon(true);
	                t1.start();

	            }
	            else{
	                List pagedata = (List)param2;
	                if (pagedata.size() == 0){
	                	LogUtil.log(0,"get db data pre null1");
	                    Message msg0 = new Message();
	                    msg0.what = SearchListActivity.NF_PAGEFINSH;
	                    parentHandler.sendMessage(msg0);
	                    return r;
	                }
	                // Items go in at positions 0, 1, 2 and so on, so the page keeps its order
	                // ahead of the existing items: page [a, b] before [x, y] gives [a, b, x, y].
	                int t_page_data = pagedata.size();
	                ArrayList filecache = new ArrayList();
	                for (int i = 0; i < t_page_data; i++){
	                    HashMap item = (HashMap)pagedata.get(i);
	                    dlist.add(i, item);
	                    if(!useSqlite){
		                    if(!filecachedata.contains(item)){
	                    		filecachedata.add(item);
	                    	}
	                    }
	                }
	                if(!useSqlite){
	                	if(filecachedata.size()>0){
		                	Thread t1 = new Thread(new FileCacheLoader(this, type));
			                t1.setDaemon(true);
			                t1.start();
		                }
	                }
	                this.PendingNotifyDataSetChanged(true);
	                // NF_PAGEFINSH and SET_SELECTION are sent through the same handler in this
	                // order, so the parent handles them in this order.
	                Message msg = new Message();
	                msg.what = SearchListActivity.NF_PAGEFINSH;
	                parentHandler.sendMessage(msg);
	                Message msg1 = new Message();
	                msg1.what = SearchListActivity.SET_SELECTION;
	                parentHandler.sendMessage(msg1);
	                // The page was inserted at the front, so both counters restart at 0 to cover
	                // the new items; items already done are skipped quickly.
	                loadedItemId = 0;
	                loadedPayId = 0;
	            }

	        }
	        // Tested on its own rather than as part of the chain above. When the list holds two
	        // pages, the PAGESIZE oldest items are moved out in order and stored as page param1;
	        // the list is refreshed even when nothing moved.
	        if (type == SearchListActivity.REMOVE_PRE){// move the oldest page out to the cache
	            ArrayList listback = new ArrayList();
	            if (dlist.size() >= SearchListActivity.PAGESIZE*2){
	                for (int i = 0; i < SearchListActivity.PAGESIZE*1; i++){
	                    listback.add(dlist.get(0));
	                    dlist.remove(0);
	                }
	            }
	            this.PendingNotifyDataSetChanged(true);
	            if (listback.size() > 0){
	                Thread t1 = new Thread(new CacheStoreTask(this, SearchListActivity.STORE_DATA, param1, listback));
	                t1.setDaemon(true);
	                t1.start();
	                // Removing from the front shifts every index down by the number removed, so
	                // both cursors drop by that count, clamped at 0: a cursor at 25 after 20
	                // removals points at the same item, now at index 5.
	                loadedItemId -=listback.size();
	                if (loadedItemId < 0){
	                    loadedItemId = 0;
	                }
	                loadedPayId -=listback.size();
	                if (loadedPayId < 0){
	                    loadedPayId = 0;
	                }

	            }
	        }
	        // Each main-list map gets pressed_index_id set to the transparent color and is
	        // appended to the grid list as the same object. Only CLEAR_GRIDVIEW empties that list,
	        // so a second call without it appends every map again.
	        if (type == SearchListActivity.GET_DETAIL_ADAPTER){
	        	for(int i=0;i<dlist.size();i++){
	        		Map map = (Map)dlist.get(i);
	        		map.put("pressed_index_id", R.color.transparent) ;
	        		gridViewDataArrayList.add((HashMap)map);
	        	}
	        	this.PendingNotifyDataSetChanged(true);
	        	gridAdapter.notifyDataSetChanged();
	        	return  gridAdapter;
	        }
	        if (type == SearchListActivity.CLEAR_GRIDVIEW){
	        	gridViewDataArrayList.clear();
	        	gridAdapter.notifyDataSetChanged();
	        }
	        // param1 must be an Integer index within the grid list; List.get throws for an index
	        // outside it.
	        if(type == SearchListActivity.GET_CERTAIN_ITEM){
	        	 return gridViewDataArrayList.get((Integer)param1);
	        }
	        // Only one map is watched at a time, and types 5 and 6 share updateMap. Setting one
	        // replaces the other's target. Once the matching result arrives, the parent gets 444
	        // (postage) or 333 (picture) once, and the flag is cleared. The map is kept while the
	        // other flag still waits for the same item.
	        if (type == SearchListActivity.POSTAGE_NEEDUPDATE){
	        	updateMap = (Map)param1;
	            updatePostage = true;
	            return r;
	        }
	        else if (type == SearchListActivity.ITEM_NEEDUPDATE){
	            //get pic
	        	updateMap = (Map)param1;
	            updatePIC = true;
	            return r;
	        }
        }
        return r;
    }
    /**
     * Raised by dispatch for ITEM_NEEDUPDATE or POSTAGE_NEEDUPDATE and cleared when the matching
     * result for updateMap is applied.
     */
    private boolean updatePIC = false;
    private boolean updatePostage = false;

    /**
     * Postage loop: takes the next index from loadedPayId under the lock, skips items with a
     * non-empty postage after 100 ms, and otherwise points the PostageParser at the item's item_id
     * and fetches. A non-null postage goes to the handler as message 103 with the item map under
     * map_ptr, followed by a 200 ms pause. The fetcher and parser are locals, so each thread
     * running this loop has its own.
     */
    public void startDownload(){
        HttpFetcher fetch = new HttpFetcher(null, null, context);
        PostageParser pp = new PostageParser();
        fetch.setResolver(pp);
        int num = 0;
        // Keeps going while destory hasn't been called, and afterwards until the cursor reaches
        // data.size().
        while (!this.finsh || data.size() > loadedPayId){
            if (data.size() > loadedPayId){
                HashMap map_ptr;
                String postage;
                synchronized(this){
                    ArrayList dlist = data;
                    if (dlist.size() > loadedPayId){
                        map_ptr = (HashMap)dlist.get(loadedPayId++);
                        String item_id = (String)map_ptr.get("item_id");
                        postage = (String)map_ptr.get("postage");
                        if (postage == null || (postage != null && postage.length() == 0)){
                            pp.setPostageUrl(item_id);
                        }
                    }
                    else{
                        postage = null;
                        map_ptr = null;
                    }
                }

                // postage already known for this item
                if (postage != null && postage.length() != 0){
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException ie)
                    {
                    }
                    continue;
                }

                PostageResult pr = (PostageResult)fetch.fetch(null);
                String pp_ = pr.postage;
                String type = pr.type;
                String zpbz = pr.zpbz;
                String qtth = pr.qtth;
                String rsms = pr.rsms;
                // A null postage marks the pass failed; once the cursor reaches the end of data,
                // the block below puts loadedPayId back to 0, and the list is walked again,
                // skipping items whose postage has arrived.
                if (pp_ == null){
                    num = 1;
                }
                else{
                    HashMap hp = new HashMap();
                    hp.put("postage", pp_);
                    hp.put("type", type);
                    hp.put("zpbz", zpbz);
                    hp.put("qtth", qtth);
                    hp.put("rsms", rsms);
                    hp.put("map_ptr", map_ptr);
                    Message msg = Message.obtain();
                    msg.obj = hp;
                    msg.what = 103;
                    handler.sendMessage(msg);
                }

                try
                {
                    Thread.sleep(200L);
                }
                catch (InterruptedException ie)
                {
                }
                continue;
            }

            // a fetch failed: start over from the first item
            if (num != 0){
                synchronized(this){
                    loadedPayId = 0;
                }
                num = 0;
            }

            try
            {
                Thread.sleep(500L);
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    private Runnable insert_image_runnable = null;
    public boolean filecachethreadout = false;
    /**
     * Items queued for FileCacheLoader when SearchCache is the store; an item that comes back in
     * another page is not added twice.
     */
    public ArrayList filecachedata = null;
    @Override
    public boolean handleMessage(Message msg) {
        boolean flag = false;
        // Deferred refresh: while refreshes are still blocked it reposts itself every 300 ms with
        // dataSetChangedOnPending kept true, and refreshes once TaoApplication.allownotifychange
        // allows it.
        if (3854 == msg.what){
	        if (TaoApplication.allownotifychange){
	        	this.notifyDataSetChanged();
	            dataSetChangedOnPending = false;
	        }else{
	        	LogUtil.log(0,"not allow change allow: "+TaoApplication.allownotifychange);
	            dataSetChangedOnPending = true;
	            Message msg1 = new Message();
	        	msg1.what = msg.what;
	        	this.handler.sendMessageDelayed(msg1, 300);
	        }
            flag = true;
        }
        else if (msg.what == 102){
            HashMap hm = (HashMap)msg.obj;
            if(data.isEmpty()){
            	flag = true;
            	return flag;
            }
            HashMap map_ptr = (HashMap)hm.get(MAP_PTR);
            if(data.contains(map_ptr)){
                // applied later by insertimage()
                cachedata.add(hm);
                startinserttimer();
            }else if(gridViewDataArrayList.contains(map_ptr)){
            	  map_ptr.put("pic", hm.get("pic"));

                 map_ptr.put("pic_path", null);
                 gridAdapter.notifyDataSetChanged();
                 if (updatePIC){
                     if (map_ptr == updateMap){
                         Message msgb = Message.obtain();
                         msgb.what = SearchListActivity.ITEM_FORUPDATE;
                         msgb.obj = map_ptr;
                         parentHandler.sendMessage(msgb);
                         updatePIC = false;
                         if (!updatePostage) updateMap = null;
                     }
                 }
                 hm.clear();
            }else{
                 hm.clear();
            }

            hm = null;
            flag = true;
        }
        else if (msg.what == 103){
            HashMap hm = (HashMap)msg.obj;
            if(data.isEmpty()){
            	hm.clear();
            	flag = true;
            	return flag;
            }
            HashMap map_ptr = (HashMap)hm.get(MAP_PTR);
            if(data.contains(map_ptr)){
				map_ptr.put("postage", hm.get("postage"));
				map_ptr.put(TYPE, hm.get(TYPE));
	            map_ptr.put("zpbz", hm.get("zpbz"));
	            map_ptr.put("qtth", hm.get("qtth"));
	            map_ptr.put("rsms", hm.get("rsms"));
	            if (updatePostage){
	                if (map_ptr == updateMap){
	                    Message msgb = Message.obtain();
	                    msgb.what = SearchListActivity.POSTAGE_FORUPDATE;
	                    msgb.obj = map_ptr;
	                    parentHandler.sendMessage(msgb);
	                    updatePostage = false;
	                    if (!updatePIC) updateMap = null;
	                }
	            }
            }else if(gridViewDataArrayList.contains(map_ptr)){
            	map_ptr.put("postage", hm.get("postage"));
				map_ptr.put(TYPE, hm.get(TYPE));
	            map_ptr.put("zpbz", hm.get("zpbz"));
	            map_ptr.put("qtth", hm.get("qtth"));
	            map_ptr.put("rsms", hm.get("rsms"));
                gridAdapter.notifyDataSetChanged();
                if (updatePostage){
                    if (map_ptr == updateMap){
                        Message msgb = Message.obtain();
                        msgb.what = SearchListActivity.POSTAGE_FORUPDATE;
                        msgb.obj = map_ptr;
                        parentHandler.sendMessage(msgb);
                        updatePostage = false;
                        if (!updatePIC) updateMap = null;
                    }
                }
            }

            hm.clear();
            hm = null;
            flag = true;
        }
        else if (msg.what == 3 || msg.what == 2 || msg.what == 1){
            Map result_set_ = (Map)msg.obj;
            dispatch(msg.what, result_set_.get(DATA0), result_set_.get(DATA1));
            flag = true;
        }
        return flag;
    }

    /**
     * True from the moment startinserttimer posts insert_image_runnable until stopinserttimer
     * removes it; while true, further startinserttimer calls post nothing.
     */
    public boolean isinsertrunning = false;
    @Override
    public void pageFinsh() {
        parentHandler.sendEmptyMessage(SearchListActivity.NF_PAGEFINSH);
    }

    @Override
    public void nextPage() {
        parentHandler.sendEmptyMessage(SearchListActivity.NF_PAGEDOWNLING);
    }

    @Override
    public void loadFinsh() {
        parentHandler.sendEmptyMessage(10010);
    }

    /**
     * Applies queued picture results from the front of cachedata, at most INSERTIMAGENUMONCE per
     * call: with a limit of 5 and 12 queued, 5 are taken and 7 remain. It returns early, queue
     * intact, while data is empty or TaoApplication.allownotifychange is false. Entries whose item
     * has left data are dropped unapplied, and both adapters refresh only when at least one
     * picture was applied.
     */
    public void insertimage(){
        if(data.isEmpty()){
            return;
        }
        if (!TaoApplication.allownotifychange){
            return;
        }
        if (cachedata.size() <= 0){
            return;
        }
        boolean flag = false;
        int t = SearchListActivity.INSERTIMAGENUMONCE;
        while(t>0){
            HashMap hm = (HashMap)cachedata.get(0);
            HashMap map_ptr = (HashMap)((HashMap)cachedata.get(0)).get("map_ptr");
            if(data.contains(map_ptr)){
            	    map_ptr.put("pic", hm.get("pic"));
                    map_ptr.put("pic_byte_Array", hm.get("pic_byte_Array"));
                    map_ptr.put("pic_path", null);
                    if (updatePIC){
                        if (map_ptr == updateMap){
                            Message msgb = Message.obtain();
                            msgb.what = SearchListActivity.ITEM_FORUPDATE;
                            msgb.obj = map_ptr;
                            parentHandler.sendMessage(msgb);
                            updatePIC = false;
                            if (!updatePostage) updateMap = null;
                        }
                    }
                    flag = true;
            }
            hm.clear();
            hm = null;
            cachedata.remove(0);
            t--;
            if(cachedata.size() == 0){
            	break;
            }
        }
        if(flag){
        	this.PendingNotifyDataSetChanged(true);
            gridAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Posts insert_image_runnable once, INSERTIMAGEINTERVAL milliseconds ahead, unless
     * isinsertrunning says a post is already pending.
     */
    public void startinserttimer(){
        if(!isinsertrunning){
            isinsertrunning = true;
            handler.postDelayed(insert_image_runnable, SearchListActivity.INSERTIMAGEINTERVAL);
        }
    }
    /**
     * Removes any pending post and clears the flag, so the next picture result can schedule the
     * runnable again.
     */
    public void stopinserttimer(){
        handler.removeCallbacks(insert_image_runnable);
        isinsertrunning = false;
    }
    @Override
	public void run() {
		// The byte buffer and 10,240-byte block are reused by this thread for every download;
		// reset() before and after each one keeps one picture's bytes from mixing with the next.
		ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
		byte tmp[] = new byte[10240];
		boolean failed = false;
		HttpURLConnection conn = null;
		InputStream sis = null;
		while (!finsh || data.size() > loadedItemId) {
			if (data.size() > loadedItemId) {
				try {
					HashMap map_ptr;
					URL url;
					String pic_path;
					synchronized (this) {
						if (data.size() > loadedItemId) {
							map_ptr = (HashMap) data.get(loadedItemId++);
							pic_path = (String) map_ptr.get("pic_path");
							// A path ending in _60x60.jpg is fetched with _250x250.jpg in its
							// place; a path without that text is fetched as it stands.
							if (pic_path != null) {
								// request the larger picture
								url = new URL(pic_path.replace("_60x60.jpg",
										"_250x250.jpg"));
							} else {
								url = null;
							}
						} else {
							pic_path = null;
							url = null;
							map_ptr = null;
						}
					}
					if (pic_path == null) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
						continue;
					}
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					conn.connect();
					sis = conn.getInputStream();
					int count = 0;
					HashMap hm = new HashMap();
					outputstream.reset();
					// Reads to end of stream, so the whole picture is held in memory before it is
					// decoded.
					while ((count = sis.read(tmp, 0, 10240)) != -1) {
						outputstream.write(tmp, 0, count);
					}
					byte bs[] = outputstream.toByteArray();
					hm.put("pic_byte_Array", bs);
					hm.put("pic",new BitmapDrawable(DeviceUtils.decodeBitmap(bs)));
					hm.put("map_ptr", map_ptr);
					outputstream.reset();
					Message msg = Message.obtain();
					msg.obj = hm;
					msg.what = 102;
					handler.sendMessage(msg);
					try {
						Thread.sleep(300);
					} catch (InterruptedException ie) {
					}
				} catch (Exception e) {
					failed = true;
				} finally {
					if (conn != null) {
						conn.disconnect();
						conn = null;
					}
					if (sis != null) {
						try {
							sis.close();
						} catch (IOException e) {
						}
					}
				}
				continue;
			}

			// a download failed: start over from the first item
			if (failed) {
				synchronized (this) {
					loadedItemId = 0;
				}
				failed = false;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
			}
		}
	}

    @Override
    public int getIndex(Map map){
    	return gridViewDataArrayList.indexOf(map);
    }
    @Override
	public Object getItem(int position) {
		return data.get(position);
	}
    @Override
	public int getListCount() {
		return gridViewDataArrayList.size();
	}
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			holder = new SearchListViewHolder(this, null);
			view = mInflater.inflate(R.layout.search_item, null);
			holder.price = (TextView) view.findViewById(R.id.area);
			holder.image = (ImageView) view.findViewById(R.id.goodsimage);
			holder.subtitle = (TextView) view.findViewById(R.id.postage);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.badge = (ImageView) view.findViewById(R.id.usertype);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (SearchListViewHolder) view.getTag();
		}

		HashMap hmap = (HashMap) data.get(position);
		// The area view shows location through the holder field named price, and the postage view
		// shows view_str through subtitle.
		holder.price.setText((String) hmap.get("location"));
		holder.image.setImageDrawable((BitmapDrawable)hmap.get("pic"));
		holder.subtitle.setText((SpannableString)hmap.get("view_str"));
		holder.title.setText((String) hmap.get("title"));
		if(hmap.get("userType").equals("1")){
			holder.badge.setImageDrawable(mall);
		}else{
			holder.badge.setImageDrawable(null);
		}
		return view;

	}
}

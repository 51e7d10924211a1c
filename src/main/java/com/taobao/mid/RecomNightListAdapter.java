/*
 * Feeds a horizontal grid of recommended items from a list of maps, binding picture, mall type,
 * title, price and promotion into a night item layout and widening the grid view to fit the row
 * count. StartGetRecomList starts a daemon thread that runs a Looper with a RecomNightHandler and
 * posts it 4031 with the current token. getItemsSync does a blocking fetch and posts 3967 or 4095
 * back to handler. On 3967, handleMessage appends the rows, tells the parent with 3983 and starts
 * image and postage loaders, whose results come back as 3999 and 103. clear bumps token so that
 * replies to older requests are dropped, and the started flag and the synchronized blocks keep a
 * request made before the loop thread is ready.
 */
package com.taobao.mid;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import unnamed.HttpFetcher;
import unnamed.ImageLoadThread;
import unnamed.PostageLoadTask;
import unnamed.RecomNightHandler;
import unnamed.SearchResponseParser;

public class RecomNightListAdapter extends SimpleAdapter implements Handler.Callback, SimpleAdapter.ViewBinder,Runnable{

	public Context mContext						= null;
	/**
	 * Layout params of the grid view, resized by setLayoutWidth; if this or gridview is null, that
	 * method changes nothing.
	 */
	private RelativeLayout.LayoutParams params   = null;
	private DisplayMetrics mertics 			    = null;	
	private Handler  parentHandler              = null;
	/**
	 * The same list that is passed to SimpleAdapter, so adding to it or clearing it changes what
	 * the adapter shows.
	 */
	public  ArrayList data  					= null;
	/**
	 * Search parameters handed to the parser on each fetch; setParam replaces them, and the map is
	 * empty until then.
	 */
	private Map mapkeyword= new HashMap();
	/**
	 * Built in the constructor with no Looper argument, so its messages run on the thread that
	 * created the adapter.
	 */
	public  Handler  handler 					= null;
	private Thread   recomlistDLThread  		= null;
	private Thread   imgDLThread  		        = null;
	public  int      loadedItemId      			= 0;
	private Thread   postAgeDLThread  		    = null;	
	public  int      loadedPayId      			= 0;
	/**
	 * Looper of the request thread, set in run and quit by destroy.
	 */
	private Looper   httpLooper = null;
	private Handler httpHandler = null;
	/**
	 * Records a StartGetRecomList call made before run created httpHandler; run then sends that
	 * request and clears the flag.
	 */
	private boolean started = false;
	/**
	 * Set by destroy; run checks it so it can quit a loop that destroy could not reach yet.
	 */
	public boolean back = false;
	/**
	 * Request generation: each request carries it in arg1, and clear increments it so replies
	 * tagged with an older value fail the check in handleMessage.
	 */
	private int token = 0;
	/**
	 * Sent to the parent as arg1 of 3983 so the parent can tell which adapter finished loading.
	 */
	private int index = 0;
	
	/**
	 * Row map the parent waits on; both setItemNeedUpdate and setPostageNeedUpdate set it, so the
	 * later call replaces the earlier target.
	 */
	private Map updateMap = null;
	/**
	 * One-shot flags: when the row in updateMap gets its picture or its postage, handleMessage
	 * sends 333 or 444 to the parent and clears the flag.
	 */
	private boolean updatePIC = false;
	private boolean updatePostage = false;
	
	
	/**
	 * Key under which loader messages carry the row map; handleMessage reads the same key as a
	 * literal.
	 */
	static public final String  MAP_PTR 				= "map_ptr";
	
    private  View gridview;
	
	
	public RecomNightListAdapter(Context context, ArrayList data, Handler parentHandler,View gridview,int index){
		
		// Keys are bound to view ids by position, so pic goes to recomitem_picture and promotion
		// goes to recomitem_promotion.
		super(context,data, R.layout.scrollrecomitem_viewitem_night, 
				new String[]{"pic", "userType", "title", "price","promotion" }, 
				new int[] { R.id.recomitem_picture, R.id.recomitem_malltype, R.id.recomitem_title, R.id.recomitem_price,R.id.recomitem_promotion });	
	    
		// Makes setViewValue run first for every bound view, before SimpleAdapter's default
		// binding.
		this.setViewBinder(this);
		this.parentHandler = parentHandler;
		this.data  = data;
		this.mContext = context;
		handler = new Handler(this);
		this.index = index;
	    
		this.mContext=context;
		this.gridview= gridview;
	    // The grid view's params must be RelativeLayout.LayoutParams, or this cast throws.
	    params           =(RelativeLayout.LayoutParams)gridview.getLayoutParams();
	    mertics          = new DisplayMetrics();
	    // context must be an Activity; its display density is read once here and used in every
	    // width calculation.
	    Activity activity = (Activity)context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(mertics);
	    token = 0;
	}
	
	/**
	 * Blocks the calling thread on the fetch. On success it posts 3967 with the items and
	 * requestToken. On a null result it posts 4095. handleMessage compares requestToken with token,
	 * so callers pass the token that was current when the request was made.
	 */
	public  final  void getItemsSync(int requestToken){		
		Message msg = new Message();
		HttpFetcher connector = new HttpFetcher(null , null, mContext);
		SearchResponseParser parser = new SearchResponseParser();
		parser.setParams(this.mapkeyword);
		connector.setResolver(parser);
		// Blocks until the request ends; a null result is treated as failure, and any other result
		// is passed on as the item vector.
		Object items =  connector.fetch(null);
		// Only the failure path uses msg; the success path builds its own message that carries the
		// same token.
		msg.arg1 = requestToken;		
		if(items != null) {
			Message tempMsg = new Message();
			tempMsg.obj  = items;			
			tempMsg.what = 3967;
			tempMsg.arg1 = requestToken; 		    
			handler.sendMessage(tempMsg);
		}else{
			msg.what     = 4095;
			handler.sendMessage(msg);
		}
	}
	
	public void StartGetRecomList(){
		// Only the first call starts the request thread; later calls reuse its loop.
		if(recomlistDLThread == null){
			recomlistDLThread = new Thread(this);
			recomlistDLThread.setDaemon(true);
			recomlistDLThread.start();
		}		
		// Locked together with the block in run, so either httpHandler already exists and the
		// request is sent now, or started is set and run sends the request once the handler
		// exists.
		synchronized(this){
			if(httpHandler != null){
				Message msg = new Message();
				msg.what = 4031;
				msg.arg1 = token;
				httpHandler.sendMessage(msg);
			}else{
				started = true;
			}
		}
	}
	
	public void StartImageDLThread(){		
		// Starts two image loader threads on this adapter; the field keeps only the second, and
		// each call starts two more.
		imgDLThread = new Thread( new ImageLoadThread(this, null));
		imgDLThread.setDaemon(true);
		imgDLThread.start();
		imgDLThread = new Thread( new ImageLoadThread(this, null));
		imgDLThread.setDaemon(true);
		imgDLThread.start();	
	}

	
	public void StartPostAgeDLThread(){		
		// Like the image loaders: two postage loader threads at normal priority, with the field
		// holding the second.
		postAgeDLThread = new Thread(new PostageLoadTask (this, null));
		postAgeDLThread.setPriority(Thread.NORM_PRIORITY);
		postAgeDLThread.setDaemon(true);
		postAgeDLThread.start();
		postAgeDLThread = new Thread(new PostageLoadTask(this, null));
		postAgeDLThread.setPriority(Thread.NORM_PRIORITY);
		postAgeDLThread.setDaemon(true);
		postAgeDLThread.start();	
	}	

	//当添加Adapter的数据时时调用
	public void addItems(Vector<Map<String,Object>> items){
		
		// Each source map is copied into a new HashMap before it is cleared, so the rows in data
		// survive the caller's maps and vector being emptied.
		for(int i = 0; i < items.size(); i++){
			Map<String,Object> item =  items.get(i);
			HashMap<String,Object> newItem = new HashMap<String, Object>();
			newItem.putAll(item);
			this.data.add(newItem);
			item.clear();
		}
		items.clear();
		// The width is recomputed from the new row count before the grid redraws.
		setLayoutWidth();
		notifyDataSetChanged();
	}
	
	public void clear(){		
		// Incremented before the lock; for example, a request sent with token 0 and answered after
		// clear carries 0 while token is 1, so the answer is ignored.
		token++;
		synchronized(this){
			this.loadedItemId = 0;
			this.loadedPayId = 0;
			data.clear();
			notifyDataSetChanged();
		}
	}
	
	public synchronized void destroy(){
		back = true;
		// httpLooper is null if run has not set it yet; that case is covered by the back check in
		// run.
		if(httpLooper != null){
			httpLooper.quit();
			httpLooper = null;
		}		
		this.loadedItemId = 0;
		data.clear();
	}
	

	//加载数据
	public boolean handleMessage(Message msg) {		
		boolean bRet = true;
		int what = msg.what;
		Message tempMsg = null;
		HashMap<String,Object> itemParm = null;
		switch(what){			
		//网络请求,刷新data的数据		
		case 3967:
			//判断发送请求之前的token和返回时刻的token是否相同，不同的话就丢弃
			if(msg.arg1 == token){			
				Vector<Map<String,Object>> items = (Vector<Map<String,Object>>) msg.obj;
				this.addItems(items);				
				tempMsg  = new Message();
				tempMsg.what = 3983;
				tempMsg.arg1 = this.index;				
				parentHandler.sendMessage(tempMsg);				
				this.StartImageDLThread();				
				this.StartPostAgeDLThread();
			}			
			break;
		//网络请求出错
		case 4095:
			tempMsg = new Message();
			tempMsg.what = 4095;
			parentHandler.sendMessage(tempMsg);
			break;
		//更新图片
		case 3999:
			// The message map holds the row under map_ptr and the loaded picture under pic.
			itemParm = (HashMap<String,Object>) msg.obj;
			// After clear the list is empty and the picture is dropped; contains compares maps by
			// content.
			if(!data.isEmpty()){
				itemParm = (HashMap<String,Object>) itemParm.get("map_ptr");
				if(data.contains(itemParm)){
					itemParm.put("pic", ((HashMap<String,Object>)msg.obj).get("pic"));
					itemParm.put("pic_path", null);
					if(this.updatePIC){
						// Identity check, so only the exact map given to setItemNeedUpdate
						// triggers 333.
						if(itemParm == this.updateMap){
							tempMsg = Message.obtain();
							tempMsg.what = 333;
							tempMsg.obj  = itemParm;
							this.parentHandler.sendMessage(tempMsg);
							this.updatePIC = false;
						}
					}
					notifyDataSetChanged();					
				}
			}
			((HashMap<String,Object>)msg.obj).clear();
			break;
		//更新邮费
		case 103:
			itemParm = (HashMap<String,Object>)msg.obj;
			if(!data.isEmpty()){
				itemParm = (HashMap<String,Object>)itemParm.get("map_ptr");
    			if(data.contains(itemParm)){
    				// Copies the five postage fields from the loader's map into the row.
    				itemParm.put("postage",((HashMap<String,Object>)msg.obj).get("postage"));
    				itemParm.put("type", ((HashMap<String,Object>)msg.obj).get("type"));
    				itemParm.put("zpbz", ((HashMap<String,Object>)msg.obj).get("zpbz"));
    				itemParm.put("qtth", ((HashMap<String,Object>)msg.obj).get("qtth"));
    				itemParm.put("rsms", ((HashMap<String,Object>)msg.obj).get("rsms"));
    				if(this.updatePostage){
						// The same one-shot check as for pictures, reporting 444 to the parent.
						if(itemParm == this.updateMap){
							tempMsg = Message.obtain();
							tempMsg.what = 444;
							tempMsg.obj  = itemParm;
							this.parentHandler.sendMessage(tempMsg);
							this.updatePostage = false;
						}
					}
				}
			}
			break;
		default:
			// Unknown codes return false, so the Handler's own handleMessage receives them.
			bRet = false;
			break;
		}
		return bRet;
	}

	
	@Override
	public void run() {	
		// Prepares a Looper on this thread so that the handler created below can receive requests
		// here.
		Looper.prepare();
		httpLooper = Looper.myLooper();
		Log.e("" + Thread.currentThread().getName(), "run");
		synchronized(this){
			// A destroy() that ran before httpLooper was set could not quit it.
			if(back)
				Looper.myLooper().quit();
			httpHandler = new RecomNightHandler(this);
			// A request asked for before the handler existed is sent now, with the current token.
			if(started){
				Message msg = new Message();
				msg.what = 4031;
				msg.arg1 = token;
				httpHandler.sendMessage(msg);
				started = false;
			}
		}		
		// Blocks, handling requests, until destroy quits the Looper.
		Looper.loop();
	}
	
	public void setItemNeedUpdate(Object o){
		// Arms a one-shot 333 notice for the row map o.
		updatePIC = true;
		updateMap = (Map) o;
	}
	
	public void setParam(Map params) {
		this.mapkeyword = params;
	}
	
	public void setPostageNeedUpdate(Object o) {
		// Arms a one-shot 444 notice; it shares updateMap with the picture notice.
		updatePostage = true;
		updateMap = (Map) o;
	}
	
	/**
	 * Returning true means this method bound the view. For price and promotion, a non-null value
	 * shows the parent row part and returns false, so SimpleAdapter's own binding applies. A null
	 * value hides the parent row part.
	 */
	public boolean setViewValue(View view, Object data,
			String textRepresentation) {		
		boolean bRet = false;
        if(view.getId() == R.id.recomitem_picture){  
        	((ImageView)view).setImageDrawable((BitmapDrawable)data);
        	bRet = true;
        }else if(view.getId() == R.id.recomitem_malltype){
        	// Only the string 1 shows the mall badge; any other value, or null, hides it.
        	if(data != null && data.equals("1")){
        		((ImageView)view).setImageResource(R.drawable.mall);
        		((ImageView)view).setVisibility(View.VISIBLE);
        	}else{
        		((ImageView)view).setVisibility(View.GONE);
        	}
        	bRet = true;
        }else if(view.getId() == R.id.recomitem_price){
        	if(data == null){
        		((View)view.getParent()).setVisibility(View.INVISIBLE);
        		// Returning true when the value is null also skips SimpleAdapter's text binding
        		// for the hidden price.
        		bRet = true;
        	}else{
        		((View)view.getParent()).setVisibility(View.VISIBLE);
        	}
        }else if(view.getId() == R.id.recomitem_promotion){
        	if(data == null){
        		((View)view.getParent()).setVisibility(View.INVISIBLE);
        		bRet = true;
        	}else{
        		((View)view.getParent()).setVisibility(View.VISIBLE);
        	}
        }
        return bRet;
	}
	
	public void setLayoutWidth(){
		//获取宽度=（单个item的宽度     +列间隔）*item个数
		int columnWidth     = ((int) mContext.getResources().getDimension(R.dimen.main_griditem_column_width)); 
		int horizontalSpacing = ((int) mContext.getResources().getDimension(R.dimen.main_griditem_horizontalspacing));
		int por_horizontalSpacing = ((int) mContext.getResources().getDimension(R.dimen.main_griditem_por_horizontalspacing));
		// The resources are read before this check, but nothing changes when params or gridview is
		// null.
		if (params == null || gridview == null) return;
		
     // Two sets of width formulas, chosen by whether the column width resolves to exactly 250.
     if(columnWidth==250){
    	 
    	 if(mContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
    		 int numColumns      = data.size();
    		 // Portrait adds one spacing per row: with 3 rows, spacing 10, column 250 and density
    		 // 1.5, the width is (30+750)*1.5 = 1170.
    		 params.width=(int)((numColumns*por_horizontalSpacing+columnWidth*numColumns)*mertics.density);
    	 }else if(mContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
    		 // Landscape here counts one more spacing than there are rows: 3 rows, spacing 10,
    		 // column 250 and density 1 give (40+750)+1 = 791.
    		 int numColumns      = data.size()+1;
    		 params.width=(int)((numColumns*horizontalSpacing+columnWidth*data.size())*mertics.density)+1;
    	 }
     }else{
    	 if(mContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
    		 int numColumns      = data.size();
    		 // The same portrait formula with 7 added: 3 rows, spacing 10, column 100 and density
    		 // 1 give 330+7 = 337.
    		 params.width=(int)((numColumns*por_horizontalSpacing+columnWidth*numColumns)*mertics.density)+7;
    	 }else if(mContext.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
    		 int numColumns      = data.size();
    		 params.width=(int)((numColumns* horizontalSpacing+columnWidth*data.size())*mertics.density)+1;
    	 }
     }		
	   // Applied even when the orientation is neither portrait nor landscape, in which case the
	   // width is left as it was.
	   gridview.setLayoutParams(params);
	}
	
	public void update(){
		// Recomputes the width and redraws without changing the rows.
		setLayoutWidth();
		notifyDataSetChanged();
	}
}

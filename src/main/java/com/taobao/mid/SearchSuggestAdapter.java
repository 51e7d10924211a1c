/*
 * Backs the search drop-down with two kinds of rows: server suggestions with a count, and recent
 * searches from the shared TaoApplication.recentSearchlist, stored with his_prefix on the keyword
 * and an empty counter. setViewValue strips that prefix and greys those rows, and several methods
 * treat the history rows as a block at the top of data. startSearchAssocWord runs a
 * SearchSuggestFetcher on a new thread after disabling the previous one. Results arrive as message
 * 81, which rebuilds the list and tells the parent 3903 when rows exist or 3919 when there are
 * none.
 */
package com.taobao.mid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SearchSuggestFetcher;

public class SearchSuggestAdapter extends SimpleAdapter implements Handler.Callback, SimpleAdapter.ViewBinder {

	/**
	 * Marker put in front of history keywords; setViewValue tells the two row kinds apart by it,
	 * while other methods use the empty counter.
	 */
	public  final static  String his_prefix   = ">^_^<";
	/**
	 * The typed keyword, kept so that matching history can be added when the suggestions arrive.
	 */
	public  String         keywordStr         = null;
	private  ArrayList      data              = null;
	private  Handler        parentHandler     = null;
	public   Handler        handler;
	private SearchSuggestFetcher lastFetcher = null;
	private Thread lastThread = null;
	private Context context = null;
	
	public SearchSuggestAdapter(Context context,ArrayList data,Handler parentHandler){
		super(context,data, R.layout.suggestion_item, new String[] {"keyword","counter" },new int[] { R.id.keyword,R.id.count });
		this.parentHandler = parentHandler;
		this.data  = data;
		this.context = context;
		handler = new Handler(this);
		this.setViewBinder(this);
	}
	
	//历史记录显示
	private  void addAllRecnetKeywordToList(){
		// Each entry is inserted at index 0, so the last entry of the shared list, which is the
		// newest, ends up on top.
		for(int i=0;i<TaoApplication.recentSearchlist.size();i++){
			String recentsearchkey=(String)TaoApplication.recentSearchlist.get(i);
			HashMap<String,String> item = new HashMap<String,String>();
			item.put("keyword", his_prefix+recentsearchkey);
			item.put("counter", "");
			data.add(0, item);
		}
	}
	//最近搜索历史部分匹配显示
	public  void addMatchRecnetKeywordToList(String strKey){
		// Null or empty input adds nothing; otherwise every history entry that contains the text
		// is added above the suggestions.
		if(strKey==null || strKey.equals(""))
			return;
		for(int i=0;i<TaoApplication.recentSearchlist.size();i++){
			String recentsearchkey=(String)TaoApplication.recentSearchlist.get(i);
			if(recentsearchkey.contains(strKey)){
				HashMap<String,String> item = new HashMap<String,String>();
				item.put("keyword", his_prefix+recentsearchkey);
				item.put("counter", "");
				data.add(0, item);			
			}
		}	
	}
	public void updateListWhenNull(){
		data.clear();
		addAllRecnetKeywordToList();
		notifyDataSetChanged();
	}
	
	public void addKeyword(String keyword){
		if(keyword!=null && !keyword.equals("")){
			for(int i=0;i<TaoApplication.recentSearchlist.size();i++){
				String recentKeyword=(String)TaoApplication.recentSearchlist.get(i);
				// A keyword already in the history is not added again and keeps its place.
				if(recentKeyword.equals(keyword)){
					return;
				}
			}
			// The history holds at most 20 entries: the oldest, at index 0, is dropped first, so
			// with 20 entries a new word still leaves 20.
			if(TaoApplication.recentSearchlist.size()>=20){
				TaoApplication.recentSearchlist.remove(0);
			}
			TaoApplication.recentSearchlist.add(keyword);
		}
	}
	public void addNewKeywordToList(String keyword){
		if(keyword!=null && !keyword.equals("")){
			boolean isExist=false;
			// 只检查列表开头的历史记录部分
			for(int i=0;i<data.size();i++){
				HashMap<String,String> item =  (HashMap<String,String>)data.get(i);
				// The first row with a non-empty counter ends both the history block and the scan.
				if(item.get("counter").equals(""))
				{
					// Strips the prefix so that the bare keyword can be compared.
					String str=item.get("keyword").substring(his_prefix.length());
					
					if(str.equals(keyword))
					{
						isExist=true;
						break;
					}
				}
				else
				{
					break;
				}
			}
			if(!isExist)
			{
				HashMap<String,String> item = new HashMap<String,String>();
				item.put("keyword", his_prefix+keyword);
				item.put("counter", "");
				data.add(0, item);	
			}
		}
	}
	
	public int getCurrentListSize(){
		return data.size();
	}
	
	public int  getRecnetKeywordSize(){
		return TaoApplication.recentSearchlist.size();
	}

	public boolean handleMessage(Message msg) {
		boolean bRet = true;
		int what = msg.what;
		switch(what){
		case 81:
			assocWord_List_Update((JSONObject)msg.obj); 
			break;	
		default:
			bRet= false;
			break;
		}	
		return bRet;	
	}


	//更新下拉列表
	public void updateList(){
		notifyDataSetChanged();
	}
    
	//用搜索建议结果刷新下拉列表
	private void assocWord_List_Update(JSONObject result){
		data.clear();
		if(result != null){
			try {
				// A missing result array or field throws JSONException; rows added before the
				// throw stay in the list.
				JSONArray resultArray = result.getJSONArray("result");
				for(int i = 0; i < resultArray.length(); i++){
					HashMap<String,String> item= new HashMap<String,String>(); 
					item.put("keyword", ((JSONObject)resultArray.get(i)).getString("keyword"));
					item.put("counter", ((JSONObject)resultArray.get(i)).getString("count"));
					this.data.add(item);			
				}
				
				//若下拉列表有搜索建议，再查看历史是否有相关的建议，如果有则添加到下拉列表中
				addMatchRecnetKeywordToList(keywordStr);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		// Redraws even when result is null, which leaves an empty list.
		notifyDataSetChanged(); 
		if(data.size()>0){
			Message msg=new Message();
		    msg.what=3903;
		    parentHandler.sendMessage(msg);
		}
		else{
			Message msg=new Message();
		    msg.what=3919;
		    parentHandler.sendMessage(msg);
		}
	}
	
	public  void  removeAllRecnetKeywordToList(){
		while(data.size()>0){
		   // Removes leading history rows up to the first suggestion; the shared history is
		   // cleared as soon as one history row is found.
		   if(((HashMap<String,String>) data.get(0)).get("counter").equals("") ){
			   data.remove(0);
			   TaoApplication.recentSearchlist.clear();						
		  }else{
			  break;
		  }
		}
		notifyDataSetChanged();	
	}
	public  void  removeKeyword(){
		TaoApplication.recentSearchlist.clear();
	}
	
	//控制表的显示内容
	public boolean setViewValue(View view, Object value,
			String textRepresentation) {
		if(view.getId() == R.id.keyword){
			String key=(String)value;
			if(key!=null){
				// Prefixed history rows get grey text showing the bare keyword, and the method
				// returns true so that SimpleAdapter does not overwrite the text.
				if(key.startsWith(his_prefix)){
					((TextView)view).setTextColor(0xffb2b2b2);
					key=key.substring(his_prefix.length());
					((TextView)view).setText(key);
					return true;
				}
				else{
				  ((TextView)view).setTextColor(0xff666666);
				  // Plain keywords get darker text, and returning false lets SimpleAdapter set the
				  // text; the count view always uses the default binding.
				  return false;
				}
			}
		}
		return false;
	}
	public void startSearchAssocWord(String key){
		keywordStr = key;
		// A fetcher whose thread is still alive is disabled before the new one starts; only the
		// newest fetcher and thread are kept.
		if(lastThread != null && lastThread.isAlive()){
			lastFetcher.setEnabled(false);
		}
		lastFetcher = new SearchSuggestFetcher(this, context);
		lastThread = new Thread(lastFetcher);
		lastThread.start();
	}
	
	public void stopSearchAssocWord(){
		if(lastThread != null && lastThread.isAlive()){
			lastFetcher.setEnabled(false);
		}		
	}
}

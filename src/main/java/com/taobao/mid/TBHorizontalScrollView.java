/*
 * Horizontal scroll view that turns its scroll offset into a page number and sends 3935 to the set
 * handler, with the page in arg1 and the set type in arg2, only when the page changes and notices
 * are open.
 */
package com.taobao.mid;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TBHorizontalScrollView extends HorizontalScrollView{
    private int width                  = 0;
    private int childnum               = 0;
    private int pagewidth              = 0;
    private int lastindex              = 0;
    private int type                   = 0;
    private boolean allownotify        = true;
    private Handler handler            = null;
	public TBHorizontalScrollView(Context context) {
		super(context);
	}	
	public TBHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}	
	public TBHorizontalScrollView(Context context,AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	int  index    = 0;
    	if(pagewidth != 0)
            index    = ((l + pagewidth - 1) / pagewidth);    	
    	if(index != lastindex){
    		// Updated even while notices are closed, so reopening them does not report a change
    		// that happened in the meantime.
    		lastindex = index;
    		if(handler != null && allownotify == true){
    			Message msg = new Message();
    			msg.what    = 3935; 		
    			msg.arg1    = lastindex;
    			msg.arg2    = type;
    			handler.sendMessage(msg);
    		}
    	}
    }
    
    public void setScrollWidth(int width){
    	this.width   = width;
    }
    
    public void setPageWidth(int width){
    	this.pagewidth=width;
    }
    
    public void setItemCount(int count){
    	this.childnum = count;
    }
    
    public void setHandler(Handler handler){
    	this.handler = handler;
    }
    
    public void setType(int type) {
    	this.type= type;
    }
    
    public void openIndexNotify(){
    	this.allownotify = true;
    }
    
    public void closeIndexNotify(){
    	this.allownotify = false;
    }
}

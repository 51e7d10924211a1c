/*
 * Turns page script alerts and confirms into native dialogs built on the view's context. Each call
 * stores its JsResult in the public result field before showing the dialog, and the button and
 * cancel listeners are built with this client so they answer through that field.
 */
package com.taobao.mid.browser;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import unnamed.WebCancelClickListener;
import unnamed.WebConfirmClickListener;
import unnamed.WebConfirmListener;

public class TBWebChromeClient extends WebChromeClient{
	final TBWebView webView;
	public JsResult result;   
	
	public TBWebChromeClient(TBWebView webView) {
		this.webView = webView;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {   

		// Overwritten on every call, so only the most recent pending dialog's result is held here.
		this.result = result;
		new AlertDialog.Builder(webView.context).setTitle("提示")  
		.setMessage(message)  
		.setPositiveButton("确定", new WebConfirmClickListener(this))  
		.setOnCancelListener(new WebCancelClickListener(this))
		.show();

		return true;   
	}   

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {    

		this.result = result;
		new AlertDialog.Builder(webView.context).setTitle("提示")  
		.setMessage(message)
		.setPositiveButton("确定", new WebConfirmListener(this)) 
		.setNegativeButton("取消", new WebCancelClickListener(this)) 
		.setOnCancelListener(new WebCancelClickListener(this))
		.show(); 


		return true;   
	} 
}

/*
 * Wraps a cancelable spinner ProgressDialog with a fixed title and message. The constructor
 * already shows it, so callers mostly need cancel(), with show() to bring it back.
 */
package com.tortevex.constant;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 自定义进度条
 */
public class ProgressD {
	private ProgressDialog m_pDialog;  

	
	public ProgressD(Activity act) {  
		m_pDialog = new ProgressDialog(act);   
		m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
		m_pDialog.setTitle("提示");   
		m_pDialog.setMessage("正在加载请稍后......");   
		m_pDialog.setIndeterminate(false);    
		m_pDialog.setCancelable(true);    
		m_pDialog.show();
	}
	
	public void show(){
		m_pDialog.show();
	}
	
	public void cancel(){
		m_pDialog.cancel();
	}
}

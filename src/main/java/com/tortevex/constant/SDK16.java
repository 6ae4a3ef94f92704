/*
 * Forwards to View.postOnAnimation, which exists only from API level 16.
 */
package com.tortevex.constant;

import android.annotation.TargetApi;
import android.view.View;

/*
 * Api level 15及以下版本不能使用View.postOnAnimation
 */
@TargetApi(16)
public class SDK16 {
	public static void postOnAnimation(View v, Runnable action) {  
	    v.postOnAnimation(action);  
	} 
}

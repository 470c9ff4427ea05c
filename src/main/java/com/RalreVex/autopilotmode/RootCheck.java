/*
 * Works out root access once on a background thread and publishes it in the volatile field result,
 * which MainUI polls while it is -1. On API 17 (Android 4.2) and above, no root gives ACCESS_NONE,
 * and a refused root request gives ACCESS_BLOCKED. Older devices are treated as ACCESS_GIVEN
 * without asking. getVersionName names a few API levels for display.
 */
package com.RalreVex.autopilotmode;

import android.os.Build;

import com.stericson.RootShell.RootShell;

public class RootCheck {
	public static final int ACCESS_BLOCKED = 0;
	public static final int ACCESS_GIVEN = 1;
	public static final int ACCESS_NONE = 2;
	
	public static volatile int result = -1;
	
	public static void getRoot(){
		//Check for root on Android 4.2 and above
		final Runnable r = new Runnable() {
		    public void run() {
		    	if(Build.VERSION.SDK_INT > 16){
		    		if(RootShell.isRootAvailable()){
		    			if(RootShell.isAccessGiven()){
		    				result = ACCESS_GIVEN;
		    			}else{
		    				result = ACCESS_BLOCKED;
		    			}
		    		}else{
		    			result = ACCESS_NONE;
		    		}
		    	}else{
		    		result = ACCESS_GIVEN;
		    	}
		    }
		};

		// The RootShell calls run off the caller's thread, and the caller reads result later.
		new Thread(r).start();
	}
	
	public static String getVersionName(){
		String build = "Android ";
		switch(Build.VERSION.SDK_INT){
			case 17:
				build += "JellyBean (4.2)";
				break;
			case 18:
				build += "JellyBean (4.3)";
				break;
			case 19:
				build += "KitKat (4.4)";
				break;
			case 21:
				build += "Lollipop (5.0)";
				break;
			case 23:
				build += "M (6.0)";
				break;
			default:
				// Levels not listed fall back to their number. For example, API 22 gives "Android
				// API 22".
				build += "API " + Build.VERSION.SDK_INT;
		}
		return build;
	}
}

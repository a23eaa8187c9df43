package com.gallatec.iptv.view;

import android.util.Log;

/**
 * This class is mainly the log manager.
 */
public class Logger {
    public static final String TAG = "com.ixrotro.ott";
    
    public static void e(String string){
    	Log.e(TAG, string);
    }
    public static void d(String string){
    	Log.i(TAG, string);
    }
    public static void v(String string){
    	Log.i(TAG, string);
    }
    public static void i(String string){
    	Log.i(TAG, string);
    }
    
    public static void e(String string,Exception e){
    	Log.e(TAG, string, e);
    }
}

/*
 * Loads the megjb native library once, when the application process starts.
 */
package com.xxx.xmxxx;

import android.app.Application;

public class MyApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        System.loadLibrary("megjb");
    }

}

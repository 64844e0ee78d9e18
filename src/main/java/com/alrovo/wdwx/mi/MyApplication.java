/*
 * Application subclass whose onCreate runs only the default Application startup.
 */
package com.alrovo.wdwx.mi;

import android.app.Application;

public final class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

    }


}

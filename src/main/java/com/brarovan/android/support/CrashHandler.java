/*
 * Reports uncaught exceptions through the application object, then passes each one to whichever
 * default handler was in place when this handler was constructed, so the usual crash handling
 * still follows the report.
 */
package com.brarovan.android.support;

import android.app.Activity;

import com.brarovan.android.commons.ContisMobileApp;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    Activity activity;
    private ContisMobileApp app = null;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Activity activity) {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.activity = activity;
    }

    /**
     * Casts the activity's application context to ContisMobileApp once and caches it. Returns null
     * when there is no activity or context, and throws ClassCastException if the application is a
     * different class.
     */
    public ContisMobileApp getApp() {

        if (activity != null){
            if (app == null){
                if (activity.getApplicationContext() != null) {
                    app = (ContisMobileApp)this.activity.getApplicationContext();
                }
            }
        }
        return app;
    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (getApp() != null) {
            getApp().reportThrowable(throwable);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

}

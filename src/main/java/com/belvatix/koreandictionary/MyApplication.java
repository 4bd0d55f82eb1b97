package com.belvatix.koreandictionary;

import android.app.Application;
import android.util.Log;

import com.belvatix.koreandictionary.misc.FileLog;

public class MyApplication extends Application   {
    public MyApplication() {
        // Setup handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler (_unCaughtExceptionHandler);
    }

    @Override
    public void onCreate () {
        FileLog.log(this, "APP", "onCreate");
    }

    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
    {
        @Override
        public void uncaughtException (Thread thread, Throwable ex) {
            FileLog.log(MyApplication.this, "APP", Log.getStackTraceString(ex));
            // The trace is written to the file log first, then the previous handler runs, and the
            // process exits with status 2 if it is still alive.
            if (defaultUEH != null)
                defaultUEH.uncaughtException(thread, ex);
            System.exit(2);
        }
    };
    /**
     * Field initializers run before the constructor body, so this holds the previous default
     * handler, not the one installed here.
     */
    private Thread.UncaughtExceptionHandler defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
}

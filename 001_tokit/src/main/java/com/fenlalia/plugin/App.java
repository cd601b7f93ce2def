/*
 * Sets up the app at process start: turns debug off, initialises networking and the Tokit manager,
 * then calls the manager's open() on a background AsyncTask.
 */
package com.fenlalia.plugin;

import android.app.Application;
import android.os.AsyncTask;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.config.AppConfig;

import tokit.net.NetWork;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppConfig.DEBUG = false;
        NetWork.init(this);
        TokitManager.getInstance().initialize(this);

        // open() runs off the main thread, and its result is discarded because no onPostExecute is
        // defined.
        new AsyncTask(){
            @Override
            protected Object doInBackground(Object[] objects) {
                return TokitManager.getInstance().open();
            }
        }.execute();

    }
}

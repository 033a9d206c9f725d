/*
 * The application entry point. It first publishes process-wide statics: the application instance,
 * its context, a tablet flag read from resources, and the display metrics. It then initialises
 * SavedInfo, the ActiveAndroid ORM, and Crashlytics through Fabric. The statics are filled before
 * anything else because other code reads them at class load, such as the action prefix in
 * NapConstants. When the benchmark switch is on, a SimpleBenchmark times each step.
 */
package ru.syneren.utils;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.activeandroid.ActiveAndroid;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import ru.syneren.utils.debug.BenchmarkInfo;
import ru.syneren.utils.debug.SimpleBenchmark;
import ru.syneren.utils.log.ALog;
import ru.syneren.utils.storage.SavedInfo;

public class NapApplication extends MultiDexApplication{
    private static final String TAG = "NapApplication";
    /**
     * These statics are set only in onCreate. Until then they are null or false.
     */
    public static boolean isTab;
    public static Context appContext;
    public static DisplayMetrics screenSize;
    public static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // The value is read from a boolean resource, so it can differ with the device
        // configuration.
        isTab = appContext.getResources().getBoolean(R.bool.isTab);
        screenSize = appContext.getResources().getDisplayMetrics();

        SimpleBenchmark benchmark =new SimpleBenchmark(TAG,"onCreate");
        if(BenchmarkInfo.BENCHMARK_NapApplication)
            benchmark.start();

        SavedInfo.init("2.0", appContext);
        if(BenchmarkInfo.BENCHMARK_NapApplication)
            benchmark.tick("SavedInfo init");

        // A failing ORM setup is logged, not rethrown, so Fabric setup below still runs.
        try {
            ActiveAndroid.initialize(this);
        }
        catch (Throwable e){
            ALog.e(TAG,e);
        }
        if(BenchmarkInfo.BENCHMARK_NapApplication)
            benchmark.tick("ActiveAndroid init");


        Fabric.with(this, new Crashlytics());
        if(BenchmarkInfo.BENCHMARK_NapApplication)
            benchmark.tick("Fabric init");
    }

}

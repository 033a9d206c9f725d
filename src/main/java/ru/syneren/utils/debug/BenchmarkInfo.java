/*
 * Benchmark switches for individual classes, each of which is true only when AppInfo.debug is true
 * and its own literal is true. Also provides a random id source for benchmark calls.
 */
package ru.syneren.utils.debug;

import ru.syneren.appinfo.AppInfo;

public class BenchmarkInfo {

    public final static boolean
            BENCHMARK_IssueListUpdater = AppInfo.debug && true,
            BENCHMARK_IssueCoversUpdater = AppInfo.debug && false,
            BENCHMARK_IssueNitUpdater = AppInfo.debug && true,
            BENCHMARK_NewsstandActivity = AppInfo.debug && false,
            BENCHMARK_AssetView = AppInfo.debug && false,
            BENCHMARK_Page = AppInfo.debug && false,
            BENCHMARK_DownloaderSingleton = AppInfo.debug && false,
            BENCHMARK_NapApplication = AppInfo.debug && false,
            BENCHMARK_SavedInfo = AppInfo.debug && false,
            BENCHMARK_ContentPageLoader = AppInfo.debug && true,
            BENCHMARK_AbsLoader = AppInfo.debug && true;

    /**
     * Unlike the flags above, this stays false whatever AppInfo.debug is.
     */
    public final static boolean BENCHMARK_ = false;


    /**
     * Returns 0 to 9,999,999 inclusive. Ids are random rather than sequential, so two calls can
     * return the same value.
     */
    public static int generateId() {
        return (int) (Math.random()*10000000);
    }
}

/*
 * Holds one boolean switch per component for benchmark timing, each computed once when the class
 * is loaded, so a later change to AppInfo.debug does not reach them. A switch is on only when
 * AppInfo.debug is set, and then only if its own argument to benchmark is true.
 */
package io.adev.benchmark;

import ru.syneren.appinfo.AppInfo;

public class BenchmarkIn {


    /**
     * Passing false for a field turns that switch off even in debug builds; as every argument here
     * is true, each field simply equals AppInfo.debug.
     */
    private static boolean benchmark(boolean need) {
        return AppInfo.debug && need;
    }

    public static final boolean IssueListUpdater = benchmark(true);
    public static final boolean IssueCoversUpdater = benchmark(true);
    public static final boolean IssueNitUpdater = benchmark(true);

    public static final boolean CloudGetTransactionsDataSource = benchmark(true);
    public static final boolean LocalGetTransactionsDataSource = benchmark(true);


    public static final boolean CloudGetIssuesWithCoversDataSource = benchmark(true);
    public static final boolean LocalGetIssuesWithCoversDataSource = benchmark(true);
    public static final boolean GetUpdatedBoughtIssuesWithCoversQueryFactory = benchmark(true);
    public static final boolean GoogleGetTransactionsQueryFactory = benchmark(true);
    public static final boolean AndroidArticleRepository = benchmark(true);
    public static final boolean BaseIssueHolder = benchmark(true);
    public static final boolean NewsstandActivity = benchmark(true);
    public static final boolean AssetView = benchmark(true);
    public static final boolean Page = benchmark(true);
    public static final boolean Loader = benchmark(true);
    public static final boolean DownloaderSingleton = benchmark(true);
    public static final boolean NapApplication = benchmark(true);
    public static final boolean SavedInfo = benchmark(true);
    public static final boolean ContentPageLoader = benchmark(true);
    public static final boolean AbsLoader = benchmark(true);


}

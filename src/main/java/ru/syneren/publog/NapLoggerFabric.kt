/*
 * Gives AbsLoggerFabric a table of class names, plus one benchmark key, through createLogInfo.
 * Every entry maps to the same ConsoleLoggerFabric, so this table differs from LoggerFactoryMock's
 * empty map only in which keys it holds. The private benchmark helper builds the one key that is
 * not a bare class name.
 */
package ru.syneren.publog

import io.adev.consolelog.ConsoleLoggerFabric
import io.adev.log_base.fabric.AbsLoggerFabric
import io.adev.log_base.fabric.LogCollectorFabric

/**
 * Being an object, this is the only instance of the table, and callers reach createLogInfo through
 * it without constructing anything.
 */
object NapLoggerFabric: AbsLoggerFabric() {

    /**
     * Builds a key from a class name and a method name: benchmark("Loader", "load") gives
     * "B/Loader/load". That key differs from the plain "Loader" key, so both can sit in the same
     * map.
     */
    private fun benchmark(className: String, methodName: String): String {
        return "B/$className/$methodName"
    }

    /**
     * Builds a new map on each call from a fixed list of pairs, and depends on no state.
     */
    override fun createLogInfo(): Map<String, LogCollectorFabric> {
        // mapOf keeps one entry per key, and the later pair wins. Repeated names such as
        // "BaseActivity" and "ExceptionHandler" therefore leave fewer entries than pairs. Because
        // every value is ConsoleLoggerFabric, the repeats change no lookup.
        return mapOf(
                "OkHttpClient" to ConsoleLoggerFabric,
                "ArticleContainerPresenter" to ConsoleLoggerFabric,
                "OverlayBindingsParser" to ConsoleLoggerFabric,
                "OverlayStatesParser" to ConsoleLoggerFabric,
                "ExceptionHandler" to ConsoleLoggerFabric,
                "ViewerActivity" to ConsoleLoggerFabric,
                "BitmapResourceHolder" to ConsoleLoggerFabric,
                "ImagePanView" to ConsoleLoggerFabric,
                "OverlayDataParser" to ConsoleLoggerFabric,
                "Loader" to ConsoleLoggerFabric,
                "LinkProcessorImpl" to ConsoleLoggerFabric,
                "FolioParser" to ConsoleLoggerFabric,
                "ArticleView" to ConsoleLoggerFabric,
                "InteractiveActivity" to ConsoleLoggerFabric,
                "GetIssueCoverUseCase" to ConsoleLoggerFabric,
                "ManagerImpl" to ConsoleLoggerFabric,
                "DataParser" to ConsoleLoggerFabric,
                "GetBannersUseCase" to ConsoleLoggerFabric,
                "BoundsParser" to ConsoleLoggerFabric,
                "RegionsParser" to ConsoleLoggerFabric,
                "MemoryCounterImpl" to ConsoleLoggerFabric,
                "AssetsParser" to ConsoleLoggerFabric,
                "OkHttpClientUtils" to ConsoleLoggerFabric,
                "OverlaysParser" to ConsoleLoggerFabric,
                "ContentLoader" to ConsoleLoggerFabric,
                "ContentStacksParser" to ConsoleLoggerFabric,
                "ContentPageLoadBundle" to ConsoleLoggerFabric,
                "AbsLoader" to ConsoleLoggerFabric,
                "GetTransactionMapper" to ConsoleLoggerFabric,
                "GetTransactionCaller" to ConsoleLoggerFabric,
                "BaseIssuesAdapter" to ConsoleLoggerFabric,
                "DownloadService" to ConsoleLoggerFabric,
                "DownloadEventBus" to ConsoleLoggerFabric,
                "ObservableUtils" to ConsoleLoggerFabric,
                "BaseHolder" to ConsoleLoggerFabric,
                "ArchiveIssueView" to ConsoleLoggerFabric,
                "BaseActivity" to ConsoleLoggerFabric,
                "IssueDownloaderImpl" to ConsoleLoggerFabric,
                "IssueView" to ConsoleLoggerFabric,
                "MainDownloaderImpl" to ConsoleLoggerFabric,
                "NotificationCoverLoader" to ConsoleLoggerFabric,
                "ArticleDownloaderImpl" to ConsoleLoggerFabric,
                "PurchaseManager" to ConsoleLoggerFabric,
                "Api" to ConsoleLoggerFabric,
                "BaseActivity" to ConsoleLoggerFabric,
                "RtspProcessor" to ConsoleLoggerFabric,
                "GetMagazinesUseCase" to ConsoleLoggerFabric,
                "NewsstandPresenter" to ConsoleLoggerFabric,
                "DownloadArticleUseCase" to ConsoleLoggerFabric,
                "CloudRegisterDeviceDataSource" to ConsoleLoggerFabric,
                "CloudGetTransactionsDataSource" to ConsoleLoggerFabric,
                "IssueDownloadManagerImpl" to ConsoleLoggerFabric,
                "AudioView" to ConsoleLoggerFabric,
                "OverlayView" to ConsoleLoggerFabric,
                "CloudGetIssueCoverDataSource" to ConsoleLoggerFabric,
                "AndroidArticleRepository" to ConsoleLoggerFabric,
                "InteractiveView" to ConsoleLoggerFabric,
                "NapWebView" to ConsoleLoggerFabric,
                "ExceptionHandler" to ConsoleLoggerFabric,
                "NapVideoView" to ConsoleLoggerFabric,
                "HyperlinkView" to ConsoleLoggerFabric,
                "CloudDownloadArticleDataSource" to ConsoleLoggerFabric,
                "GetUpdatedBoughtIssuesWithCoversQueryFactory" to ConsoleLoggerFabric,
                "CloudVerifyTransactionDataSource" to ConsoleLoggerFabric,
                "CloudGetIssuesWithCoversDataSource" to ConsoleLoggerFabric,
                "GoogleGetIabHelperDataSource" to ConsoleLoggerFabric,
                "GetPriceCaller" to ConsoleLoggerFabric,
                "OverlayContainer" to ConsoleLoggerFabric,
                "AndroidMediaManager" to ConsoleLoggerFabric,
                "BaseIssueHolder" to ConsoleLoggerFabric,
                "ObservableEmitterUtils" to ConsoleLoggerFabric,
                "IssueBoundsUtils" to ConsoleLoggerFabric,
                "ContainerView" to ConsoleLoggerFabric,
                "ArchiveAdapter" to ConsoleLoggerFabric,
                "NapImageView" to ConsoleLoggerFabric,
                "QueueManagerImpl" to ConsoleLoggerFabric,
                "NewsstandActivity" to ConsoleLoggerFabric,
                benchmark("Loader", "load") to ConsoleLoggerFabric
        )
    }
}

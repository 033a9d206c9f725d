/*
 * Per-class debug logging switches plus a table of translucent colours used to tint overlays by
 * type when drawing debug output. Each flag is true only when AppInfo.debug is true and its own
 * literal is true, so turning off AppInfo.debug disables all of them at once. The colour table is
 * filled once in a static initializer and only read afterwards through getDebugOverlayColor.
 */
package ru.syneren.utils.debug;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import ru.syneren.appinfo.AppInfo;

public class DebugInfo {

    /**
     * To enable logging for one class in debug builds, flip its literal to true. Release builds
     * stay silent through AppInfo.debug. Names ending in _Bounds are kept as flags separate from
     * their base names, such as OverlayView_Bounds and OverlayView.
     */
    public final static boolean
            DEBUG_ApiAdapter = AppInfo.debug && false,
            DEBUG_IssueApiCaller = AppInfo.debug && false,
            DEBUG_ArticleApiCaller = AppInfo.debug && true,
            DEBUG_IssueListUpdater = AppInfo.debug && false,
            DEBUG_BannersUrlFabric = AppInfo.debug && false,
            DEBUG_IssuesCoversListUpdater = AppInfo.debug && false,
            DEBUG_IssueCoversUpdater = AppInfo.debug && false,
            DEBUG_ArticlesListUpdater = AppInfo.debug && false,
            DEBUG_PurchaseApiCaller = AppInfo.debug && false,
            DEBUG_PurchaseChecker = AppInfo.debug && false,
            DEBUG_PushRegistrator = AppInfo.debug && false,
            DEBUG_MagazineApiCaller = AppInfo.debug && false,
            DEBUG_IssueBuilderSingleton = AppInfo.debug && false,
            DEBUG_AbstractPagesContainer = AppInfo.debug && true,
            DEBUG_MemoryManager = AppInfo.debug && true,
            DEBUG_Page = AppInfo.debug && false,
            DEBUG_ContentsContainer = AppInfo.debug && false,
            DEBUG_DownloadService = AppInfo.debug && false,
            DEBUG_DownloadBroadcastReceiver = AppInfo.debug && false,
            DEBUG_StatusSaver = AppInfo.debug && false,
            DEBUG_ProgressCounter = AppInfo.debug && false,
            DEBUG_DownloaderSingleton = AppInfo.debug && false,
            DEBUG_NewsstandActivity = AppInfo.debug && false,
            DEBUG_BaseActivity = AppInfo.debug && false,
            DEBUG_IssueStorage = AppInfo.debug && false,
            DEBUG_PurchaseManager = AppInfo.debug && true,
            DEBUG_DownloadServiceController = AppInfo.debug && false,
            DEBUG_NewsstandItemView = AppInfo.debug && false,
            DEBUG_IssuesAdapter = AppInfo.debug && true,
            DEBUG_IssueView = AppInfo.debug && false,
            DEBUG_LinkProcessor = AppInfo.debug && false,
            DEBUG_MediaManager = AppInfo.debug && false,
            DEBUG_ArticleView = AppInfo.debug && false,
            DEBUG_OverlayContainer = AppInfo.debug && false,
            DEBUG_OverlayView_Bounds = AppInfo.debug && false,
            DEBUG_OverlayView = AppInfo.debug && true,
            DEBUG_ButtonView = AppInfo.debug && false,
            DEBUG_ButtonView_Bounds = AppInfo.debug && false,
            DEBUG_ContainerView = AppInfo.debug && false,
            DEBUG_NapWebView = AppInfo.debug && false,
            DEBUG_NapWebView_Bounds = AppInfo.debug && false,
            DEBUG_HyperlinkView = AppInfo.debug && false,
            DEBUG_NapVideoView = AppInfo.debug && false,
            DEBUG_ImageSequenceView = AppInfo.debug && false,
            DEBUG_ImageSequenceView_Bounds = AppInfo.debug && false,
            DEBUG_OverlayContainerWithStates = AppInfo.debug && false,
            DEBUG_AssetContainerView = AppInfo.debug && false,
            DEBUG_AssetView = AppInfo.debug && false,
            DEBUG_PagesLoader = AppInfo.debug && true,
            DEBUG_PageLoader = AppInfo.debug && false,
            DEBUG_LoaderSingleton = AppInfo.debug && false,
            DEBUG_ArticleAttacher = AppInfo.debug && false,
            DEBUG_ContentDumper = AppInfo.debug && false,
            DEBUG_PreviewDumper = AppInfo.debug && false,
            DEBUG_AssetUtils = AppInfo.debug && false,
            DEBUG_OverlayOnEventSender = AppInfo.debug && false,
            DEBUG_OverlayEnterer = AppInfo.debug && false,
            DEBUG_ContainerOverlayViewer = AppInfo.debug && false,
            DEBUG_ArticleContainerViewer = AppInfo.debug && false,
            DEBUG_PageEnterer = AppInfo.debug && false;

    /**
     * Needs both AppInfo.debug and this literal to be true, like every named flag above.
     */
    public final static boolean DEBUG_ = AppInfo.debug && false;

    /**
     * Maps an overlay type string to an ARGB colour int. The map is filled once in the static
     * block below and is never modified after that.
     */
    private static final Map<String, Integer> OVERLAY_DEBUG_COLORS = new HashMap<String, Integer>();

    static {
        // Each value uses Color.parseColor's #AARRGGBB form. Every entry shares alpha 0x55 (85 of
        // 255, about one third opaque) so overlays stay see-through. For example, audio is
        // translucent pure red.
        OVERLAY_DEBUG_COLORS.put("audio"    , Color.parseColor("#55FF0000"));
        OVERLAY_DEBUG_COLORS.put("button"   , Color.parseColor("#5500FF00"));
        OVERLAY_DEBUG_COLORS.put("container", Color.parseColor("#550000FF"));
        OVERLAY_DEBUG_COLORS.put("hyperlink", Color.parseColor("#55FFFF00"));
        OVERLAY_DEBUG_COLORS.put("image"    , Color.parseColor("#55FF00FF"));
        OVERLAY_DEBUG_COLORS.put("imagepan" , Color.parseColor("#5500FFFF"));
        OVERLAY_DEBUG_COLORS.put("360"        , Color.parseColor("#559C27B0"));
        OVERLAY_DEBUG_COLORS.put("panorama", Color.parseColor("#55E65100"));
        OVERLAY_DEBUG_COLORS.put("video"    , Color.parseColor("#55607D8B"));
        OVERLAY_DEBUG_COLORS.put("webview"  , Color.parseColor("#5576FF03"));
    }

    /**
     * Keys are matched exactly and are case-sensitive. A type other than the ten keys above makes
     * get return null, and unboxing that null into int throws NullPointerException.
     */
    public static int getDebugOverlayColor(String overlayType) {
        return OVERLAY_DEBUG_COLORS.get(overlayType);
    }
}

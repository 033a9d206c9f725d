/*
 * Holds this build's fixed settings on a single object. @JvmField and @JvmStatic let Java read
 * them as static fields and methods. Most values are literals; applicationId and debug come from
 * BuildConfig, and isTab reads NapApplication when it is accessed. The functions at the end derive
 * their answers from these fields or return constants.
 */
package ru.syneren.appinfo

import android.app.Activity
import android.graphics.Color
import ru.syneren.newsstand.BuildConfig
import ru.syneren.newsstand.view.activity.NewsstandActivity
import ru.syneren.utils.NapApplication
import ru.syneren.viewer.ViewerActivity

/**
 * The configuration of this newsstand build: several magazines of one publisher from the content
 * server, issues and subscriptions sold in the store, promo codes. The server's address is not here:
 * see BaseUrlUtils.
 */
object AppInfo {
    @JvmField val appId = 1
    @JvmField val appName = "Newsstand"
    /**
     * BuildConfig values change with the build variant, so these two are not fixed literals like
     * the others.
     */
    @JvmField val applicationId = BuildConfig.APPLICATION_ID
    /** The store's licence key for purchase checks; the billing host is not available here. */
    @JvmField val base64EncodedPublicKey = ""

    @JvmField val debug = BuildConfig.DEBUG
    @JvmField val free = false
    @JvmField val freeDebug = false
    @JvmField val isViewer = false
    @JvmField val isApi20 = true
    @JvmField val isPromocodesAvailable = true

    // API 2.0, single magazine configurations only
    @JvmField val magazineId = 0
    @JvmField val magazineName = ""
    @JvmField val publisherId = 0
    @JvmField val publisherName = ""
    @JvmField val userEmail = ""
    @JvmField val userLogin = ""
    @JvmField val roles = 0
    // API 1.0
    @JvmField val username = ""
    @JvmField val password = ""

    /**
     * hasSubscriptions() is true while this list has any entry; with these two it returns true.
     */
    @JvmField val subscriptions = listOf(
            Subscription("ru.syneren.demo.sub.1month", "1 month", 1),
            Subscription("ru.syneren.demo.sub.12months", "12 months", 12))

    @JvmField val contactUsEmail = "support@example.com"
    @JvmField val colorActionBarTitle = Color.WHITE
    @JvmField val forceLandscapeForTablet = false
    @JvmField val forcePortraitForSmartphone = false

    /**
     * Declared nullable though both are set, so Kotlin callers must still handle null when they
     * use them.
     */
    @JvmField val newsstandClass: Class<out Activity>? = NewsstandActivity::class.java
    @JvmField val viewerClass: Class<out Activity>? = ViewerActivity::class.java
    @JvmField val issueVersion = 1
    @JvmField val interactiveBackground = Color.BLACK
    @JvmField val interactiveForceDefaultBrowser = false
    @JvmField val navigationHintEnabled = true
    @JvmField val returnInNewsstandInIssueMenuEnabled = true
    @JvmField val retinaWebViewScale = true
    @JvmField val zoomLevelMax = 3f

    @JvmField val displayAudio = true
    @JvmField val displayButton = true
    @JvmField val displayContainer = true
    @JvmField val displayHyperlink = true
    @JvmField val displayImage = true
    @JvmField val displayImagePan = true
    @JvmField val displayImageSequence = true
    @JvmField val displayPanorama = true
    @JvmField val displayVideo = true
    @JvmField val displayWebview = true

    /**
     * isPushesSupported() checks only that pushAppId is not empty, so "newsstand" turns push
     * support on and clearing it turns it off.
     */
    @JvmField val pushAppId = "newsstand"
    @JvmField val facebookAnalyticsKey = ""
    @JvmField val firebaseAnalyticsKey = ""
    @JvmField val flurryAnalyticsKey = ""
    @JvmField val flyerAnalyticsKey = ""
    @JvmField val googleAnalyticsKey = ""
    @JvmField val googleAnalyticsKeyNap = ""
    @JvmField val yandexAnalyticsKey = ""

    val isTab: Boolean
        get() = NapApplication.isTab

    /**
     * A constant false, whatever the single-magazine fields above hold.
     */
    @JvmStatic fun isSingleMagazine() = false

    @JvmStatic fun hasSubscriptions() = subscriptions.isNotEmpty()

    @JvmStatic fun isPushesSupported() = pushAppId.isNotEmpty()

    /** Zoom is on for every screen size. */
    @JvmStatic fun isZoomEnabled(screenSizeInInches: Float) = true
}

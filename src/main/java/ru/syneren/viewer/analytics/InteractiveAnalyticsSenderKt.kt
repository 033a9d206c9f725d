/*
 * Builds one statistics wrapper per analytics service and gathers them into allWrappers, the list
 * that InteractiveAnalyticsSender is constructed with. Each wrapper is the real service wrapper
 * only when its AppInfo key is non-empty; otherwise it is a stub, so the list always holds seven
 * entries. As top-level properties, they are initialised together in declaration order on first
 * access to this file's members. That initialisation reads NapApplication.appContext, so the
 * context must be set by then.
 */
package ru.syneren.viewer.analytics

import io.adev.stabun.core.wrapper.StatisticsWrapper
import io.adev.stabun.core.wrapper.StatisticsWrapperStub
import io.adev.stabun_facebook.FacebookStatisticsWrapper
import io.adev.stabun_firebase.FirebaseStatisticsWrapper
import io.adev.stabun_flurry.FlurryStatisticsWrapper
import io.adev.stabun_flyer.FlyerStatisticsWrapper
import io.adev.stabun_google.GoogleStatisticsWrapper
import io.adev.stabun_yandex.YandexStatisticsWrapper
import ru.syneren.appinfo.AppInfo
import ru.syneren.utils.NapApplication

val facebookWrapper: StatisticsWrapper =
        if (AppInfo.facebookAnalyticsKey != "") {
            object : FacebookStatisticsWrapper(AppInfo.facebookAnalyticsKey, NapApplication.appContext) {

            }
        } else {
            StatisticsWrapperStub()
        }

val firebaseWrapper: StatisticsWrapper =
        if (AppInfo.firebaseAnalyticsKey != "") {
            object : FirebaseStatisticsWrapper(AppInfo.firebaseAnalyticsKey, NapApplication.appContext) {}
        } else {
            StatisticsWrapperStub()
        }

val flurryWrapper: StatisticsWrapper =
        if (AppInfo.flurryAnalyticsKey != "") {
            object : FlurryStatisticsWrapper(AppInfo.flurryAnalyticsKey, NapApplication.appContext) {}
        } else {
            StatisticsWrapperStub()
        }

val flyerWrapper: StatisticsWrapper =
        if (AppInfo.flyerAnalyticsKey != "") {
            object : FlyerStatisticsWrapper(AppInfo.flyerAnalyticsKey, NapApplication.appContext) {}
        } else {
            StatisticsWrapperStub()
        }

val googleWrapper: StatisticsWrapper =
        if (AppInfo.googleAnalyticsKey != "") {
            object : GoogleStatisticsWrapper(AppInfo.googleAnalyticsKey, NapApplication.appContext) {}
        } else {
            StatisticsWrapperStub()
        }

/**
 * A second Google wrapper with its own key; when both Google keys are set, each becomes a separate
 * wrapper in the list.
 */
val googleWrapperNap: StatisticsWrapper =
        if (AppInfo.googleAnalyticsKeyNap != "") {
            object : GoogleStatisticsWrapper(AppInfo.googleAnalyticsKeyNap, NapApplication.appContext) {}
        } else {
            StatisticsWrapperStub()
        }

val yandexWrapper: StatisticsWrapper =
        if (AppInfo.yandexAnalyticsKey != "") {
            // Unlike the others, the Yandex wrapper also receives the application instance.
            object : YandexStatisticsWrapper(AppInfo.yandexAnalyticsKey, NapApplication.appContext, NapApplication.instance) {

            }
        } else {
            StatisticsWrapperStub()
        }

/**
 * Declared last so every wrapper above is already initialised when the list is built.
 */
val allWrappers = listOf(
        facebookWrapper,
        firebaseWrapper,
        flurryWrapper,
        flyerWrapper,
        googleWrapper,
        googleWrapperNap,
        yandexWrapper
)

/*
 * Loads the newsstand screen's data through Rx use cases that deliver on the Android main thread,
 * and turns the view's clicks into downloads, purchases, deletions, logins and promo code
 * activations. onRecreate has to run before any other call, since view, downloadContract and
 * issueOpener are lateinit and the other paths read them. loadAll leads to issues, banners and
 * subscriptions. loadIssues picks storage or server by mode and feeds display, which splits
 * special issues from regular ones. Covers are cached per issue id in covers, and coversLoading
 * keeps at most one cover request per issue in flight.
 */
package ru.syneren.newsstand.presenter

import android.app.Activity
import android.content.Context
import android.widget.Toast
import io.adev.rxwrapper.ObservableFactory
import io.adev.rxwrapper.observer
import io.adev.rxwrapper.useCase
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.data.source.cloud.exceptions.InvalidLoginOrPasswordException
import ru.syneren.data.source.rx.data_source.issue_cover.criteria.GetIssueCoverCriteria
import ru.syneren.data.source.rx.data_source.issue_delete.DeleteIssueDataSource
import ru.syneren.data.source.rx.data_source.issue_delete.criteria.DeleteIssueCriteria
import ru.syneren.data.source.rx.data_source.issues_storage.GetStorageIssuesDataSource
import ru.syneren.data.source.rx.data_source.banners.criteria.GetBannersCriteria
import ru.syneren.data.source.rx.data_source.issues_with_covers.criteria.GetIssuesWithCoversCriteria
import ru.syneren.data.source.rx.data_source.login.LoginDataSource
import ru.syneren.data.source.rx.data_source.login.criteria.LoginCriteria
import ru.syneren.data.source.rx.data_source.promocode_activate.ActivatePromocodeDataSource
import ru.syneren.data.source.rx.data_source.promocode_activate.criteria.ActivatePromocodeCriteria
import ru.syneren.data.source.rx.query.BuyObservableFactory
import ru.syneren.data.source.rx.query.GetBannersObservableFactory
import ru.syneren.data.source.rx.query.GetIssueCoverObservableFactory
import ru.syneren.data.source.rx.query.GetMagazinesObservableFactory
import ru.syneren.data.source.rx.query.GetSubscriptionsInfoObservableFactory
import ru.syneren.data.source.rx.query.GetUpdatedBoughtIssuesWithCoversObservableFactory
import ru.syneren.download.IssueDownloadState
import ru.syneren.download.contract.DownloadContract
import ru.syneren.download.contract.DownloadListener
import ru.syneren.ktutils.isLand
import ru.syneren.newsstand.R
import ru.syneren.newsstand.view.NewsstandContract
import ru.syneren.newsstand.view.NewsstandMode
import ru.syneren.newsstand.view.contact_us.contactUs
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.purchase.rx.transcation_buy.criteria.BuyCriteria
import ru.syneren.purchase.rx.transcations_get.inAppType
import ru.syneren.purchase.rx.transcations_get.subsType
import ru.syneren.utils.NapApplication
import ru.syneren.viewer.link.open.IssueOpener
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Drives the newsstand screen: loads magazines, issues with covers and bought state, banners and
 * subscription prices through the query factories, and runs the user's commands (download, open,
 * buy, delete, login, promo code). One presenter serves every screen instance of the process.
 */
class NewsstandPresenter(activity: Activity) : NewsstandContract.Presenter {

    companion object {
        private val log = NapLoggerFabric.create(NewsstandPresenter::class.java.simpleName)
        /**
         * In REGULAR mode display sends issues whose filter equals this exact string to the
         * special list, and all others to the regular list.
         */
        private const val specialsFilter = "Спецвыпуски"
    }

    /**
     * Set only in onRecreate; reading any of these three before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view: NewsstandContract.View
    private lateinit var downloadContract: DownloadContract
    private lateinit var issueOpener: IssueOpener

    /**
     * Read on each use, so loaders and getString get the application context rather than the
     * screen.
     */
    private val context: Context get() = NapApplication.appContext
    /**
     * Casts the current view, so calls that need screen throw ClassCastException unless the view
     * given to onRecreate is an Activity.
     */
    private val screen: Activity get() = view as Activity

    private var mode = NewsstandMode.REGULAR
    /**
     * Holds the last list passed to display; onItemClick and onDeleteIssueClick look issues up
     * here first.
     */
    private var shownIssues = emptyList<IssueModel>()
    private var magazines = emptyList<MagazineModel20>()
    /**
     * Maps an issue id to its covers by role. loadIssues and loadCovers fill it, and
     * onMagazineSelected clears it so that getIssueCover requests covers again.
     */
    private val covers = mutableMapOf<Int, Map<String, IssueCoverModel?>>()
    /**
     * Holds the ids with a cover request in flight. loadCovers removes the id on complete or
     * error, so a failed request is tried again at the next getIssueCover for that id.
     */
    private val coversLoading = mutableSetOf<Int>()

    private val main = AndroidSchedulers.mainThread()
    private val magazinesUseCase = GetMagazinesObservableFactory().useCase(main)
    private val loginUseCase = LoginDataSource().useCase(main)
    private val promocodeUseCase = ActivatePromocodeDataSource().useCase(main)
    private val storageIssuesUseCase = GetStorageIssuesDataSource().useCase(main)
    /**
     * The delete source keeps the application context from the getter, behind a WeakReference.
     */
    private val deleteUseCase = DeleteIssueDataSource(WeakReference(context)).useCase(main)

    /**
     * A single instance, so the listener that onPause removes is the same object that onResume
     * added.
     */
    private val downloadListener = object : DownloadListener {
        override fun onIssueDownloadStateChange(issueId: Int, downloadState: IssueDownloadState) {
            view.onIssueDownloadStateChange(issueId, downloadState)
            // A finished download changes the stored state of the issue: show it again from storage
            if (downloadState == IssueDownloadState.NONE) loadIssues()
        }

        override fun onIssueProgressChange(issueId: Int, progressInPercents: Int) {
            view.onIssueProgressChange(issueId, progressInPercents)
        }
    }

    override fun onRecreate(view: NewsstandContract.View, downloadContract: DownloadContract,
                            issueOpener: IssueOpener) {
        this.view = view
        this.downloadContract = downloadContract
        this.issueOpener = issueOpener
    }

    override fun onCreate() {
        // onReload repeats these steps: show the loading state, then reload everything.
        view.displayLoading()
        loadAll()
        issueOpener.executeOpenLastIssueIfNeeded()
    }

    override fun onResume() {
        downloadContract.addDownloadListener(downloadListener)
    }

    override fun onPause() {
        downloadContract.removeDownloadListener(downloadListener)
    }

    override fun onReload() {
        onCreate()
    }

    /**
     * Switching mode reloads issues from the source that the new mode picks; shownIssues is
     * replaced when the result arrives.
     */
    override fun onNewsstandModeClick() {
        mode = NewsstandMode.REGULAR
        loadIssues()
    }

    override fun onDeleteModeClick() {
        mode = NewsstandMode.DELETE
        loadIssues()
    }

    override fun onContactUsClick() {
        contactUs(screen)
    }

    override fun onMagazineSelected(magazineId: Int) {
        // The current magazine is stored globally, and loadIssues reads it from there.
        MagazineModel20.setCurrentMagazine(magazineId)
        view.displayMagazines(magazineId, magazines)
        covers.clear()
        view.displayLoading()
        loadIssues()
        loadBanners()
    }

    override fun onItemClick(issueId: Int) {
        // Looks in the shown list first, then in IssueModel; an unknown id does nothing.
        val issue = shownIssues.firstOrNull { it.issueId == issueId } ?: IssueModel.get(issueId) ?: return
        view.showIssueDetails(issue, mode)
    }

    override fun onOpenClick(issueId: Int) {
        // An id unknown to IssueModel is ignored.
        IssueModel.get(issueId)?.let { issueOpener.openOrUpdateIssue(it, true) }
    }

    override fun onStartDownloadClick(issueId: Int) = downloadContract.startIssueDownload(issueId)

    override fun onSuspendDownloadClick(issueId: Int) = downloadContract.suspendIssueDownload(issueId)

    /**
     * Issue and subscription purchases share buy and differ only in the transaction type passed.
     */
    override fun onBuyIssueClick(sku: String) = buy(sku, inAppType)

    override fun onBuySubscriptionClick(productId: String) = buy(productId, subsType)

    override fun onDeleteIssueClick(issueId: Int) {
        // The shown copy is flagged and redrawn at once. Both outcomes reload issues, so the list
        // matches storage whether or not the deletion went through.
        shownIssues.firstOrNull { it.issueId == issueId }?.isDeleting = true
        view.displayRegularIssues(shownIssues, mode)
        deleteUseCase.execute(observer(onComplete = { loadIssues() }, onError = { log.e(it); loadIssues() }),
                DeleteIssueCriteria(issueId))
    }

    override fun onLoginClick(login: String, password: String) {
        // Each successful emission reloads everything. A wrong login or password gets its own
        // message, and any other error shows the retry panel.
        loginUseCase.execute(observer(
                onNext = { loadAll() },
                onError = {
                    log.e(it)
                    if (it is InvalidLoginOrPasswordException) view.displayInvalidLoginOrPasswordError()
                    else view.displayRetryError(description(it))
                }), LoginCriteria(login, password))
    }

    override fun onActivatePromocodeClick(promocode: String) {
        // Success reloads only the issues. Errors are logged, and the view is not told about them.
        promocodeUseCase.execute(observer(onComplete = { loadIssues() }, onError = { log.e(it) }),
                ActivatePromocodeCriteria(promocode))
    }

    /**
     * Returns the cached cover for the role, or null. On a miss it starts loadCovers unless a load
     * is already running, and the view learns of the result through onIssueCoverAvailable. For
     * example, the first call for issue 5 returns null and starts a load; a second call before
     * that load ends returns null without starting a new request.
     */
    override fun getIssueCover(issueId: Int, role: String): IssueCoverModel? {
        val issueCovers = covers[issueId]
        if (issueCovers == null && issueId !in coversLoading) loadCovers(issueId)
        return issueCovers?.get(role)
    }

    /**
     * Issues are loaded for the current magazine as soon as the stored magazines are known, and again
     * when the server's list changes the current magazine. The magazines stream does not end while
     * the server is unreachable, so the issues' own error is what shows the retry panel.
     */
    private fun loadAll() {
        // Local to this call, so the first emission always loads issues. Later emissions reload
        // only when the current magazine id changes: current ids 3, 3, 7 load at the first and
        // third emissions.
        var issuesMagazineId: Int? = null
        magazinesUseCase.execute(observer(
                onNext = {
                    val currentMagazineId = MagazineModel20.getCurrentMagazine().magazineId
                    // An empty list (nothing stored yet) leaves the magazine switch as it is
                    if (it.isNotEmpty()) view.displayMagazines(currentMagazineId, it.also { magazines = it })
                    if (currentMagazineId != issuesMagazineId) {
                        issuesMagazineId = currentMagazineId
                        loadIssuesAndBanners()
                    }
                },
                onError = { log.e(it); loadIssuesAndBanners() }))
    }

    /**
     * Subscription prices are reloaded with the issues, and their errors are only logged.
     */
    private fun loadIssuesAndBanners() {
        loadIssues()
        loadBanners()
        GetSubscriptionsInfoObservableFactory(context).useCase(main)
                .execute(observer(onNext = { view.displaySubscriptions(it) }, onError = { log.e(it) }))
    }

    /**
     * DELETE mode lists stored issues. REGULAR mode asks for bought issues updated from the
     * server, with covers sized for the current orientation.
     */
    private fun loadIssues() {
        if (mode == NewsstandMode.DELETE) {
            storageIssuesUseCase.execute(observer(onNext = { display(it) }, onError = { onLoadError(it) }))
            return
        }
        var loaded = false
        // Covers that come with the issues go into the cache before display, so later
        // getIssueCover calls for these ids find them without a separate request.
        GetUpdatedBoughtIssuesWithCoversObservableFactory(context).useCase(main).execute(observer(
                onNext = { issuesWithCovers ->
                    loaded = true
                    issuesWithCovers.forEach { covers[it.issue.issueId] = it.covers }
                    display(issuesWithCovers.map { it.issue })
                },
                // Ending with no list at all (nothing stored, the server not reached) is a failure too
                onComplete = { if (!loaded) onLoadError(IOException("no issues received")) },
                onError = { onLoadError(it) }), GetIssuesWithCoversCriteria(screen.isLand()))
    }

    /**
     * An empty list shows the nothing-to-show state and leaves shownIssues empty. DELETE mode puts
     * every issue in the regular list and never calls displaySpecialIssues. For example, filters
     * [A, specials, B] in REGULAR mode give regular [A, B] and special [the middle one].
     */
    private fun display(issues: List<IssueModel>) {
        shownIssues = issues
        if (issues.isEmpty()) {
            view.displayNothingToShow()
            return
        }
        if (mode == NewsstandMode.REGULAR) {
            view.displayRegularIssues(issues.filter { it.filter != specialsFilter }, mode)
            view.displaySpecialIssues(issues.filter { it.filter == specialsFilter })
        } else {
            view.displayRegularIssues(issues, mode)
        }
    }

    private fun loadBanners() {
        // Banners come from the R.array.banners resource and the orientation, and their errors are
        // only logged.
        GetBannersObservableFactory(R.array.banners, context).useCase(main).execute(
                observer(onNext = { view.displayBanners(it) }, onError = { log.e(it) }),
                GetBannersCriteria(screen.isLand()))
    }

    private fun loadCovers(issueId: Int) {
        // Returns before marking the id as loading when IssueModel has no such issue, so each
        // getIssueCover call for it tries again.
        val issue = IssueModel.get(issueId) ?: return
        coversLoading.add(issueId)
        // The cache keeps null-valued roles, so getIssueCover returns null for those roles without
        // reloading. The view gets only the non-null covers, and the cast is unchecked because
        // filterValues keeps the nullable value type.
        GetIssueCoverObservableFactory(issue).useCase(main).execute(observer(
                onNext = { issueCovers ->
                    covers[issueId] = issueCovers
                    @Suppress("UNCHECKED_CAST")
                    view.onIssueCoverAvailable(issueId, issueCovers.filterValues { it != null } as Map<String, IssueCoverModel>)
                },
                onComplete = { coversLoading.remove(issueId) },
                onError = { log.e(it); coversLoading.remove(issueId) }), GetIssueCoverCriteria(screen.isLand()))
    }

    private fun buy(productId: String, transactionType: String) {
        // The activity is captured when the purchase starts, so the toast goes to that activity
        // even if the view changes later.
        val activity = screen
        BuyObservableFactory(activity).useCase(main).execute(observer(
                onNext = { if (it.isPresent) loadIssues() },
                onError = {
                    log.e(it)
                    Toast.makeText(activity, R.string.can_not_buy, Toast.LENGTH_LONG).show()
                }), BuyCriteria(AppInfo.base64EncodedPublicKey, productId, transactionType))
    }

    private fun onLoadError(e: Throwable) {
        log.e(e)
        view.displayRetryError(description(e))
    }

    /**
     * Adds the error message on a new line when there is one. A message "timeout" gives the
     * load_failed text, a line break, then "timeout"; a null message gives the load_failed text
     * alone.
     */
    private fun description(e: Throwable) = context.getString(R.string.load_failed) +
            (e.message?.let { "\n$it" } ?: "")
}

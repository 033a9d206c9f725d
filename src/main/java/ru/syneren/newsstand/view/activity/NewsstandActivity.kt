/*
 * Runs the newsstand screen as the view half of a presenter pair. The screen shows regular issues,
 * special issues, banners, a drawer menu and an optional magazine spinner. The presenter lives in
 * the companion object, so one instance outlives activity recreation, and each new activity
 * rebinds itself to it during construction. User actions from list callbacks, banner links, the
 * drawer and dialogs go to the presenter. The presenter answers through the display and on
 * methods, which switch view visibility and push data or download updates into the adapters and
 * the details holder. Adapters read download state and covers through a bridge backed by the
 * download contract and the presenter.
 */
package ru.syneren.newsstand.view.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActionBarDrawerToggle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.text.Html
import android.view.Gravity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView

import io.adev.log_base.LogCollector

import kotlinx.android.synthetic.main.action_bar_spinner.*
import kotlinx.android.synthetic.main.activity_newsstand.*

import org.jetbrains.anko.onClick
import org.jetbrains.anko.wrapContent

import ru.syneren.appinfo.AppInfo
import ru.syneren.data.entity.banner.UniversalBannerModel
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.download.IssueDownloadState
import ru.syneren.download.contract.DownloadContractImpl
import ru.syneren.ktutils.isLand
import ru.syneren.newsstand.R
import ru.syneren.newsstand.presenter.NewsstandPresenter
import ru.syneren.newsstand.utils.dp
import ru.syneren.newsstand.view.NewsstandContract
import ru.syneren.newsstand.view.NewsstandMode
import ru.syneren.newsstand.view.activity.base.BaseActivity
import ru.syneren.newsstand.view.adapter.banners.BannerItemCallback
import ru.syneren.newsstand.view.adapter.banners.BannersAdapter
import ru.syneren.newsstand.view.adapter.issues.RegularAdapter
import ru.syneren.newsstand.view.adapter.issues.SpecialsAdapter
import ru.syneren.newsstand.view.adapter.issues.holder.DetailsIssueHolder
import ru.syneren.newsstand.view.adapter.issues.holder.IssueItemBridge
import ru.syneren.newsstand.view.adapter.issues.holder.IssueItemCallback
import ru.syneren.newsstand.view.adapter.issues.holder.state.IssueItemState
import ru.syneren.newsstand.view.adapter.magazines.MagazineItemCallback
import ru.syneren.newsstand.view.adapter.magazines.MagazinesAdapter
import ru.syneren.newsstand.view.debug.sharePostmanDump
import ru.syneren.newsstand.view.dialog.ActivatePromocodeDialog
import ru.syneren.newsstand.view.dialog.DeleteIssueDialog
import ru.syneren.newsstand.view.dialog.LoginDialogManager
import ru.syneren.newsstand.view.dialog.SubscriptionsDialog
import ru.syneren.newsstand.view.menu.MenuAdapter
import ru.syneren.newsstand.view.view.banner.BannerAutoChanger
import ru.syneren.publog.NapLoggerFabric
import ru.syneren.purchase.rx.transcations_get.TransactionInfo
import ru.syneren.utils.screen.newsstand.NewsstandBoundsManager
import ru.syneren.viewer.link.BannerLinkProcessor
import ru.syneren.viewer.link.BannerLinkProcessorCallback
import ru.syneren.viewer.link.BannerLinkProcessorImpl
import ru.syneren.viewer.link.open.IssueOpenerImpl

class NewsstandActivity : BaseActivity(), NewsstandContract.View{

    /**
     * Shared by every instance of this activity, so the presenter and its flag keep their values
     * across rotations for the life of the process.
     */
    companion object {
        private val log: LogCollector = NapLoggerFabric.create(NewsstandActivity::class.java.simpleName)

        /**
         * Guards the single creation of the presenter. The lateinit property cannot be read before
         * its first assignment.
         */
        private var isPresenterInit: Boolean = false

        /**
         * Only the companion assigns it (private set). Other code in the module can only read it.
         */
        internal lateinit var presenter: NewsstandContract.Presenter
            private set
    }

    /**
     * A new contract is made per activity instance and handed to the presenter in onRecreate,
     * together with the opener built from it.
     */
    private val downloadContract = DownloadContractImpl()
    /**
     * Lets adapters and the details holder ask for download state, progress and covers without
     * holding the contract or the presenter. Each call is resolved at the moment it is made.
     */
    private val issueItemBridge = object : IssueItemBridge {
        override fun getIssueDownloadState(issueId: Int): IssueDownloadState =
                downloadContract.getIssueDownloadState(issueId)

        override fun getIssueDownloadProgressInPercents(issueId: Int): Int =
                downloadContract.getIssueDownloadProgressInPercents(issueId)

        override fun getIssueCover(issueId: Int, role: String): IssueCoverModel? =
                presenter.getIssueCover(issueId, role)
    }

    /**
     * Used by both the presenter (through onRecreate) and bannerLinkProcessor.
     */
    private val issueOpener = IssueOpenerImpl(downloadContract, this)

    /**
     * Runs during construction, after the property initializers above it. downloadContract and
     * issueOpener are therefore already built when passed here, and moving this block above them
     * would pass null. It also runs before onCreate, so the presenter knows this view before
     * presenter.onCreate is called.
     */
    init {
        if (!isPresenterInit) {
            presenter = NewsstandPresenter(this)
            isPresenterInit = true
        }
        presenter.onRecreate(this, downloadContract, issueOpener)
    }

    /**
     * Assigned in initView. Any use before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var regularAdapter: RegularAdapter
    /**
     * Stays null when AppInfo.isSingleMagazine() is true, which is why callers use safe calls.
     */
    private var magazinesAdapter: MagazinesAdapter? = null

    /**
     * Updated only by the drawerToggle callbacks. Back and home handling read it to decide whether
     * to close or open the drawer.
     */
    private var isDrawerShowed: Boolean = false
    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * Dispatches on the row id, not the position, against MenuAdapter constants. An id with no
     * match does nothing except close the drawer. The drawer closes after every click, including
     * those that open a dialog.
     */
    private val onMenuItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        when (id) {
            MenuAdapter.NEWSSTAND_ID -> presenter.onNewsstandModeClick()
            MenuAdapter.DELETE_ISSUES_ID -> presenter.onDeleteModeClick()
            MenuAdapter.CONTACT_US_ID -> presenter.onContactUsClick()
            MenuAdapter.PROMOCODE_ID -> showActivatePromocodeDialog()
            MenuAdapter.SUBSCRIPTIONS_ID -> showSubscriptionsDialog()
            MenuAdapter.LOGIN_ID -> showLoginDialog()
            MenuAdapter.SEND_DUMP_ID -> sharePostmanDump(this)
        }
        dlMain.closeDrawers()
    }

    private val magazineItemCallback = object : MagazineItemCallback {
        override fun onMagazineSelected(magazineId: Int) {
            presenter.onMagazineSelected(magazineId)
        }
    }

    /**
     * Maps the action button's current state to a presenter call.
     */
    private val issueItemCallback = object : IssueItemCallback {
        override fun onItemClick(issue: IssueModel) {
            presenter.onItemClick(issue.issueId)
        }

        // DELETE asks for confirmation through a dialog first. DELETING is ignored, so taps while
        // a deletion runs have no effect.
        override fun onItemActionClick(issue: IssueModel, state: IssueItemState) {
            when (state) {
                IssueItemState.OPEN -> presenter.onOpenClick(issue.issueId)
                IssueItemState.DOWNLOAD -> presenter.onStartDownloadClick(issue.issueId)
                // Purchase is keyed by the issue's sku, not its id.
                IssueItemState.BUY -> presenter.onBuyIssueClick(issue.sku)
                IssueItemState.DOWNLOADING -> presenter.onSuspendDownloadClick(issue.issueId)
                IssueItemState.DELETE -> showDeleteIssueDialog(issue)
                IssueItemState.DELETING -> {}
            }
        }

        override fun onSubscriptionClick() {
            showSubscriptionsDialog()
        }
    }

    /**
     * Called only on a click, long after construction, so bannerLinkProcessor, declared below, is
     * set by then.
     */
    private val bannerItemCallback = object : BannerItemCallback {
        override fun onBannerClick(banner: UniversalBannerModel) {
            //banner link
            bannerLinkProcessor.executeProcessLink(banner.href)
        }
    }

    /**
     * Hands links to the processor, which uses issueOpener and calls back here for purchase,
     * subscription-list and plain web links.
     */
    private val bannerLinkProcessor: BannerLinkProcessor = BannerLinkProcessorImpl(issueOpener, object : BannerLinkProcessorCallback {

        override fun onBuyIssueLink(sku: String) {
            presenter.onBuyIssueClick(sku)
        }

        override fun onBuySubscriptionLink(productId: String) {
            presenter.onBuySubscriptionClick(productId)
        }

        override fun onListSubscriptionsLink() {
            showSubscriptionsDialog()
        }

        // Web links are given to whatever activity handles ACTION_VIEW for the uri.
        override fun onHttpLink(uri: Uri) {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = uri
            })
        }
    })

    private val specialAdapter = SpecialsAdapter(this, issueItemCallback, issueItemBridge)
    private val bannersAdapter = BannersAdapter(this, bannerItemCallback)
    /**
     * Each tick moves the banner pager one page forward with smooth scrolling. vpBanners is looked
     * up when the lambda runs, so ticks need the layout set; start() is only called from
     * initBanners after setContentView.
     */
    private val bannerAutoChanger = BannerAutoChanger({vpBanners.setCurrentItem(vpBanners.currentItem + 1, true)})

    /**
     * Lazy because iivDetails exists only after setContentView. The first read of id in the
     * on*Change callbacks also creates it.
     */
    private val detailsItemHolder: DetailsIssueHolder by lazy {
        DetailsIssueHolder(iivDetails, issueItemCallback, issueItemBridge)
    }

    /**
     * The delete goes to the presenter only after the user confirms. The issue id is captured in
     * the closure.
     */
    private fun showDeleteIssueDialog(issue: IssueModel) {
        DeleteIssueDialog.show(activity = this, issueId = issue.issueId, onDeleteClick = {
            presenter.onDeleteIssueClick(issue.issueId)
        })
    }

    private fun showSubscriptionsDialog() {
        SubscriptionsDialog.show(activity = this, onBuySubscriptionClick = {
            productId ->
            presenter.onBuySubscriptionClick(productId)
        })
    }

    private fun showLoginDialog() {
        LoginDialogManager.show(this, object : LoginDialogManager.OnLoginListener {
            override fun onLoginClick(login: String, password: String) {
                presenter.onLoginClick(login, password)
            }
        })
    }

    private fun showActivatePromocodeDialog() {
        ActivatePromocodeDialog.show(activity = this, onActivateClick = {
            promocode ->
            presenter.onActivatePromocodeClick(promocode)
        })
    }

    /**
     * Lifecycle events are forwarded after the framework call, so the presenter sees a resumed or
     * paused activity.
     */
    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    /**
     * The order matters. The layout must be set before initView touches the synthetic views, and
     * presenter.onCreate comes last so its display callbacks find regularAdapter and the lists
     * ready.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_newsstand)
        initView()
        presenter.onCreate()
        if (AppInfo.isPushesSupported()) startService(Intent(this, ru.syneren.push.RegistrationIntentService::class.java))
    }

    /**
     * updateGridColumnsNum sets rvArchive's layout manager before the adapter is attached.
     */
    private fun initView() {
        initToolbar()
        initDrawer()
        initBanners()
        updateGridColumnsNum()
        forceOrientationIfNeeded()
        regularAdapter = RegularAdapter(iivFirst, this, issueItemCallback, issueItemBridge)
        rvArchive.adapter = regularAdapter

        rvArchive.scrollTo(0, 0)

        // hvArchive is attached only after rvArchive has both its layout manager and adapter.
        hvArchive.attachTo(rvArchive)
        hlvSpecials.adapter = specialAdapter

        // The details view starts closed. While it is open, the home icon becomes a back arrow and
        // the drawer is locked shut, so it cannot be swiped over the details.
        iivDetails.close()
        tvReload.onClick { presenter.onReload() }

        iivDetails.onOpen {
            setHomeIcon(R.drawable.ic_back)
            dlMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }

        iivDetails.onClose {
            setHomeIcon(R.drawable.ic_drawer)
            dlMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
    }

    /**
     * Banner height depends on orientation, and the pager and abBanners get the same value.
     * displayBanners repeats this sizing, or sets 0, once data arrives.
     */
    private fun initBanners() {
        val bannersH = NewsstandBoundsManager.getBannerImageH(isLand())
        vpBanners.layoutParams.height = bannersH
        vpBanners.requestLayout()
        abBanners.layoutParams.height = bannersH
        abBanners.requestLayout()
        vpBanners.offscreenPageLimit = 1
        vpBanners.adapter = bannersAdapter
        // The first touch stops auto-changing for good, since nothing here restarts it. The event
        // is still passed to the pager's own onTouchEvent so swiping works, and it is then
        // consumed.
        vpBanners.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean  {
                bannerAutoChanger.stop()
                v.onTouchEvent(event)
                return true
            }
        })
        diBanners.setViewPager(vpBanners)
        bannerAutoChanger.start()
    }

    /**
     * The spinner layout is inflated into the toolbar only for multi-magazine apps. spMagazines
     * can be reached only after that inflate, hence the non-null assertions.
     */
    private fun initToolbar() {
        setSupportActionBar(tbMain)
        setHomeIcon(R.drawable.ic_drawer)

        if (!AppInfo.isSingleMagazine()) {
            layoutInflater.inflate(R.layout.action_bar_spinner, tbMain)
            magazinesAdapter = MagazinesAdapter(magazineItemCallback, this)
            magazinesAdapter?.setDropDownViewResource(R.layout.item_spinner)
            spMagazines!!.setAdapter(magazinesAdapter)
            spMagazines!!.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Forwards the selected position to the adapter, which was built with
                    // magazineItemCallback.
                    magazinesAdapter!!.onMagazineSelectClick(position)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
        }
    }

    fun doNothing(view: View) {

    }

    /**
     * The two checks are independent, but AppInfo.isTab splits them, so at most one orientation is
     * requested. The USER_ variants still allow both sides of that orientation.
     */
    private fun forceOrientationIfNeeded() {
        if (AppInfo.forceLandscapeForTablet && AppInfo.isTab) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
        }
        if (AppInfo.forcePortraitForSmartphone && !AppInfo.isTab) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }
    }

    /**
     * Sets the home-as-up flag and title only when an action bar exists. initToolbar must run
     * first to install tbMain.
     */
    private fun initDrawer() {
        if (supportActionBar != null) supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        if (supportActionBar != null) supportActionBar!!.setDefaultDisplayHomeAsUpEnabled(true)

        if (supportActionBar != null) {
            // The mask drops the alpha byte before formatting as six hex digits, e.g. 0xFF3366CC
            // becomes "#3366CC" for the font tag.
            val s = String.format("#%06X",
                    0xFFFFFF and AppInfo.colorActionBarTitle)
            supportActionBar!!.title = Html.fromHtml(
                    "<font color=\"$s\">" + AppInfo.appName + "</font>")
        }

        // Both accessibility strings are empty. The overrides only keep isDrawerShowed in step
        // with the real drawer state.
        drawerToggle = object : ActionBarDrawerToggle(this, dlMain, R.drawable.ic_drawer,
                R.string.empty, R.string.empty) {
            override fun onDrawerClosed(view: View?) {
                super.onDrawerClosed(view)
                isDrawerShowed = false
            }

            override fun onDrawerOpened(drawerView: View?) {
                super.onDrawerOpened(drawerView)
                isDrawerShowed = true
            }
        }
        dlMain.setDrawerListener(drawerToggle)
        lvDrawer.setAdapter(MenuAdapter(this))
        lvDrawer.setOnItemClickListener(onMenuItemClickListener)
    }

    /**
     * The column count comes from integer resources chosen by orientation, so a rotation rebuilds
     * the grid with the other value.
     */
    private fun updateGridColumnsNum() {
        val resourceId = when (isLand()) {
            true -> {
                R.integer.landscape_column_num
            }
            false -> {
                R.integer.portrait_column_num
            }
        }
        val columnsNum = resources.getInteger(resourceId)
        rvArchive.layoutManager = GridLayoutManager(this, columnsNum)
    }

    /**
     * Public and takes a View so it can be used as a click handler. The home button calls it with
     * null.
     */
    @SuppressLint("RtlHardcoded")
    fun changeMenuShowed(view: View?) {
        if (isDrawerShowed) dlMain.closeDrawers()
        else dlMain.openDrawer(Gravity.LEFT)
    }

    private fun setHomeIcon(resId: Int) {
        if (supportActionBar != null) {
            supportActionBar!!.setHomeAsUpIndicator(resId)
        }
    }

    /**
     * Syncs the indicator after any state restore, so it matches the drawer. drawerToggle is
     * non-null because initDrawer ran in onCreate.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle!!.syncState()
    }

    /**
     * Back closes the open drawer first, then the details view, and only then leaves the activity.
     */
    override fun onBackPressed() {
        when {
            isDrawerShowed -> dlMain.closeDrawers()
            iivDetails!!.isVisible -> {
                iivDetails.close()
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Home closes the details view when it is open and otherwise toggles the drawer. The event is
     * reported as handled either way.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        when (item.itemId) {
            android.R.id.home -> {
                if (iivDetails.isVisible) {
                    iivDetails.close()
                }
                else {
                    changeMenuShowed(null)
                }
                handled = true
            }
            else -> handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    /**
     * This and the other display methods show one of loading, reload, empty or list, and hide the
     * other panels.
     */
    override fun displayLoading() {
        hvArchive.visibility = View.GONE
        rvArchive.visibility = View.GONE
        vgReload.visibility = View.GONE
        vgLoading.visibility = View.VISIBLE
        vNothingToShow.visibility = View.GONE
    }

    /**
     * Does nothing for single-magazine apps, where the adapter and spinner are absent.
     */
    override fun displayMagazines(currentMagazineId: Int, data: List<MagazineModel20>) {
        magazinesAdapter?.setData(currentMagazineId, data)
        spMagazines?.setSelection(0)
    }

    override fun displayNothingToShow() {
        hvArchive.visibility = View.GONE
        rvArchive.visibility = View.GONE
        vgReload.visibility = View.GONE
        vgLoading.visibility = View.GONE
        vNothingToShow.visibility = View.VISIBLE
    }

    /**
     * Arriving data closes any pending login dialog. The header and first-issue view are shown
     * only in REGULAR mode. DELETE hides specials, and other modes leave specials as they were.
     * Empty data only hides the list and does not clear the adapter's previous items.
     */
    override fun displayRegularIssues(data: List<IssueModel>, mode: NewsstandMode) {
        LoginDialogManager.cancelIfNeeded()

        vgLoading.visibility = View.GONE
        vgReload.visibility = View.GONE
        vNothingToShow.visibility = View.GONE
        hvArchive.visibility = if (mode == NewsstandMode.REGULAR) {
            iivFirst.visibility = View.VISIBLE
            View.VISIBLE
        } else {
            iivFirst.visibility = View.GONE
            View.GONE
        }
        if (mode == NewsstandMode.DELETE) {
            vgSpecialsContainer.visibility = View.GONE
        }

        if (!data.isEmpty()) {
            regularAdapter.setData(data, mode)
            rvArchive.visibility = View.VISIBLE
        } else {
            rvArchive.visibility = View.GONE
        }
    }

    /**
     * Sizes are built up from the list's own height to the header. With image 300, offsets 24 and
     * dp 2: list = 300 + 24 + 40 = 364. With a title height of 48 the container is 412, and with
     * iivFirst at 500 the header is 912. Title and iivFirst heights are measured values and read
     * as 0 before layout.
     */
    override fun displaySpecialIssues(data: List<IssueModel>) {

        if (!data.isEmpty()) {
            val imageHeight = NewsstandBoundsManager.getSpecialImageH(isLand())
            val offsets = resources.getDimensionPixelSize(R.dimen.specials_offsets)
            val bonusOffset = (20 * dp).toInt()
            val specialsListHeight = imageHeight + offsets + bonusOffset

            hlvSpecials.layoutParams.height = specialsListHeight
            hlvSpecials.requestLayout()

            val specialsContainerHeight = specialsListHeight + tvSpecialsTitle.height
            vgSpecialsContainer.layoutParams.height = specialsContainerHeight
            vgSpecialsContainer.requestLayout()

            //calculate heightHeader
            hvArchive.layoutParams.height = specialsContainerHeight + iivFirst.height
            hvArchive.requestLayout()
            specialAdapter.setData(data)
            vgSpecialsContainer.visibility = View.VISIBLE
        } else {
            hvArchive.layoutParams.height = wrapContent
            hvArchive.requestLayout()
            vgSpecialsContainer.visibility = View.GONE
        }
    }

    /**
     * Two banners are doubled, so [A, B] is set as [A, B, A, B]. Other counts pass as they are.
     * The dot count is refreshed after the adapter gets its data. An empty list collapses both
     * views to height 0.
     */
    override fun displayBanners(data: List<UniversalBannerModel>) {
        if (!data.isEmpty()) {
            bannersAdapter.setData(when {
                data.size == 2 -> data + data
                else -> data
            })
            diBanners.updateDotsCount()

            val bannersH = NewsstandBoundsManager.getBannerImageH(isLand())
            vpBanners.layoutParams.height = bannersH
            vpBanners.requestLayout()
            abBanners.layoutParams.height = bannersH
            abBanners.requestLayout()
            abBanners.visibility = View.VISIBLE
        } else {
            vpBanners.layoutParams.height = 0
            vpBanners.requestLayout()
            abBanners.layoutParams.height = 0
            abBanners.requestLayout()
            abBanners.visibility = View.GONE
        }
    }

    override fun displaySubscriptions(data: List<TransactionInfo>) {
        SubscriptionsDialog.setData(data)
    }

    override fun displayInvalidLoginOrPasswordError() {
        LoginDialogManager.handleException(
                getString(R.string.ld_err_invalid_log_pass),
                this,
                object : LoginDialogManager.OnLoginListener {
                    override fun onLoginClick(login: String, password: String) {
                        presenter.onLoginClick(login, password)
                    }
                })
    }

    /**
     * Unlike the other display methods, this leaves hvArchive's visibility as it was. The
     * description is also passed to LoginDialogManager with a listener that retries login through
     * the presenter.
     */
    override fun displayRetryError(description: String) {
        rvArchive.visibility = View.GONE
        vgLoading.visibility = View.GONE
        vNothingToShow.visibility = View.GONE
        tvRetryErrorDescription.setText(description)
        vgReload.visibility = View.VISIBLE

        LoginDialogManager.handleException(description,
                this,
                object : LoginDialogManager.OnLoginListener {
                    override fun onLoginClick(login: String, password: String) {
                        presenter.onLoginClick(login, password)
                    }
                })
    }

    /**
     * The start bounds come from the regular list first, then specials. If neither list has a
     * holder for the issue, nothing opens. The holder is bound before the view opens from those
     * bounds.
     */
    override fun showIssueDetails(issue: IssueModel, mode: NewsstandMode) {
        val issueId = issue.issueId

        val cover = regularAdapter.getCoverDisplayInfo(issueId, rvArchive)
                ?: specialAdapter.getCoverDisplayInfo(issueId, hlvSpecials)

        cover?.let {
            detailsItemHolder.bindData(issue, mode)
            iivDetails.open(it.left, it.top, it.width, it.height, it.drawable)
        }
    }

    /**
     * The details holder is updated only when it shows this issue. Both adapters are always told
     * and receive their own list view to find the matching holder.
     */
    override fun onIssueProgressChange(issueId: Int, progressInPercents: Int) {
        if (detailsItemHolder.id == issueId) {
            detailsItemHolder.bindProgress(progressInPercents)
        }
        regularAdapter.onIssueProgressChange(issueId, progressInPercents, rvArchive)
        specialAdapter.onIssueProgressChange(issueId, progressInPercents, hlvSpecials)
    }

    /**
     * Same routing as progress: the details holder if it shows this issue, then both adapters with
     * their list views.
     */
    override fun onIssueDownloadStateChange(issueId: Int, downloadState: IssueDownloadState) {
        if (detailsItemHolder.id == issueId) {
            detailsItemHolder.bindState(downloadState)
        }
        regularAdapter.onIssueDownloadStateChange(issueId, downloadState, rvArchive)
        specialAdapter.onIssueDownloadStateChange(issueId, downloadState, hlvSpecials)
    }

    /**
     * New covers follow the same path to the details holder and both lists, keyed by role as in
     * the bridge.
     */
    override fun onIssueCoverAvailable(issueId: Int, covers: Map<String, IssueCoverModel>) {
        if (detailsItemHolder.id == issueId) {
            detailsItemHolder.bindCover(covers)
        }
        regularAdapter.onIssueCoverAvailable(issueId, covers, rvArchive)
        specialAdapter.onIssueCoverAvailable(issueId, covers, hlvSpecials)
    }
}

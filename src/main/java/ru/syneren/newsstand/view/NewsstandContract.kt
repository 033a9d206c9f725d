/*
 * Defines the two sides of the newsstand screen. View has the calls the presenter makes to show
 * loading, magazines, issues, banners, subscriptions, errors, and per-issue download and cover
 * updates. Presenter has the calls the screen makes for lifecycle steps and user actions. Issues
 * are named by id throughout. getIssueCover is the one call that returns data to the view.
 */
package ru.syneren.newsstand.view

import ru.syneren.data.entity.banner.UniversalBannerModel
import ru.syneren.data.entity.issue.IssueCoverModel
import ru.syneren.data.entity.issue.IssueModel
import ru.syneren.data.entity.magazine.MagazineModel20
import ru.syneren.download.IssueDownloadState
import ru.syneren.download.contract.DownloadContract
import ru.syneren.purchase.rx.transcations_get.TransactionInfo
import ru.syneren.viewer.link.open.IssueOpener

interface NewsstandContract {

    interface View {
        fun displayLoading()
        fun displayMagazines(currentMagazineId: Int, data: List<MagazineModel20>)
        fun displayNothingToShow()
        /**
         * The mode goes with the list, so the items can differ between regular and delete
         * listings.
         */
        fun displayRegularIssues(data: List<IssueModel>, mode: NewsstandMode)
        fun displaySpecialIssues(data: List<IssueModel>)
        fun displayBanners(data: List<UniversalBannerModel>)
        fun displaySubscriptions(data: List<TransactionInfo>)
        fun displayInvalidLoginOrPasswordError()
        fun displayRetryError(description: String)
        fun showIssueDetails(issue: IssueModel, mode: NewsstandMode)
        fun onIssueProgressChange(issueId: Int, progressInPercents: Int)
        fun onIssueDownloadStateChange(issueId: Int, downloadState: IssueDownloadState)
        /**
         * NewsstandPresenter passes only the non-null covers here, keyed by role.
         */
        fun onIssueCoverAvailable(issueId: Int, covers: Map<String, IssueCoverModel>)
    }

    interface Presenter {
        /** A new screen instance takes over, with its own download contract and issue opener. */
        fun onRecreate(view: View, downloadContract: DownloadContract, issueOpener: IssueOpener)
        fun onCreate()
        fun onResume()
        fun onPause()
        fun onReload()
        fun onNewsstandModeClick()
        fun onDeleteModeClick()
        fun onContactUsClick()
        fun onMagazineSelected(magazineId: Int)
        fun onItemClick(issueId: Int)
        fun onOpenClick(issueId: Int)
        fun onStartDownloadClick(issueId: Int)
        fun onSuspendDownloadClick(issueId: Int)
        fun onBuyIssueClick(sku: String)
        fun onBuySubscriptionClick(productId: String)
        fun onDeleteIssueClick(issueId: Int)
        fun onLoginClick(login: String, password: String)
        fun onActivatePromocodeClick(promocode: String)
        /**
         * In NewsstandPresenter this returns null while a cover is unknown and starts loading it;
         * onIssueCoverAvailable follows when the cover arrives.
         */
        fun getIssueCover(issueId: Int, role: String): IssueCoverModel?
    }
}

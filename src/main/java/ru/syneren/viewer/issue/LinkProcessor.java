/*
 * Routes a link tapped inside an issue by its scheme. Store-style links (buy, subscribe, goto,
 * open) go to a BannerLinkProcessorImpl, which handles them on a background executor. http and
 * https links open in an in-app browser or an external app, and navto navigates the given
 * IssueView. Any other scheme is handed to the system as an ACTION_VIEW intent. Purchases
 * requested by the banner processor run through a buy use case, whose observer reports the outcome
 * with a toast and, on success, an analytics event.
 */
package ru.syneren.viewer.issue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import io.adev.rxwrapper.UseCase;
import io.adev.rxwrapper.UseCaseUtilsKt;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import java.lang.ref.WeakReference;

import ru.syneren.appinfo.AppInfo;
import ru.syneren.data.analytics.NewsstandAnalyticsSender;
import ru.syneren.data.entity.purchase.PurchaseModel;
import ru.syneren.data.source.rx.query.BuyObservableFactory;
import ru.syneren.download.contract.DownloadContract;
import ru.syneren.download.contract.DownloadContractImpl;
import ru.syneren.purchase.rx.iab_helper_get.Optional;
import ru.syneren.purchase.rx.transcation_buy.criteria.BuyCriteria;
import ru.syneren.utils.debug.DebugInfo;
import ru.syneren.utils.log.ALog;
import ru.syneren.viewer.R;
import ru.syneren.viewer.link.BannerLinkProcessor;
import ru.syneren.viewer.link.BannerLinkProcessorCallback;
import ru.syneren.viewer.link.BannerLinkProcessorImpl;
import ru.syneren.viewer.link.open.IssueOpener;
import ru.syneren.viewer.link.open.IssueOpenerImpl;

public class LinkProcessor {

	private final static String TAG = "LinkProcessor";

    private static final boolean DEBUG = DebugInfo.DEBUG_LinkProcessor;

	/**
	 * Held weakly; the observer callbacks check it before showing toasts and skip their work once
	 * it is cleared.
	 */
	private final WeakReference<Context> mContextWeak;
	private final UseCase<Optional<? extends PurchaseModel>, BuyCriteria> mBuyUseCase;
	private final IssueOpener mIssueOpener;
	private final DownloadContract mDownloadContract = new DownloadContractImpl();
	private final BannerLinkProcessor mBannerLinkProcessor;

	/**
	 * The context must be an Activity, since the buy factory receives it cast; any other context
	 * throws ClassCastException here.
	 */
	public LinkProcessor(Context context) {
		this.mContextWeak = new WeakReference<>(context);
		mBuyUseCase = UseCaseUtilsKt.useCase(new BuyObservableFactory((Activity) context), AndroidSchedulers.mainThread());
		mIssueOpener = new IssueOpenerImpl(mDownloadContract, context);
		mBannerLinkProcessor = new BannerLinkProcessorImpl(mIssueOpener, new BannerLinkProcessorCallback() {
			@Override
			public void onBuyIssueLink(String sku) {
				// Runs on the banner processor's executor thread; "inapp" marks a one-off product,
				// where the subscription branch passes "subs".
				mBuyUseCase.execute(createBuyObserver(), new BuyCriteria(AppInfo.base64EncodedPublicKey, sku, "inapp"));
			}

			@Override
			public void onBuySubscriptionLink(String sku) {
				mBuyUseCase.execute(createBuyObserver(), new BuyCriteria(AppInfo.base64EncodedPublicKey, sku, "subs"));
			}

			@Override
			public void onListSubscriptionsLink() {

			}

			@Override
			public void onHttpLink(Uri uri) {

			}
		});
	}

	/**
	 * Builds a fresh observer for every purchase, because an RxJava DisposableObserver can be
	 * subscribed only once.
	 */
	private DisposableObserver<Optional<? extends PurchaseModel>> createBuyObserver() {
		return new DisposableObserver<Optional<? extends PurchaseModel>>() {
			@Override
			public void onNext(Optional<? extends PurchaseModel> value) {
				Context c = LinkProcessor.this.mContextWeak.get();
				// An empty Optional, or a cleared context, skips both the analytics event and the
				// success toast.
				if (c != null && value.isPresent()) {
					// Отправляем событие о покупке в аналитику
					NewsstandAnalyticsSender.INSTANCE.onNewPurchase(value.getValue());
					Toast.makeText(c, c.getString(R.string.issue_buy_successful), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError(Throwable e) {
				Context context = LinkProcessor.this.mContextWeak.get();
				if (context != null) {
					Toast.makeText(context, context.getString(R.string.can_not_buy), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onComplete() {

			}
		};
	}

	public void link(String href, boolean forceOpenInWebView, IssueView issueView, Context context) {
		try {
			if (DEBUG) ALog.i(TAG, "processing link, uri = %s", href);
			
			// The scheme is everything before the first colon; a link without one throws here and
			// is only logged by the outer catch.
			String scheme = href.substring(0, href.indexOf(":"));
			int hashIndex = href.indexOf("#");
			
			String authority = href.substring(href.indexOf("://") + 3);
			String fragment = "";
			
			if(hashIndex != -1) {
				authority = href.substring(href.indexOf("://") + 3, hashIndex);
				fragment = href.substring(href.indexOf("#") + 1);
			}
			
			switch(scheme) {
				case "buy":
				case "subscribe":
				case "goto":
				case "open":
					mBannerLinkProcessor.executeProcessLink(href);
					break;
				case "http":
				case "https":
					try {
						// The in-app BrowserActivity is used only when the caller asks for it and
						// the app-wide default-browser flag is off.
						if (forceOpenInWebView && !AppInfo.interactiveForceDefaultBrowser) {
							Intent browserIntent = new Intent(context, BrowserActivity.class);
							browserIntent.putExtra("url", href);
							context.startActivity(browserIntent);
						} else {
							Intent httpIntent = new Intent(Intent.ACTION_VIEW);
							httpIntent.setData(Uri.parse(href));
							context.startActivity(httpIntent);
						}
					}catch(Throwable e) {
						ALog.e(TAG, e);
					}
					break;
				case "navto":
					if(authority.equals("relative/next")) {
						issueView.nextArticle();
					}else if(authority.equals("relative/prev")) {
						issueView.prevArticle();
					}else{
						// An empty fragment means position 0; a non-numeric one throws
						// NumberFormatException, which the outer catch logs.
						issueView.navTo(authority, fragment.equals("") ? 0 : Float.valueOf(fragment));
					}
					break;
				default:
					// If no app handles the scheme, startActivity throws and the outer catch only
					// logs it.
					Intent unknownIntent = new Intent(Intent.ACTION_VIEW);
					Uri unknownSchemeUri = Uri.parse(href);
					unknownIntent.setData(unknownSchemeUri);
					context.startActivity(unknownIntent);
					break;
			}
		} catch (Throwable e) {
			ALog.e(TAG, e);
		}
	}
}

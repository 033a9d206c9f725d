/*
 * Actions a processed link requests: buy an issue or subscription, list subscriptions, open an
 * http URI.
 */
package ru.syneren.viewer.link;

import android.net.Uri;

public interface BannerLinkProcessorCallback {

    void onBuyIssueLink(String sku);
    void onBuySubscriptionLink(String sku);

    void onListSubscriptionsLink();

    void onHttpLink(Uri parse);
}

/*
 * Single entry point for handing a raw link string to a link processor.
 */
package ru.syneren.viewer.link;

public interface BannerLinkProcessor {

    void executeProcessLink(final String link);

}

/*
 * Splits a link into its source, lowercased protocol, the body after "://" and that body's
 * slash-separated segments; parsing never throws.
 */
package ru.syneren.viewer.link;

import java.util.regex.Pattern;

public class Url {

    private static final String PROTOCOL_DIVIDER =  "://";
    /**
     * Returned by parse on failure; its empty protocol matches no case and domain always returns
     * null.
     */
    public static final Url INVALID_URL = new Url("", "", "", new String[]{});

    private final String mSource;
    private final String mBody;
    private final String mProtocol;
    private final String[] mDomains;

    public static Url parse(String source) {
        Url url = INVALID_URL;

        try {
            int protocolIndex = source.indexOf(PROTOCOL_DIVIDER);
            // With no "://" indexOf is -1 and substring throws, leaving INVALID_URL.
            String protocol = source.substring(0, protocolIndex).toLowerCase();
            String body = source.substring(protocolIndex + PROTOCOL_DIVIDER.length());
            // String.split drops trailing empty segments, so "a/b/" gives two segments.
            String[] domains = body.split(Pattern.quote("/"));

            url = new Url(source, body, protocol, domains);
        } catch (Throwable th) {
            // pass
        }

        return url;
    }

    private Url(String source, String body, String protocol, String[] domains) {
        this.mSource = source;
        this.mBody = body;
        this.mProtocol = protocol;
        this.mDomains = domains;
    }

    public String source() {
        return mSource;
    }

    public String body() {
        return mBody;
    }

    public String protocol() {
        return mProtocol;
    }

    public String domain(int index) {
        // Null past the last segment; a negative index throws.
        return index < mDomains.length ? mDomains[index] : null;
    }
}

package io.adev.derectedviews.scrollable;

/**
 * Paging contract; page numbers are child indices of the pages layout.
 */
public interface Pager {

    /**
     * Sets current page
     *
     * @param pageNumber - page to scroll to
     * @param smooth     - if need to animate scrolling
     */
    void setPage(int pageNumber, boolean smooth);

    /**
     * Get current page
     */
    int getPage();

    /**
     * Get pages count
     *
     * @return pages count
     */
    int getPagesCount();

    /**
     * Add callback if pager changed
     *
     * @param onPageChangeListener - listener
     */
    void setOnPageChangeListener(OnPageChangeListener onPageChangeListener);
}

package app.callbacks;

/**
 * Implemented by a paging host activity so its pages' next/previous controls can turn the page.
 */
public interface PagingCallback {

    /**
     * Shows the next page; onPreviousPage below is the matching call for the page before.
     */
    void onNextPage();

    void onPreviousPage();
}

package com.cyvaren.app.tools;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener for paged lists: when the user scrolls within a few rows of the end, it asks
 * the subclass once for the next page, and asks again only after that page has added rows.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows may remain below the last visible one before the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE_INDEX = 1;

    private final LinearLayoutManager layoutManager;
    private int currentPage = STARTING_PAGE_INDEX;
    private int previousTotalItemCount = 0;
    /**
     * Starts true so that nothing is asked for until the first page has added rows to the list.
     */
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // A shorter list than before means it was replaced (e.g. refreshed), so paging restarts.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
            // An emptied list counts as still loading, so no page is asked for until rows come
            // back.
            loading = totalItemCount == 0;
        }

        // The list grew, so the page asked for has arrived.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // With 20 rows, a page is asked for once position 16 or later is the last one visible (16
        // + 5 > 20).
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
            // Set after the call, so the next request waits until the list grows past
            // totalItemCount.
            loading = true;
        }
    }

    /**
     * Called on the main thread with the page number this listener counts (2 for the first load
     * after the initial page) and the rows present.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}

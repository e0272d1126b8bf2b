package com.dalrito.lawyerframe.view.pullview;

/**
 * A list that refreshes when pulled down and loads the next page at its end.
 */
public interface IPullView {

    /** How the next page is asked for. */
    enum LoadMode {
        /** Scrolling to the end of the list (or tapping its footer) loads more. */
        PULL_TO_LOAD
    }

    void setLoadMode(LoadMode loadMode);

    void setOnRefreshListener(OnRefreshListener onRefreshListener);

    void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener);

    void refreshCompleted();

    void loadMoreCompleted(boolean hasMore);
}

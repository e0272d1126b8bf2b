package com.dalrito.lawyerframe.view.pullview;

/**
 * Called when the list reaches its end and has more to load.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}

package com.dalrito.lawyerframe.view.pullview;

/**
 * Called when the list is pulled down and released.
 */
public interface OnRefreshListener {
    void onRefresh();
}

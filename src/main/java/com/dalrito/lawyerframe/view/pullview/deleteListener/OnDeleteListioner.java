package com.dalrito.lawyerframe.view.pullview.deleteListener;

/**
 * Swipe-to-delete callbacks of PullListView.
 */
public interface OnDeleteListioner {

    /** Whether the row at this data position may show its delete button. */
    boolean isCandelete(int position);

    /** Delete the item with this id (the row's delete button calls it). */
    void onDelete(int ID);

    /** The shown delete button was put away again. */
    void onBack();
}

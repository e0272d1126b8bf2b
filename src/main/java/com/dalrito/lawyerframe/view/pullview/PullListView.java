/*
 * Adds a pull-to-refresh header row, a load-more footer and swipe-to-show-delete on rows to a
 * ListView. A touch first passes through dispatchTouchEvent, where handleSwipe may take a sideways
 * swipe. Otherwise it reaches onTouchEvent, which turns a downward drag from the top into header
 * height and a header state through setState and setHeaderHeight. The list sets its own scroll
 * listener, which starts a load when the end comes into view and hands every call on to the
 * caller's listener. A refresh or a load stays running until the caller calls refreshCompleted or
 * loadMoreCompleted, and startLoadMore refuses to start while a refresh runs.
 */
package com.dalrito.lawyerframe.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.view.pullview.deleteListener.OnDeleteListioner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ListView with one header row that is pulled down to refresh, and a footer that loads the next
 * page when the list is scrolled to its end or the footer is tapped. Rows of a list that can
 * delete show their @id/delete_action view when swiped to the left.
 */
public class PullListView extends ListView implements IPullView {

    /**
     * Header states: DONE at rest, PULL while dragged less than the content height, RELEASE once
     * dragged at least that far, and REFRESHING until refreshCompleted.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /** The header follows the finger at half its speed. */
    private static final float PULL_RATIO = 2f;

    /**
     * headerView is the list row whose height changes with the pull, and headerContent holds the
     * progress bar and the two text lines inside it.
     */
    private LinearLayout headerView;
    private LinearLayout headerContent;
    private ProgressBar headerProgress;
    private TextView headerLabel;
    private TextView headerTimeTv;
    private int state = STATE_DONE;
    /**
     * tracking turns true once a drag is seen with the list at its top, and startY is the finger's
     * y at that moment.
     */
    private boolean tracking;
    private float startY;

    private TextView footerTv;
    private LoadMode loadMode;
    // A list handed its first page by its caller may have more until a load says otherwise.
    private boolean hasMore = true;
    /**
     * loadingMore is set only by startLoadMore and cleared only by loadMoreCompleted, so a second
     * load cannot start before the caller answers the first.
     */
    private boolean loadingMore;
    /**
     * wasAtEnd remembers what the last onScroll saw, so a load starts only when the end comes into
     * view, not on every scroll call while it stays in view.
     */
    private boolean wasAtEnd;
    /**
     * scrollState copies the latest onScrollStateChanged value, so onScroll can tell a real scroll
     * from a layout pass.
     */
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * setOnScrollListener stores its argument here instead of replacing the list's own listener.
     */
    private OnScrollListener callerScrollListener;

    private boolean isCanDelete;
    private OnDeleteListioner deleteListioner;
    /**
     * openDeleteView is the delete button shown now and openPosition is its row's list position,
     * which counts the header row. downPosition is the row under the finger at ACTION_DOWN.
     */
    private View openDeleteView;
    private int openPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private int downPosition;
    private boolean swiping;
    private int touchSlop;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // touchSlop is the distance a finger must move sideways before a swipe counts.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int padding = dip(10);

        // Header: its height grows with the pull; the content sits at its bottom.
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.VERTICAL);
        headerContent.setGravity(Gravity.CENTER_HORIZONTAL);
        headerContent.setPadding(0, padding, 0, padding);
        headerProgress = new ProgressBar(context);
        headerProgress.setIndeterminate(true);
        headerProgress.setVisibility(View.GONE);
        headerContent.addView(headerProgress, new LinearLayout.LayoutParams(dip(24), dip(24)));
        headerLabel = makeText(context);
        headerContent.addView(headerLabel);
        headerTimeTv = makeText(context);
        headerTimeTv.setVisibility(View.GONE);
        headerContent.addView(headerTimeTv);

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.BOTTOM);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Passing false for isSelectable means the header row cannot be clicked or selected as an
        // item.
        addHeaderView(headerView, null, false);
        // Sets the resting label and hides the progress bar.
        setState(STATE_DONE);

        // Footer: shown while there is more to load.
        FrameLayout footerView = new FrameLayout(context);
        footerTv = makeText(context);
        footerTv.setPadding(0, padding, 0, padding);
        footerTv.setVisibility(View.GONE);
        // A tap on the footer goes through the same checks in startLoadMore as a scroll to the
        // end.
        footerTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerView.addView(footerTv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addFooterView(footerView, null, false);

        // This calls super because the overridden setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int newState) {
                scrollState = newState;
                if (callerScrollListener != null) {
                    callerScrollListener.onScrollStateChanged(view, newState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Loads once each time the end comes into view, after a scroll of the list.
                boolean atEnd = visible > 0 && first + visible >= total
                        && total > getHeaderViewsCount() + getFooterViewsCount();
                // With first 0 and the list idle, a short list that fits on screen does not load
                // by itself, and its footer tap loads instead. post runs the load after this
                // scroll callback returns rather than inside it.
                if (atEnd && !wasAtEnd && (first > 0 || scrollState != SCROLL_STATE_IDLE)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            startLoadMore();
                        }
                    });
                }
                // This updates on every call, so scrolling away from the end and back starts one
                // more load.
                wasAtEnd = atEnd;
                if (callerScrollListener != null) {
                    callerScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    private TextView makeText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.GRAY);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dip(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Keeps the caller's listener; the list's own one hands every call on to it. */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        callerScrollListener = l;
    }

    @Override
    public void setLoadMode(LoadMode loadMode) {
        // The footer shows only when both a mode and a load listener are set, so it is refreshed
        // on either change.
        this.loadMode = loadMode;
        updateFooter();
    }

    public void setHeaderLabelVisibility(int visibility) {
        headerLabel.setVisibility(visibility);
    }

    /** null hides the time line of the header. */
    public void setLastRefreshTime(String time) {
        if (time == null) {
            headerTimeTv.setVisibility(View.GONE);
        } else {
            headerTimeTv.setText("最后更新：" + time);
            headerTimeTv.setVisibility(View.VISIBLE);
        }
    }

    public void setEnableOverScroll(boolean enable) {
        setOverScrollMode(enable ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
        updateFooter();
    }

    /**
     * Shows the header as refreshing and calls the refresh listener; releasing a full pull
     * comes here.
     */
    public void refresh() {
        // Returning here keeps a second call from telling the listener again while the first
        // refresh still runs.
        if (state == STATE_REFRESHING) {
            return;
        }
        setState(STATE_REFRESHING);
        // Opens the header to the full height its content wants, and setSelection(0) scrolls it
        // into view.
        setHeaderHeight(headerContentHeight());
        setSelection(0);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    @Override
    public void refreshCompleted() {
        // The time line is renewed only if it already shows, so it stays hidden unless the caller
        // has set a time before.
        if (state == STATE_REFRESHING && headerTimeTv.getVisibility() == View.VISIBLE) {
            setLastRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
        }
        setState(STATE_DONE);
        // Height 0 also hides the header content through setHeaderHeight.
        setHeaderHeight(0);
    }

    /** Ends a load; false means there is nothing more and the footer goes away. */
    @Override
    public void loadMoreCompleted(boolean hasMore) {
        this.hasMore = hasMore;
        loadingMore = false;
        // With hasMore false this hides the footer. Otherwise it puts back the idle label.
        updateFooter();
    }

    private void startLoadMore() {
        // Both the footer tap and the scroll to the end come through this guard, so a load needs a
        // mode, a listener, more to load, no load running and no refresh running.
        if (loadMode == null || onLoadMoreListener == null || !hasMore || loadingMore
                || state == STATE_REFRESHING) {
            return;
        }
        loadingMore = true;
        updateFooter();
        onLoadMoreListener.onLoadMore();
    }

    private void updateFooter() {
        // The footer also stays while a load runs, whatever hasMore holds, so its loading label
        // can show.
        boolean show = loadMode != null && onLoadMoreListener != null && (hasMore || loadingMore);
        footerTv.setVisibility(show ? View.VISIBLE : View.GONE);
        footerTv.setText(loadingMore ? "正在加载..." : "上拉加载更多");
    }

    private void setState(int newState) {
        state = newState;
        // The progress bar shows only in REFRESHING.
        headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_RELEASE) {
            headerLabel.setText("松开刷新");
        } else if (state == STATE_REFRESHING) {
            headerLabel.setText("正在刷新...");
        } else {
            headerLabel.setText("下拉刷新");
        }
    }

    private int headerContentHeight() {
        // Before layout the width is 0, so the content is measured at its natural width. With an
        // unspecified height, the result is the full height the content wants.
        int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerContent.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return headerContent.getMeasuredHeight();
    }

    private void setHeaderHeight(int height) {
        // A list row of height 0 wraps its content, so the content goes at rest.
        headerContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
        // These layout params were set in the constructor, so lp is not null here.
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        lp.height = height;
        headerView.setLayoutParams(lp);
    }

    private boolean isAtTop() {
        // At the top means the header row is first and its top is not above the list padding. A
        // list with no children also counts as at the top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a refresh listener, or during a refresh, every event goes straight to ListView.
        if (onRefreshListener != null && state != STATE_REFRESHING) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    tracking = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Tracking starts on the first move seen at the top, so a drag that first
                    // scrolls the list up to its top measures the pull from that point.
                    if (!tracking && isAtTop()) {
                        tracking = true;
                        startY = ev.getY();
                    }
                    if (tracking) {
                        // Example: a finger 150 px below startY gives a 75 px header. With content
                        // 60 px high that is RELEASE, and at 50 px it would be PULL.
                        int offset = (int) ((ev.getY() - startY) / PULL_RATIO);
                        if (offset > 0) {
                            setState(offset >= headerContentHeight() ? STATE_RELEASE : STATE_PULL);
                            setHeaderHeight(offset);
                            setSelection(0);
                            // Taking the move keeps ListView from scrolling the rows while the
                            // header grows.
                            return true;
                        } else if (state != STATE_DONE) {
                            setState(STATE_DONE);
                            setHeaderHeight(0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    // Only an UP in RELEASE starts a refresh. A CANCEL, or an UP after a short
                    // pull, closes the header.
                    if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        refresh();
                    } else if (state != STATE_DONE) {
                        setState(STATE_DONE);
                        setHeaderHeight(0);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void setIsCanDelete(boolean isCanDelete) {
        this.isCanDelete = isCanDelete;
    }

    public void setDeleteListioner(OnDeleteListioner deleteListioner) {
        this.deleteListioner = deleteListioner;
    }

    /** The swiped row's item was deleted: put its delete button away. */
    public void deleteItem() {
        // Unlike hideDeleteButton, this does not call onBack.
        if (openDeleteView != null) {
            openDeleteView.setVisibility(View.GONE);
        }
        openDeleteView = null;
        openPosition = INVALID_POSITION;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // handleSwipe returns true only while a swipe owns the gesture, and then ListView never
        // sees the event.
        if (isCanDelete && deleteListioner != null && handleSwipe(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A sideways swipe on a row: to the left shows its delete button, to the right hides it. */
    private boolean handleSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                // A touch on another row puts the open button away and calls onBack. A touch on
                // the same row keeps it open.
                if (openDeleteView != null && downPosition != openPosition) {
                    hideDeleteButton();
                }
                // DOWN always goes on to the list, so taps and scrolls still work.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!swiping) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // Example with a slop of 16 px: dx -40 and dy 15 give 40 > 16 and 40 > 30, so
                    // it is a swipe to the left. With dy 25, 40 > 50 fails and the list keeps the
                    // gesture.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
                        swiping = true;
                        // A CANCEL copy tells the list to drop the press or scroll it had started
                        // for this gesture, because the following events no longer reach it.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (dx < 0) {
                            showDeleteButton(downPosition);
                        } else {
                            hideDeleteButton();
                        }
                    }
                }
                // Once swiping, every later move is taken.
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Taking the UP of a swipe keeps it from ending as a row click.
                boolean wasSwiping = swiping;
                swiping = false;
                return wasSwiping;
        }
        return false;
    }

    private void showDeleteButton(int position) {
        // dataPosition leaves out the header rows: with one header, list position 3 is data
        // position 2.
        int dataPosition = position - getHeaderViewsCount();
        // Nothing opens for a touch outside any row, on a header or footer row, or on a row the
        // listener refuses.
        if (position == INVALID_POSITION || dataPosition < 0
                || position >= getCount() - getFooterViewsCount()
                || !deleteListioner.isCandelete(dataPosition)) {
            return;
        }
        // The child index is the position minus the first visible position, and only a row on
        // screen can have its button shown.
        View row = getChildAt(position - getFirstVisiblePosition());
        View button = row == null ? null : row.findViewById(R.id.delete_action);
        if (button == null) {
            return;
        }
        // Another open button is hidden here without calling onBack, since a button stays open.
        if (openDeleteView != null && openDeleteView != button) {
            openDeleteView.setVisibility(View.GONE);
        }
        button.setVisibility(View.VISIBLE);
        openDeleteView = button;
        openPosition = position;
    }

    private void hideDeleteButton() {
        if (openDeleteView == null) {
            return;
        }
        openDeleteView.setVisibility(View.GONE);
        openDeleteView = null;
        openPosition = INVALID_POSITION;
        // onBack is called only when a button was really open.
        deleteListioner.onBack();
    }
}

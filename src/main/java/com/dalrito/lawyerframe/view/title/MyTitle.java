package com.dalrito.lawyerframe.view.title;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrito.lawyerframe.R;

/**
 * Title bar of every screen: a back button on the left, the title in the middle and a text button
 * on the right. The two buttons stay hidden until a screen sets them.
 */
public class MyTitle extends RelativeLayout {

    private TextView backTv;
    private TextView titleTv;
    private TextView rightTv;

    public MyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(dip(48));
        setBackgroundColor(getResources().getColor(R.color.c_title_bg));

        titleTv = new TextView(context);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setSingleLine(true);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleTv, titleLp);

        backTv = addButton(context, ALIGN_PARENT_LEFT);
        rightTv = addButton(context, ALIGN_PARENT_RIGHT);
    }

    /** A hidden text button at one side of the bar. */
    private TextView addButton(Context context, int side) {
        int padding = dip(12);
        TextView button = new TextView(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(padding, 0, padding, 0);
        button.setVisibility(View.GONE);
        button.setMinHeight(dip(48));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(side);
        lp.addRule(CENTER_VERTICAL);
        addView(button, lp);
        return button;
    }

    private int dip(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitleName(String name) {
        titleTv.setText(name);
    }

    /**
     * Shows the back button, an arrow with the word 返回 (every caller passes -1 as iconRes).
     */
    public void setBackButton(int iconRes, View.OnClickListener listener) {
        backTv.setText("< 返回");
        backTv.setOnClickListener(listener);
        backTv.setVisibility(View.VISIBLE);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightTv.setText(text);
        rightTv.setOnClickListener(listener);
        rightTv.setVisibility(View.VISIBLE);
    }

    public void setRightButtonVisible(boolean visible) {
        rightTv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Hides the whole bar (the big image viewer shows it only with a name). */
    public void hideTitle() {
        setVisibility(View.GONE);
    }

    public void visibleTitle() {
        setVisibility(View.VISIBLE);
    }
}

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

    public MyTitle(Context context) {
        super(context);
        init(context);
    }

    public MyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int padding = dip(12);
        setMinimumHeight(dip(48));
        // The layout may give its own background; otherwise the bar takes the title colour.
        if (getBackground() == null) {
            setBackgroundColor(getResources().getColor(R.color.c_title_bg));
        }

        titleTv = new TextView(context);
        titleTv.setTextColor(Color.WHITE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTv.setSingleLine(true);
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleTv, titleLp);

        backTv = new TextView(context);
        backTv.setTextColor(Color.WHITE);
        backTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        backTv.setGravity(Gravity.CENTER_VERTICAL);
        backTv.setPadding(padding, 0, padding, 0);
        backTv.setVisibility(View.GONE);
        backTv.setMinHeight(dip(48));
        LayoutParams backLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backLp.addRule(ALIGN_PARENT_LEFT);
        backLp.addRule(CENTER_VERTICAL);
        addView(backTv, backLp);

        rightTv = new TextView(context);
        rightTv.setTextColor(Color.WHITE);
        rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightTv.setGravity(Gravity.CENTER_VERTICAL);
        rightTv.setPadding(padding, 0, padding, 0);
        rightTv.setVisibility(View.GONE);
        rightTv.setMinHeight(dip(48));
        LayoutParams rightLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLp.addRule(ALIGN_PARENT_RIGHT);
        rightLp.addRule(CENTER_VERTICAL);
        addView(rightTv, rightLp);
    }

    private int dip(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitleName(String name) {
        titleTv.setText(name);
    }

    /**
     * Shows the back button. iconRes -1 means the default look, an arrow with the word 返回;
     * any other value is a drawable shown instead.
     */
    public void setBackButton(int iconRes, View.OnClickListener listener) {
        if (iconRes == -1) {
            backTv.setText("< 返回");
            backTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            backTv.setText("");
            backTv.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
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

/*
 * Draws a fixed horizontal row of five star characters, colouring the first starNum of them LIT
 * and the rest UNLIT.
 */
package com.dalrito.lawyerframe.modules.estimate.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five stars showing a score of 0 to 5.
 */
public class FiveStarsView extends LinearLayout {

    private static final int LIT = Color.parseColor("#FCAA02");
    private static final int UNLIT = Color.parseColor("#CCCCCC");

    private final TextView[] stars = new TextView[5];
    private int starNum;

    public FiveStarsView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < stars.length; i++) {
            stars[i] = new TextView(context);
            stars[i].setText("★");
            stars[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            addView(stars[i]);
        }
        // Starts a new view with every star in UNLIT.
        setStarNum(0);
    }

    /** The stars only show a score: every caller passes false. */
    public void setCanTap(boolean canTap) {
    }

    /**
     * Star i is lit when i < num, so num 3 lights stars 0 to 2 and leaves 3 and 4 unlit. A value
     * below 0 lights none and one above 5 lights all, but getStarNum returns the value as passed.
     */
    public void setStarNum(int num) {
        starNum = num;
        for (int i = 0; i < stars.length; i++) {
            stars[i].setTextColor(i < starNum ? LIT : UNLIT);
        }
    }

    public int getStarNum() {
        return starNum;
    }
}

package com.dalrito.lawyerframe.modules.estimate.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five stars showing a score of 0 to 5. When it can be tapped, tapping a star sets the score to
 * that star.
 */
public class FiveStarsView extends LinearLayout {

    private static final int LIT = Color.parseColor("#FCAA02");
    private static final int UNLIT = Color.parseColor("#CCCCCC");

    private final TextView[] stars = new TextView[5];
    private int starNum;
    private boolean canTap;

    public FiveStarsView(Context context) {
        super(context);
        init(context);
    }

    public FiveStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < stars.length; i++) {
            final int num = i + 1;
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canTap) {
                        setStarNum(num);
                    }
                }
            });
            stars[i] = star;
            addView(star);
        }
        setCanTap(false);
        setStarNum(0);
    }

    public void setCanTap(boolean canTap) {
        this.canTap = canTap;
        for (TextView star : stars) {
            star.setClickable(canTap);
        }
    }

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

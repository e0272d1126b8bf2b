/*
 * Lays out a horizontal row with a title that takes the spare width and a fixed-size text switch.
 * The switch's label and color follow the view's selected state. showState paints that state, and
 * setSelected is overridden so that each change repaints it. The click handler flips the state
 * first and then tells the listener about the new state.
 */
package com.dalrito.lawyerframe.view.swithbutton;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with a title on the left and an on/off switch on the right. setSelected shows a state
 * without telling the listener; a tap flips the state and tells the listener.
 */
public class SwitchButton extends LinearLayout {

    public interface Listener {
        void selected();

        void unSelected();
    }

    private TextView titleTv;
    private TextView switchTv;
    private Listener listener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dip(12);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding, padding, padding);

        titleTv = new TextView(context);
        titleTv.setTextColor(Color.parseColor("#333333"));
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // Width 0 with weight 1 gives the title all the remaining width, which pushes the switch
        // to the right edge.
        addView(titleTv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        switchTv = new TextView(context);
        switchTv.setTextColor(Color.WHITE);
        switchTv.setGravity(Gravity.CENTER);
        addView(switchTv, new LayoutParams(dip(56), dip(28)));

        // The whole row is the tap target, not only the switch.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !isSelected();
                setSelected(selected);
                // Without a listener the state still flips and repaints.
                if (listener != null) {
                    if (selected) {
                        listener.selected();
                    } else {
                        listener.unSelected();
                    }
                }
            }
        });
        // Paints the starting state, which is not selected unless a setSelected came first.
        showState();
    }

    private int dip(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setSelectedListener(Listener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // switchTv is null until the constructor creates it. A setSelected before that only stores
        // the state, and the showState call at the end of the constructor paints it.
        if (switchTv != null) {
            showState();
        }
    }

    private void showState() {
        // The label and the background both come from isSelected, so the switch never shows one
        // state's text with the other state's color.
        switchTv.setText(isSelected() ? "开" : "关");
        switchTv.setBackgroundColor(isSelected() ? Color.parseColor("#47A8EF") : Color.parseColor("#CCCCCC"));
    }
}

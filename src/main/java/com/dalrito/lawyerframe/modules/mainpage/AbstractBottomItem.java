/*
 * A bottom-bar tab that inflates bottom_item and draws itself from values its subclasses supply:
 * icons, text colours, label and red-dot state. setSelected and setUnSelected flip a flag and
 * redraw through updateView. The constructor already calls getTextName and updateView, so subclass
 * overrides run during superclass construction, before the subclass's own fields are assigned.
 */
package com.dalrito.lawyerframe.modules.mainpage;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.R;

/**
 * 描述：底部栏元素的类
 */
public abstract class AbstractBottomItem extends LinearLayout {

    private TextView textView;
    private ImageView imageView;
    private LinearLayout bgLl;
    private boolean isSelected = false;
    private BaseActivity context;

    public AbstractBottomItem(BaseActivity context) {
        super(context);
        this.context = context;
        // Fills the parent in both directions.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bottom_item, this);
        bgLl = (LinearLayout) view.findViewById(R.id.bg_ll);
        imageView = (ImageView) view.findViewById(R.id.image);
        textView = (TextView) view.findViewById(R.id.textView);
        // The label is read once at construction; a later change in getTextName is not shown.
        textView.setText(getTextName());
        updateView();
    }

    public abstract Drawable getSelectedIcon();

    public abstract Drawable getUnSelectedIcon();

    public abstract int getSelectedTextColor();

    public abstract int getUnSelectedTextColor();

    public abstract String getTextName();

    public abstract String showRedText();

    public abstract boolean isShowRedPoint();

    public void setSelected() {
        isSelected = true;
        updateView();
    }

    public void setUnSelected() {
        isSelected = false;
        updateView();
    }

    /**
     * The background is the same white in both branches, so selection changes only the icon and
     * the text colour.
     */
    public void updateView() {
        if (isSelected) {
            bgLl.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
            imageView.setImageDrawable(getSelectedIcon());
            textView.setTextColor(getSelectedTextColor());
        } else {
            bgLl.setBackgroundColor(getResources().getColor(R.color.c_ffffff));
            imageView.setImageDrawable(getUnSelectedIcon());
            textView.setTextColor(getUnSelectedTextColor());
        }
        MyUtils.log(AbstractBottomItem.class, "isShowRedPoint()=" + isShowRedPoint());
        if (isShowRedPoint()) {
            // The dot is anchored at the top-right with a 20dp right margin and a 2dp top margin.
            FrameLayout.LayoutParams redLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
            redLayoutParam.rightMargin = MyUtils.dipToPx(getContext(), 20);
            redLayoutParam.topMargin = MyUtils.dipToPx(getContext(), 2);
            // Called on every redraw before a fresh dot is added with showRedText() as its text.
            MyUtils.removeRedPoint(bgLl);
            MyUtils.addRedPointToTarget(bgLl, redLayoutParam, showRedText());
        } else {
            MyUtils.removeRedPoint(bgLl);
        }
    }

}

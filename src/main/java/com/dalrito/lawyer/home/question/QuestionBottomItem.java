package com.dalrito.lawyer.home.question;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.modules.mainpage.AbstractBottomItem;

/**
 * The "问答" tab of the bottom bar. It has no red point.
 */
public class QuestionBottomItem extends AbstractBottomItem {
    public QuestionBottomItem(BaseActivity context) {
        super(context);
    }

    @Override
    public String showRedText() {
        return "";
    }

    @Override
    public boolean isShowRedPoint() {
        return false;
    }

    @Override
    public String getTextName() {
        return "问答";
    }

    /**
     * The app has no tab art for this tab, so the platform help icon is tinted with the tab
     * colours.
     */
    private Drawable getIcon(int color) {
        Drawable drawable = getResources().getDrawable(android.R.drawable.ic_menu_help).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    @Override
    public Drawable getUnSelectedIcon() {
        return getIcon(getUnSelectedTextColor());
    }

    @Override
    public Drawable getSelectedIcon() {
        return getIcon(getSelectedTextColor());
    }

    @Override
    public int getUnSelectedTextColor() {
        return getResources().getColor(R.color.c_98a6af);
    }

    @Override
    public int getSelectedTextColor() {
        return getResources().getColor(R.color.c_47a8ef);
    }
}

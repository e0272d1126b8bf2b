/*
 * A bottom tab for free questions, with a fixed name, icons and colours and never any red point or
 * badge.
 */
package com.dalrito.lawyer.home.question;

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
        // An empty badge text, to match isShowRedPoint always returning false.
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

    @Override
    public Drawable getUnSelectedIcon() {
        // The icons differ from the message tab, but the two text colours are the same as there.
        return getResources().getDrawable(R.drawable.tab_question);
    }

    @Override
    public Drawable getSelectedIcon() {
        return getResources().getDrawable(R.drawable.tab_question_press);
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

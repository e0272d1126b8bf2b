/*
 * Describes the "我的" tab in the bottom bar: its label, its icons and text colours for the selected
 * and unselected states, and a red badge. The badge shows whenever MessageSubject holds any
 * internal-letter ids, with their count as its text.
 */
package com.dalrito.lawyer.home.PersonalCenter;

import android.graphics.drawable.Drawable;

import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.modules.mainpage.AbstractBottomItem;
import com.dalrito.lawyerframe.push.MessageSubject;

import java.util.ArrayList;

public class PersonalCenterBottomItem extends AbstractBottomItem {
    public PersonalCenterBottomItem(BaseActivity context) {
        super(context);
    }

    /**
     * Set only by isShowRedPoint, so showRedText returns what the last call found and must be read
     * after it.
     */
    private String count;

    @Override
    public String showRedText(){
        return count;
    }


    @Override
    public boolean isShowRedPoint() {
        boolean isShowRedPot=false;
        ArrayList<Long> list=MessageSubject.getInstance().getInsideLetterIdList();
        // With an empty list, count is not reset but false is returned, so the badge is hidden;
        // e.g. 3 ids give text "3" and true.
        if(list.size()>0){
            count=""+list.size();
            if(count.equals("0")){
                count="1";
            }
            isShowRedPot=true;
        }
        return isShowRedPot;
    }

    @Override
    public String getTextName() {
        return "我的";
    }

    @Override
    public Drawable getUnSelectedIcon() {
        return getResources().getDrawable(R.drawable.tab_my);
    }

    @Override
    public Drawable getSelectedIcon() {
        return getResources().getDrawable(R.drawable.tab_my_press);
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

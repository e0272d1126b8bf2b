/*
 * Binds the personal-centre tab of the main page. One PersonalCenterFragment is created with the
 * page and returned by every getFragment call, paired with a PersonalCenterBottomItem built from
 * the same BaseMainPage.
 */
package com.dalrito.lawyer.home.PersonalCenter;

import com.dalrito.lawyerframe.modules.mainpage.AbstractBottomItem;
import com.dalrito.lawyerframe.modules.mainpage.AbstractPage;
import com.dalrito.lawyerframe.modules.mainpage.BaseMainPage;
import com.dalrito.lawyerframe.modules.mainpage.MyFragment;

public class PersonalCenterPage extends AbstractPage {
    private MyFragment myFragment = PersonalCenterFragment.getInstance();
    private AbstractBottomItem abstractBottomItem;

    public PersonalCenterPage(BaseMainPage baseActivity) {
        super(baseActivity);
        abstractBottomItem = new PersonalCenterBottomItem(baseActivity);
    }

    @Override
    public MyFragment getFragment() {
        return myFragment;
    }

    @Override
    public AbstractBottomItem getButton() {
        return abstractBottomItem;
    }
}

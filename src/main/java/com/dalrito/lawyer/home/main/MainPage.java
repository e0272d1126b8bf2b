/*
 * Ties the home tab together for the main screen. The constructor builds one MainFragment and one
 * MainBottomItem, and every getFragment and getButton call returns those same two objects.
 */
package com.dalrito.lawyer.home.main;

import com.dalrito.lawyerframe.modules.mainpage.AbstractBottomItem;
import com.dalrito.lawyerframe.modules.mainpage.AbstractPage;
import com.dalrito.lawyerframe.modules.mainpage.BaseMainPage;
import com.dalrito.lawyerframe.modules.mainpage.MyFragment;

public class MainPage extends AbstractPage {
    private MyFragment myFragment;
    private AbstractBottomItem abstractBottomItem;

    public MainPage(BaseMainPage baseActivity) {
        super(baseActivity);
        myFragment=MainFragment.getInstance();
        abstractBottomItem=new MainBottomItem(baseActivity);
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

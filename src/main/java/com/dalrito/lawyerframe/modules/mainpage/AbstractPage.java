package com.dalrito.lawyerframe.modules.mainpage;

/**
 * One tab of BaseMainPage: its fragment and its bottom button.
 */
public abstract class AbstractPage {

    public AbstractPage(BaseMainPage baseMainPage) {
    }

    public abstract MyFragment getFragment();

    public abstract AbstractBottomItem getButton();
}

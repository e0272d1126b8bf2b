package com.dalrito.lawyerframe.modules.mainpage;

/**
 * One tab of BaseMainPage: its fragment and its bottom button.
 */
public abstract class AbstractPage {

    protected BaseMainPage baseMainPage;

    public AbstractPage(BaseMainPage baseMainPage) {
        this.baseMainPage = baseMainPage;
    }

    public abstract MyFragment getFragment();

    public abstract AbstractBottomItem getButton();
}

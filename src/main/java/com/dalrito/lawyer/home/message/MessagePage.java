/*
 * Pairs a MessageFragment with a MessageBottomItem for the main page. The constructor builds both
 * once, and getFragment and getButton return those same instances on every call, so the host gets
 * one fragment per page object.
 */
package com.dalrito.lawyer.home.message;

import com.dalrito.lawyerframe.modules.mainpage.AbstractBottomItem;
import com.dalrito.lawyerframe.modules.mainpage.AbstractPage;
import com.dalrito.lawyerframe.modules.mainpage.BaseMainPage;
import com.dalrito.lawyerframe.modules.mainpage.MyFragment;

public class MessagePage extends AbstractPage {
    private MyFragment myFragment;
    private AbstractBottomItem abstractBottomItem;

    public MessagePage(BaseMainPage baseActivity) {
        super(baseActivity);
        myFragment=MessageFragment.getInstance();
        abstractBottomItem=new MessageBottomItem(baseActivity);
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

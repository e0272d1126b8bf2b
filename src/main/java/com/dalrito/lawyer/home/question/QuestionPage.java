package com.dalrito.lawyer.home.question;

import com.dalrito.lawyerframe.modules.mainpage.AbstractBottomItem;
import com.dalrito.lawyerframe.modules.mainpage.AbstractPage;
import com.dalrito.lawyerframe.modules.mainpage.BaseMainPage;
import com.dalrito.lawyerframe.modules.mainpage.MyFragment;

/**
 * Third tab: the free questions users have asked. Its fragment and bottom item are created once
 * here and returned on every call.
 */
public class QuestionPage extends AbstractPage {
    private MyFragment myFragment;
    private AbstractBottomItem abstractBottomItem;

    public QuestionPage(BaseMainPage baseActivity) {
        super(baseActivity);
        myFragment = QuestionFragment.getInstance();
        abstractBottomItem = new QuestionBottomItem(baseActivity);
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

package com.dalrito.lawyerframe.modules.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.push.MessageObserver;
import com.dalrito.lawyerframe.push.MessageSubject;

/**
 * Home screen with four tabs from getPage1() to getPage4(): the bottom bar holds the pages'
 * buttons, the content shows the fragment of the selected one. Tab 1 is selected at start.
 */
public abstract class BaseMainPage extends BaseActivity {

    private AbstractPage[] pages;
    private boolean[] isAdded = new boolean[4];
    private LinearLayout bottomLl;
    private int currentIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_main_page);
        bottomLl = (LinearLayout) findViewById(R.id.bottomLl);
        // The buttons read the pending ids when they are built.
        MessageSubject.getInstance().loadData(this);
        pages = new AbstractPage[]{getPage1(), getPage2(), getPage3(), getPage4()};
        for (int i = 0; i < pages.length; i++) {
            final int index = i;
            AbstractBottomItem button = pages[i].getButton();
            bottomLl.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPage(index);
                }
            });
        }
        // Red points follow the pending ids.
        registerObserver(new MessageObserver() {
            @Override
            public void update() {
                for (int i = 0; i < pages.length; i++) {
                    pages[i].getButton().updateView();
                }
            }
        });
        selectPage(0);
    }

    public void item1click() {
        selectPage(0);
    }

    public void item2click() {
        selectPage(1);
    }

    public void item3click() {
        selectPage(2);
    }

    public void item4click() {
        selectPage(3);
    }

    /**
     * A fragment is added the first time its tab is chosen and only hidden afterwards.
     */
    private void selectPage(int index) {
        if (index == currentIndex) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentIndex >= 0) {
            transaction.hide(pages[currentIndex].getFragment());
        }
        MyFragment fragment = pages[index].getFragment();
        if (isAdded[index]) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.contentFl, fragment);
            isAdded[index] = true;
        }
        transaction.commitAllowingStateLoss();
        currentIndex = index;
        for (int i = 0; i < pages.length; i++) {
            if (i == index) {
                pages[i].getButton().setSelected();
            } else {
                pages[i].getButton().setUnSelected();
            }
        }
    }

    /**
     * Results of activities the fragments started through the activity go to the fragments too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fragment's own startActivityForResult carries its index in the upper bits and has
        // already been handed to it by the FragmentActivity.
        if ((requestCode >> 16) != 0) {
            return;
        }
        for (int i = 0; i < pages.length; i++) {
            MyFragment fragment = pages[i].getFragment();
            if (fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public abstract AbstractPage getPage1();

    public abstract AbstractPage getPage2();

    public abstract AbstractPage getPage3();

    public abstract AbstractPage getPage4();
}

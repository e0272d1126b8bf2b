package com.dalrito.lawyer.home.message;

import android.os.Bundle;

import com.dalrito.lawyerframe.BaseActivity;

/**
 * Hosts a MessageFragment outside the home tabs. Started with the boolean extra "isOrder"=true
 * (from the order info screen), the fragment lists the image-text consultation orders and shows a
 * back button.
 */
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, MessageFragment.getInstance())
                    .commit();
        }
    }
}

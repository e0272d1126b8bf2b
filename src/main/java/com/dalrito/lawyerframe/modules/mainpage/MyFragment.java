package com.dalrito.lawyerframe.modules.mainpage;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.dalrito.lawyerframe.BaseActivity;

/**
 * Fragment of a BaseMainPage tab. baseActivity is the hosting activity, set once attached.
 */
public class MyFragment extends Fragment {

    protected BaseActivity baseActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        baseActivity = (BaseActivity) context;
    }
}

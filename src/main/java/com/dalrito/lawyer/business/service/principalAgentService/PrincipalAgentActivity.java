/*
 * Configures the shared service screen for principal-agent work: it supplies the tip text and its
 * class name, returns 0 as layout id, null as default data and an empty onCreacteView, and its
 * order-list button opens PrincipalAgentListActivity.
 */
package com.dalrito.lawyer.business.service.principalAgentService;

import android.content.Intent;
import android.view.View;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.AbstractServiceActivity;

import java.util.ArrayList;

public class PrincipalAgentActivity extends AbstractServiceActivity {

    @Override
    public String getTip() {
        return getResources().getString(R.string.service_susong_tip);
    }

    @Override
    public String getCurrentActivityName() {
        return PrincipalAgentActivity.class.getName();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreacteView(View view) {

    }

    @Override
    public ArrayList<ArrayList<String>> getDefaultData() {
        return null;
    }



    @Override
    public View.OnClickListener getOrderListListener() {
        // A new listener is built on each call; each click starts PrincipalAgentListActivity with
        // no extras.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAbstractOrderListActivity();
            }
        };
    }

    private void startAbstractOrderListActivity() {
        Intent intent = new Intent();
        intent.setClass(this, PrincipalAgentListActivity.class);
        startActivity(intent);
    }
}

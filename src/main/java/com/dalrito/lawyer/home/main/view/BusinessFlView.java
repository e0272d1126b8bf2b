package com.dalrito.lawyer.home.main.view;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.orderInfo.ServiceCountActivity;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.push.MessageSubject;

/**
 * Business panel of the home tab. Its "order info" entry opens ServiceCountActivity and carries a
 * red point while MessageSubject holds order notices.
 */
public class BusinessFlView extends LinearLayout {
    private FrameLayout orderInfoFl;

    public BusinessFlView(final BaseActivity baseActivity) {
        super(baseActivity);
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.main_business_view, this);
        orderInfoFl = (FrameLayout) view.findViewById(R.id.orderInfoFl);
        orderInfoFl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, ServiceCountActivity.class);
                baseActivity.startActivity(intent);
            }
        });
    }

    public void updateView(BaseActivity baseActivity) {
        // The old point is removed first so a redraw never stacks a second one.
        MyUtils.removeRedPoint(orderInfoFl);
        if (MessageSubject.getInstance().getOrderInfoList().size() > 0) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
            lp.rightMargin = MyUtils.dipToPx(baseActivity, 20);
            lp.topMargin = MyUtils.dipToPx(baseActivity, 18);
            MyUtils.addPlainRedPointToTarget(orderInfoFl, lp);
        }
    }
}

/*
 * Renders principal-agent orders as list rows and turns a row tap into a detail request. getView
 * fills each row with the client's name, phone, head image and a status label styled by status
 * code, and tags the row's outer layout with its Order for the inherited click listener. The
 * onOrderStatus1 to onOrderStatus9 hooks pick a detail screen per status: 1 and 7 open the
 * complete screen, 2, 6 and 9 the common one, 3 and 8 the comment one, 5 the price one, while 4
 * only shows a toast. Tapping the head image opens a full-size viewer instead.
 */
package com.dalrito.lawyer.business.service.principalAgentService;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.AbstractOrderListAdapter;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.order.OrderUser;
import com.dalrito.lawyer.business.service.principalAgentService.order.PrincipalAgentCommentActivity;
import com.dalrito.lawyer.business.service.principalAgentService.order.PrincipalAgentCommonActivity;
import com.dalrito.lawyer.business.service.principalAgentService.order.PrincipalAgentCompleteActivity;
import com.dalrito.lawyer.business.service.principalAgentService.order.PrincipalAgentPriceActivity;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;

import java.util.ArrayList;

public class PrincipalAgentListAdapter extends AbstractOrderListAdapter {

    /**
     * The same list handed to super, kept here so getView can index it by position.
     */
    private ArrayList<Order> data = null;

    public PrincipalAgentListAdapter(ArrayList<Order> data, BaseActivity baseActivity) {
        super(data, baseActivity);
        this.data = data;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HolderView holderView;
        // Rows are recycled: a view is inflated and its children looked up once, then the
        // HolderView stored in its tag is reused.
        if (view == null) {
            holderView = new HolderView();
            // Inflated with a null parent, so root layout parameters in the item XML are not
            // applied.
            view = LayoutInflater.from(baseActivity).inflate(R.layout.order_list_item, null);
            holderView.outLl = (LinearLayout) view.findViewById(R.id.outLl);
            holderView.headImg = (CircularImageView) view.findViewById(R.id.headImg);
            holderView.nameTv = (TextView) view.findViewById(R.id.nameTv);
            holderView.phoneTv = (TextView) view.findViewById(R.id.phoneTv);
            holderView.statusTv = (TextView) view.findViewById(R.id.statusTv);
            holderView.datyTv = (TextView) view.findViewById(R.id.datyTv);
            view.setTag(holderView);
        } else {
            holderView = (HolderView) view.getTag();
        }
        final Order order = data.get(position);
        final OrderUser user = order.getUser();


        // The tag tells the shared onClickListener which order was tapped, since a recycled row
        // shows a different order each bind.
        holderView.outLl.setTag(order);
        holderView.outLl.setOnClickListener(onClickListener);
        holderView.nameTv.setText(user.getName());
        holderView.phoneTv.setText("电话： " + user.getPhoneNo());



        baseActivity.doImageRequest(user.getHeadURL(), holderView.headImg, R.drawable.my_head_default, R.drawable.my_head_default);
        /** 查看头像大图*/
        holderView.headImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A one-element list, since the viewer takes a list of picture URLs under
                // "picUrls".
                ArrayList<String> imglist = new ArrayList<String>();
                imglist.add(order.getUser().getHeadURL());
                goCheckHead(order.getUser().getName(), imglist);
            }
        });


        // Statuses 2, 4, 6 and 9 get the gray outline and gray text; any other code, such as 5,
        // gets the yellow style. The text comes from getStatusStr either way.
        if (order.getStatus() == 4 || order.getStatus() == 9 || order.getStatus() == 2 || order.getStatus() == 6) {
            holderView.statusTv.setBackgroundResource(R.drawable.gray_stroke_btn);
            holderView.statusTv.setTextColor(baseActivity.getResources().getColor(R.color.c_999999));
        } else {
            holderView.statusTv.setBackgroundResource(R.drawable.yellow_stroke_btn);
            holderView.statusTv.setTextColor(baseActivity.getResources().getColor(R.color.c_fcaa02));
        }
        holderView.statusTv.setText(getStatusStr(order.getStatus()));

        // Runs on every bind, recycled rows included, so the red point follows the order now
        // shown.
        addRedPoint(holderView.headImg, order.getOrderId());
        return view;
    }

    private void goCheckHead(String userName, ArrayList<String> imglist) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("picUrls", imglist);
        Intent intent = new Intent(baseActivity, BigImageViewActivity.class);
        intent.putExtras(bundle);
        // The client's name goes under the "lawyerName" extra.
        intent.putExtra("lawyerName", userName);
        baseActivity.startActivity(intent);
    }


    @Override
    public void onOrderStatus1(Order order) {
        requestLawsuitInOrderDetail(order, PrincipalAgentCompleteActivity.class);
    }

    @Override
    public void onOrderStatus2(Order order) {
        requestLawsuitInOrderDetail(order, PrincipalAgentCommonActivity.class);
    }

    @Override
    public void onOrderStatus3(Order order) {
        requestLawsuitInOrderDetail(order, PrincipalAgentCommentActivity.class);
    }

    @Override
    public void onOrderStatus4(Order order) {
        // Status 4 makes no request and opens nothing.
        baseActivity.showToast("已取消");
    }

    @Override
    public void onOrderStatus5(Order order) {
        requestLawsuitInOrderDetail(order, PrincipalAgentPriceActivity.class);
    }

    @Override
    public void onOrderStatus6(Order order) {
        requestLawsuitInOrderDetail(order, PrincipalAgentCommonActivity.class);
    }

    @Override
    public void onOrderStatus7(Order order) {
        requestLawsuitInOrderDetail(order, PrincipalAgentCompleteActivity.class);
    }

    @Override
    public void onOrderStatus8(Order order) {
        requestLawsuitInOrderDetail(order, PrincipalAgentCommentActivity.class);
    }

    @Override
    public void onOrderStatus9(Order order) {
        requestLawsuitInOrderDetail(order, PrincipalAgentCommonActivity.class);
    }

    /**
     * No extras go into the intent, so the fetched order reaches the target screen only through
     * PrincipalDataManager. It must be saved before startActivity; a reply without the order opens
     * nothing.
     */
    private void requestLawsuitInOrderDetail(Order order, final Class principalAgentOrderActivityClass){
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(baseActivity);
        long orderId = order.getOrderId();
        // With lawyer id "7" and order 111 this gives LAWSUITINORDERDETAIL +
        // "?lawyerId=7&orderId=111".
        String url = Protocol.LAWSUITINORDERDETAIL + "?lawyerId=" + lawyerId + "&orderId=" + orderId;
        // The wait dialog is closed in both callbacks; on success only after the screen has been
        // started.
        baseActivity.showWaitDialog();
        baseActivity.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String json) {
                if (PrincipalDataManager.getInstance().saveData(baseActivity, json)) {
                    Intent intent = new Intent();
                    intent.setClass(baseActivity, principalAgentOrderActivityClass);
                    baseActivity.startActivity(intent);
                }
                baseActivity.hideDialog();
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                baseActivity.hideDialog();
            }
        });
    }



    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    class HolderView {
        public LinearLayout outLl;
        public CircularImageView headImg;
        public TextView nameTv;
        public TextView phoneTv;

        public TextView datyTv;
        public TextView statusTv;
    }
}

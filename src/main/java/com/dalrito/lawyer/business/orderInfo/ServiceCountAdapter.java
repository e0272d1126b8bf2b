/*
 * Draws one row per cached service type: name, icon, total and finished order counts, plus a red
 * dot on the icon when that service has pending notices. Rows come from the list that
 * ServiceCountDataManager returned at construction, so in-place changes the manager makes to that
 * list show on the next redraw. The dot for each row is decided from MessageSubject. An image-text
 * row checks the chat id list first. Other rows look for an order info with the same service type.
 * Binding an image-text row while there are no chats also removes that type's order infos from
 * MessageSubject.
 */
package com.dalrito.lawyer.business.orderInfo;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.push.MessageSubject;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;

import java.util.ArrayList;

public class ServiceCountAdapter extends BaseAdapter {
    private BaseActivity baseActivity;
    /**
     * This is the same object as the manager's cache; if the manager later swaps in a new list
     * object, this field still points to the old one.
     */
    ArrayList<ServiceCountDataManager.ServiceTypeEntity> data;

    public ServiceCountAdapter(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        data = ServiceCountDataManager.getInstance().getData(baseActivity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id; ServiceCountActivity relies on this to index the cached
        // list on click.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HolderView holderView;
        // Holder pattern: child views are looked up once per inflated row and reused through the
        // tag when the list recycles the view.
        if (view == null) {
            // Inflated with a null parent, so the root layout parameters from the XML are not
            // applied against the list.
            view = LayoutInflater.from(baseActivity).inflate(R.layout.service_count_list_item, null);
            holderView = new HolderView();
            holderView.finishTv = (TextView) view.findViewById(R.id.finishTv);
            holderView.headImg = (CircularImageView) view.findViewById(R.id.headImg);
            holderView.nameTv = (TextView) view.findViewById(R.id.nameTv);
            holderView.orderCountTv = (TextView) view.findViewById(R.id.orderCountTv);
            view.setTag(holderView);
        } else {

            holderView = (HolderView) view.getTag();
        }
        ServiceCountDataManager.ServiceTypeEntity serviceTypeEntity = data.get(i);
        String name = serviceTypeEntity.getServiceName();
        String headUrl = serviceTypeEntity.getImgURL();
        // Counts are turned into strings before formatting; for example, a count of 5 is passed to
        // the format as "5".
        String count = String.format(baseActivity.getString(R.string.order_count), serviceTypeEntity.getCount() + "");
        String countFinish = String.format(baseActivity.getString(R.string.order_count_finish), serviceTypeEntity.getFinished() + "");
        holderView.nameTv.setText(name);
        holderView.finishTv.setText(countFinish);
        holderView.orderCountTv.setText(count);
        baseActivity.doImageRequest(headUrl, holderView.headImg, R.drawable.my_head_default, R.drawable.my_head_default);
        // Runs on every bind, because a recycled view may still carry a dot set for a different
        // service type.
        addRedPoint(holderView.headImg, serviceTypeEntity.getServiceType());
        return view;
    }

    private class HolderView {
        CircularImageView headImg;
        TextView finishTv, nameTv, orderCountTv;
    }

    private void addRedPoint(View view, int serviceType) {
        // Pins the dot to the top-right corner of the icon, with both margins at 0 dp.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        lp.rightMargin = MyUtils.dipToPx(baseActivity, 0);
        lp.topMargin = MyUtils.dipToPx(baseActivity, 0);

        //处理图文服务信息
        if (imgTextServicAddRedPoint(view, serviceType, lp)) return;
        // Reached for rows that are not image-text, and for image-text rows with no chats; the
        // first order info with this service type adds the dot and ends the search.
        ArrayList<MessageSubject.OrderInfo> orderInfoList = MessageSubject.getInstance().getOrderInfoList();
        for (int i = 0; i < orderInfoList.size(); i++) {
            MessageSubject.OrderInfo orderInfo = orderInfoList.get(i);
            if (serviceType == orderInfo.getServiceType()) {
                MyUtils.addPlainRedPointToTarget(view, lp);
                return;
            }
        }
        // No match, so any dot left over on a recycled view is cleared.
        MyUtils.removeRedPoint(view);
    }

    private boolean imgTextServicAddRedPoint(View view, int serviceType, FrameLayout.LayoutParams lp) {
        // Returns true only when a dot was added because of chats; otherwise addRedPoint goes on
        // to the order-info check.
        if (serviceType == ServiceCountDataManager.IMAGE_TEXT_SERVICE) {
            ArrayList<Long> chatIdList = MessageSubject.getInstance().getChatIdList();
            if (chatIdList.size() > 0) {
                MyUtils.addPlainRedPointToTarget(view, lp);
                return true;
            }
            //没有聊天消息时  移除图文服务的订单信息
            ArrayList<MessageSubject.OrderInfo> orderInfoList = MessageSubject.getInstance().getOrderInfoList();
            for (int i = 0; i < orderInfoList.size(); i++) {
                MessageSubject.OrderInfo orderInfo = orderInfoList.get(i);
                if (serviceType == orderInfo.getServiceType()) {
                    // Removes the entry by its order id through MessageSubject, using the view's
                    // context.
                    MessageSubject.getInstance().removeOrderInfo(view.getContext(), orderInfo.getOrderId());
                }
            }
        }
        return false;
    }

}

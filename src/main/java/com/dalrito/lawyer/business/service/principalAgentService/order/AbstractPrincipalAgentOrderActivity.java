/*
 * Shows one principal-agent order: the user's head image, name and phone, a row of seven progress
 * check marks driven by the order status, and an optional middle content view and action button.
 * Subclasses supply the close key, button text, content view and button listener. onCreate binds
 * every view first, then updateView reads the current order from PrincipalDataManager and fills
 * the views, and only then setListener attaches the button listener. A null order leaves the
 * layout as inflated, and any empty button text or null content view hides that part.
 */
package com.dalrito.lawyer.business.service.principalAgentService.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.order.Order;
import com.dalrito.lawyer.business.service.order.OrderUser;
import com.dalrito.lawyer.business.service.principalAgentService.PrincipalDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.modules.message.bigImg.BigImageViewActivity;
import com.dalrito.lawyerframe.view.circularImage.CircularImageView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;

/**
 * <h2>显示代理订单信息</h2>
 */
public abstract class AbstractPrincipalAgentOrderActivity extends BaseActivity {

    /**
     * Title bar whose back button closes the screen through closeActivity, keyed by the subclass's
     * getCurrentActivityName.
     */
    private MyTitle myTitle;
    private CircularImageView headImg;
    private TextView nameTv;
    private TextView phoneNumTv;
    private Button okBtn;
    private FrameLayout contentFl;
    /**
     * Progress marks come in icon/label pairs numbered 1 to 7. A lit pair shows its icon with
     * label colour c_666666; an unlit pair makes the icon INVISIBLE, so it keeps its space, and
     * greys the label to c_999999.
     */
    private ImageView checkMarkIv1;
    private TextView checkMarkTv1;
    private ImageView checkMarkIv2;
    private TextView checkMarkTv2;
    private ImageView checkMarkIv3;
    private TextView checkMarkTv3;
    private ImageView checkMarkIv4;
    private TextView checkMarkTv4;
    private ImageView checkMarkIv5;
    private TextView checkMarkTv5;
    private ImageView checkMarkIv6;
    private TextView checkMarkTv6;
    private ImageView checkMarkIv7;
    private TextView checkMarkTv7;

    /** 获取界面名称 */
    public abstract String getCurrentActivityName();
    /** 按钮显示文字 */
    public abstract String getButtonText();
    /** 中间内容界面 */
    public abstract View getContentView();
    /** 按钮的响应事件 */
    public abstract View.OnClickListener getBtnOcClickListener();

    /**
     * Views must be bound before updateView, since it writes into every one of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal_agent_order);
        setMyTitle();
        headImg = (CircularImageView) findViewById(R.id.headImg);
        nameTv = (TextView) findViewById(R.id.nameTv);
        phoneNumTv = (TextView) findViewById(R.id.phoneNumTv);
        okBtn = (Button) findViewById(R.id.okBtn);
        contentFl = (FrameLayout) findViewById(R.id.contentFl);
        checkMarkIv1 = (ImageView) findViewById(R.id.checkMarkIv1);
        checkMarkTv1 = (TextView) findViewById(R.id.checkMarkTv1);
        checkMarkIv2 = (ImageView) findViewById(R.id.checkMarkIv2);
        checkMarkTv2 = (TextView) findViewById(R.id.checkMarkTv2);
        checkMarkIv3 = (ImageView) findViewById(R.id.checkMarkIv3);
        checkMarkTv3 = (TextView) findViewById(R.id.checkMarkTv3);
        checkMarkIv4 = (ImageView) findViewById(R.id.checkMarkIv4);
        checkMarkTv4 = (TextView) findViewById(R.id.checkMarkTv4);
        checkMarkIv5 = (ImageView) findViewById(R.id.checkMarkIv5);
        checkMarkTv5 = (TextView) findViewById(R.id.checkMarkTv5);
        checkMarkIv6 = (ImageView) findViewById(R.id.checkMarkIv6);
        checkMarkTv6 = (TextView) findViewById(R.id.checkMarkTv6);
        checkMarkIv7 = (ImageView) findViewById(R.id.checkMarkIv7);
        checkMarkTv7 = (TextView) findViewById(R.id.checkMarkTv7);
        updateView();
        // The listener is attached after updateView, so the button's visibility and text are
        // already set when it gets its handler.
        setListener();
    }

    /**
     * getBtnOcClickListener is called twice here; a subclass that builds a new listener on each
     * call gets the second instance attached. A null listener leaves the button without a handler.
     */
    private void setListener() {
        if(getBtnOcClickListener() != null) {
            okBtn.setOnClickListener(getBtnOcClickListener());
        }
    }

    /** 更新界面信息 */
    protected void updateView() {
        // The order is read again on each call, so calling updateView after the stored order
        // changes redraws the screen.
        final Order order = PrincipalDataManager.getInstance().getOrder(this);
        if(order == null) {
            return;
        }
        OrderUser orderUser = order.getUser();
        // The image is requested only for a non-empty URL, passing my_head_default for both
        // drawable arguments; otherwise the layout's own image stays.
        if(!MyUtils.isEmpty(orderUser.getHeadURL())) {
            doImageRequest(orderUser.getHeadURL(), headImg, R.drawable.my_head_default, R.drawable.my_head_default);
        }
        nameTv.setText(orderUser.getName());
        phoneNumTv.setText(orderUser.getPhoneNo());
        // Empty or null text hides the button with GONE, so it takes no space.
        if(MyUtils.isEmpty(getButtonText())) {
            okBtn.setVisibility(View.GONE);
        }else {
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setText(getButtonText());
        }
        // getContentView is called twice, once for the check and once to add, so a subclass must
        // return the same instance on every call. removeAllViews keeps repeated updateView calls
        // from stacking copies in the frame.
        if(getContentView() == null) {
            contentFl.setVisibility(View.GONE);
        }else {
            contentFl.setVisibility(View.VISIBLE);
            contentFl.removeAllViews();
            contentFl.addView(getContentView());
        }
        showMark(order.getStatus());
        // The listener captures the final order and reads the user again on each tap.
        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> imglist = new ArrayList<>();
                imglist.add(order.getUser().getHeadURL());
                goCheckHead(order.getUser().getName(), imglist);
            }
        });
    }

    /**
     * Opens the big-image viewer with a one-element URL list under "picUrls" and the user's name
     * under the "lawyerName" extra.
     */
    private void goCheckHead(String userName, ArrayList<String> imglist) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("picUrls", imglist);
        Intent intent = new Intent(this, BigImageViewActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("lawyerName", userName);
        startActivity(intent);
    }

    /** 显示状态选中显示 */
    private void showMark(int status) {
        // Maps order status to how many marks are lit. For example, status 2 calls showCheckMark4,
        // lighting marks 1, 2, 7, 3 and 4. Statuses 1 and 7 give the same result. Status 4 and any
        // unlisted value change nothing, so the marks keep their previous state.
        switch (status) {
            case 1:
                showCheckMark3();
                break;
            case 2:
                showCheckMark4();
                break;
            case 3:
                showCheckMark5();
                break;
            case 5:
                showCheckMark1();
                break;
            case 6:
                showCheckMark2();
                break;
            case 7:
                showCheckMark3();
                break;
            case 8:
                showCheckMark6();
                break;
            case 9:
                showCheckMark7();
                break;
            default:
                break;
        }
    }

    /**
     * Each showCheckMarkN sets all seven marks, so no earlier state is left over. The lit set
     * always grows along the order 1, 2, 7, 3, 4, 5, 6, which places mark 7 between 2 and 3.
     */
    private void showCheckMark1() {
        mark1Show(true);
        mark2Show(false);
        mark7Show(false);
        mark3Show(false);
        mark4Show(false);
        mark5Show(false);
        mark6Show(false);
    }

    private void showCheckMark2() {
        mark1Show(true);
        mark2Show(true);
        mark7Show(false);
        mark3Show(false);
        mark4Show(false);
        mark5Show(false);
        mark6Show(false);
    }

    private void showCheckMark3() {
        mark1Show(true);
        mark2Show(true);
        mark7Show(true);
        mark3Show(true);
        mark4Show(false);
        mark5Show(false);
        mark6Show(false);
    }

    private void showCheckMark4() {
        mark1Show(true);
        mark2Show(true);
        mark7Show(true);
        mark3Show(true);
        mark4Show(true);
        mark5Show(false);
        mark6Show(false);
    }

    private void showCheckMark5() {
        mark1Show(true);
        mark2Show(true);
        mark7Show(true);
        mark3Show(true);
        mark4Show(true);
        mark5Show(true);
        mark6Show(false);
    }

    private void showCheckMark6() {
        mark1Show(true);
        mark2Show(true);
        mark7Show(true);
        mark3Show(true);
        mark4Show(true);
        mark5Show(true);
        mark6Show(true);
    }

    /**
     * Lights only marks 1, 2 and 7, the same prefix as the step before showCheckMark3.
     */
    private void showCheckMark7() {
        mark1Show(true);
        mark2Show(true);
        mark7Show(true);
        mark3Show(false);
        mark4Show(false);
        mark5Show(false);
        mark6Show(false);
    }

    /**
     * The seven markNShow methods differ only in which icon/label pair they touch.
     */
    private void mark1Show(boolean isShow) {
        if(isShow) {
            checkMarkIv1.setVisibility(View.VISIBLE);
            checkMarkTv1.setTextColor(getResources().getColor(R.color.c_666666));
        }else {
            checkMarkIv1.setVisibility(View.INVISIBLE);
            checkMarkTv1.setTextColor(getResources().getColor(R.color.c_999999));
        }
    }

    private void mark2Show(boolean isShow) {
        if(isShow) {
            checkMarkIv2.setVisibility(View.VISIBLE);
            checkMarkTv2.setTextColor(getResources().getColor(R.color.c_666666));
        }else {
            checkMarkIv2.setVisibility(View.INVISIBLE);
            checkMarkTv2.setTextColor(getResources().getColor(R.color.c_999999));
        }
    }

    private void mark3Show(boolean isShow) {
        if(isShow) {
            checkMarkIv3.setVisibility(View.VISIBLE);
            checkMarkTv3.setTextColor(getResources().getColor(R.color.c_666666));
        }else {
            checkMarkIv3.setVisibility(View.INVISIBLE);
            checkMarkTv3.setTextColor(getResources().getColor(R.color.c_999999));
        }
    }

    private void mark4Show(boolean isShow) {
        if(isShow) {
            checkMarkIv4.setVisibility(View.VISIBLE);
            checkMarkTv4.setTextColor(getResources().getColor(R.color.c_666666));
        }else {
            checkMarkIv4.setVisibility(View.INVISIBLE);
            checkMarkTv4.setTextColor(getResources().getColor(R.color.c_999999));
        }
    }

    private void mark5Show(boolean isShow) {
        if(isShow) {
            checkMarkIv5.setVisibility(View.VISIBLE);
            checkMarkTv5.setTextColor(getResources().getColor(R.color.c_666666));
        }else {
            checkMarkIv5.setVisibility(View.INVISIBLE);
            checkMarkTv5.setTextColor(getResources().getColor(R.color.c_999999));
        }
    }

    private void mark6Show(boolean isShow) {
        if(isShow) {
            checkMarkIv6.setVisibility(View.VISIBLE);
            checkMarkTv6.setTextColor(getResources().getColor(R.color.c_666666));
        }else {
            checkMarkIv6.setVisibility(View.INVISIBLE);
            checkMarkTv6.setTextColor(getResources().getColor(R.color.c_999999));
        }
    }

    private void mark7Show(boolean isShow) {
        if(isShow) {
            checkMarkIv7.setVisibility(View.VISIBLE);
            checkMarkTv7.setTextColor(getResources().getColor(R.color.c_666666));
        }else {
            checkMarkIv7.setVisibility(View.INVISIBLE);
            checkMarkTv7.setTextColor(getResources().getColor(R.color.c_999999));
        }
    }

    /**
     * Must run after setContentView, because it looks up the title view in the inflated layout.
     */
    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getString(R.string.principal_agent_order));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity(getCurrentActivityName());
            }
        });
    }

}

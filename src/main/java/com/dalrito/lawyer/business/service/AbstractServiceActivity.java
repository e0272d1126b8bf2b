/*
 * Base screen for configuring one lawyer service: it shows the service name, a tip, an on/off
 * switch, an optional content area supplied by a subclass, and one row per price, all read from
 * the entity that ServiceDataManager parses from stored JSON. Tapping a price row records it as
 * the selected price in ServiceDataManager and opens an overlay dialog. Flipping the switch sends
 * a SAVESWITCH request; on success the toggled entity is saved, and the code may then open a
 * starting price or close the last open price through a SAVEFEE request. Every request ends by
 * re-reading the stored entity and rebuilding the screen. Subclasses supply the layout, tip,
 * default price table, order-list listener and activity name.
 */
package com.dalrito.lawyer.business.service;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.view.ServicePreceDialogView;
import com.dalrito.lawyer.business.service.view.ServicePriceInputDialogView;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractServiceActivity extends BaseActivity{

    private TextView nameTv;
    private TextView tipTv;
    private CheckBox switchCb;
    private FrameLayout contentFl;
    private LinearLayout pricesLl;
    private RelativeLayout dialogRl;

    private MyTitle myTitle;

    /**
     * Replaced by a fresh parse in updataView, isAllPriceClosed and isTheLastOneOpenPrice; the
     * switch callback changes this instance and then saves its JSON, so later parses see the
     * change.
     */
    private ServiceEntity serviceEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default table must be registered before updataView and before any dialog opens; with
        // a null table the selection dialog never appears and requestLowPriceOpen falls back to
        // the entity's own first price.
        ServiceDataManager.getInstance().setDefaultPriceData(this,getDefaultData());

        setContentView(R.layout.abstract_service_activity);
        nameTv = (TextView) findViewById(R.id.nameTv);
        tipTv = (TextView) findViewById(R.id.tipTv);
        switchCb = (CheckBox) findViewById(R.id.switchCb);
        contentFl = (FrameLayout) findViewById(R.id.contentFl);
        pricesLl = (LinearLayout) findViewById(R.id.pricesLl);
        dialogRl = (RelativeLayout) findViewById(R.id.dialogRl);

        updataView();

        setListener();
    }

    /**
     * Builds one row per price with a divider between rows but not after the last, then a divider
     * and an order-list row when the subclass gives a listener; for example, 3 prices plus a
     * listener give 3 rows, 3 dividers and 1 order row.
     */
    private void initPricesLl() {
        // updataView calls this after every request, so old rows must be cleared or they would
        // pile up.
        pricesLl.removeAllViews();
        ArrayList<ServiceEntity.Price> prices = serviceEntity.getPriceList();
        for (int i = 0; i < prices.size(); i++) {
            ServiceEntity.Price price = prices.get(i);
            View view = getPriceView(price);

            pricesLl.addView(view);
            if (i != prices.size() -1) {
                View lineView = LayoutInflater.from(this).inflate(R.layout.line, null);
                pricesLl.addView(lineView);
            }
        }

        if (getOrderListListener() != null) {
            View lineView = LayoutInflater.from(this).inflate(R.layout.line, null);
            pricesLl.addView(lineView);

            View orderView = getOrderListView(orderListViewLister);
            pricesLl.addView(orderView);
        }
    }

    private View getPriceView(final ServiceEntity.Price price) {
        View view = LayoutInflater.from(this).inflate(R.layout.service_price_item, null);

        String cycle = String.format(getString(R.string.price_cycle),price.getCycle());

        String priceUnit ;
        // A price reads as closed when it prints as "0.0" or is not open; otherwise grouping is
        // turned off so that 12000.0 shows as "12000" rather than "12,000".
        if ("0.0".equals(""+price.getPrice()) || !price.isOpen()){
            priceUnit = "关闭";
        }else {
            Double d = new Double(price.getPrice());
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);

            priceUnit = String.format(getString(R.string.price_unit),nf.format(d));
        }

        LinearLayout outLl = (LinearLayout) view.findViewById(R.id.outLl);
        TextView cycleTv = (TextView) view.findViewById(R.id.cycleTv);
        TextView priceTv = (TextView) view.findViewById(R.id.priceTv);
        priceTv.setVisibility(View.VISIBLE);
        cycleTv.setText(cycle);
        priceTv.setText(priceUnit);
        outLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while an overlay is visible or while the service is off; the
                // selection is stored first because both dialogs and the later save read it from
                // ServiceDataManager.
                if (dialogRl.getVisibility() != View.VISIBLE) {
                    if (serviceEntity.isOn()) {
                        ServiceDataManager.getInstance().setSelectPrice(price);

                        if (serviceEntity.getServiceType() == 5) {
                            showPriceInputDialog();
                        } else {
                            showPriceSelectedDialog();
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Looks up the subclass listener on every click, not once when the row is built.
     */
    private View.OnClickListener orderListViewLister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View.OnClickListener onclick = getOrderListListener();
            if (onclick != null) {
                onclick.onClick(v);
            }
        }
    };

    private View getOrderListView(View.OnClickListener onClickListener) {
        View view = LayoutInflater.from(this).inflate(R.layout.service_price_item, null);

        LinearLayout outLl = (LinearLayout) view.findViewById(R.id.outLl);
        TextView cycleTv = (TextView) view.findViewById(R.id.cycleTv);
        TextView priceTv = (TextView) view.findViewById(R.id.priceTv);
        priceTv.setVisibility(View.GONE);
        cycleTv.setText(getString(R.string.order_list));

        Drawable img = getResources().
                getDrawable(R.drawable.personal_arrow_right);
        // setCompoundDrawables draws using the drawable's own bounds, so without this the arrow
        // would have zero size.
        img.setBounds(0,0,img.getMinimumWidth(),img.getMinimumHeight());
        cycleTv.setCompoundDrawables(null,null,img,null);
        outLl.setOnClickListener(onClickListener);
        return view;
    }

    private void setListener() {
        // The CheckBox has already toggled itself when this runs, so the hook gets the target
        // state; a refusal puts the box back to the stored state, and an accepted change stays on
        // screen until updataView re-syncs it after the response.
        switchCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isCanOffOrOn(!serviceEntity.isOn())) {
                    switchRequest();
                } else {
                    switchCb.setChecked(serviceEntity.isOn());
                }
            }
        });

        dialogRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hidePriceDialog();
            }
        });
    }

    /**
     * Hook that lets every change through by default; subclasses can override it to block
     * switching to the given state.
     */
    protected boolean isCanOffOrOn(boolean isOn) {

        return true;
    }

    public void switchRequest() {
        // The wait dialog is closed later by the request callbacks or by a follow-up price
        // request.
        showWaitDialog();
        requestChangeSwitch();
    }

    /**
     * Picks the value used to reopen a price after switching on with every price closed: with a
     * default table, element 1 of default row 0; otherwise the first price, replaced by 500 for
     * service type 6 when it prints as "0.0", or by 3000 for type 5 when it is "0.0" or closed.
     */
    private void requestLowPriceOpen() {
        ArrayList<ServiceEntity.Price> prices = serviceEntity.getPriceList();
        String lowPrice;
        if (getDefaultData() != null) {//默认价格并非从小到大的顺序，默认拿第一个作为价钱
            lowPrice = ServiceDataManager.getInstance().getDefaultPriceData(0).get(1);
        } else {
            lowPrice = prices.get(0).getPrice()+"";
            // lowPrice was built by string concatenation, so a zero price compares equal to "0.0"
            // here.
            if(serviceEntity.getServiceType() == 6 && "0.0".equals(lowPrice)) {
                lowPrice = "500";
                prices.get(0).setPrice(500d);
            }

            if(serviceEntity.getServiceType() == 5 && ("0.0".equals(lowPrice) || !prices.get(0).isOpen())) {
                lowPrice = "3000";
                prices.get(0).setPrice(3000d);
            }
        }
        // Must come before sevePriceData, which reads the selected price's id.
        ServiceDataManager.getInstance().setSelectPrice(prices.get(0));
        sevePriceData(lowPrice);
    }

    /**
     * Re-parses the stored entity and refreshes the texts, switch, content area, title and price
     * rows in that order.
     */
    public void updataView() {

        serviceEntity = ServiceDataManager.getInstance().getServiceEntity(this);

        String name = String.format(getString(R.string.service_switch),serviceEntity.getServiceName());

        String content = String.format(getString(R.string.service_content),serviceEntity.getContent());

        nameTv.setText(name);

        tipTv.setText(getTip());
        // Re-syncing the switch here undoes the box's own toggle when a switch request fails.
        switchCb.setChecked(serviceEntity.isOn());

        setContentView();
        setMyTitle();
        initPricesLl();
    }

    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(serviceEntity.getServiceName());
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity(getCurrentActivityName());
            }
        });
    }

    public abstract String getCurrentActivityName();

    /**
     * A layout id of 0 hides the frame; otherwise a new view is inflated on every refresh and
     * passed to onCreacteView, so subclasses must not keep references to the old one.
     */
    private void setContentView(){
        contentFl.removeAllViews();
        if (getLayoutId() == 0) {
            contentFl.setVisibility(View.GONE);
        } else {
            contentFl.setVisibility(View.VISIBLE);
            View view = LayoutInflater.from(this).inflate(getLayoutId(), null);
            contentFl.addView(view);
            onCreacteView(view);
        }
    }

    public abstract int getLayoutId();
    public abstract void onCreacteView(View view);
    public abstract String getTip();
    public abstract View.OnClickListener getOrderListListener();
    public abstract ArrayList<ArrayList<String>> getDefaultData();

    private void showPriceSelectedDialog() {

        // Shown only when a default table exists; it is added full width and aligned to the bottom
        // of the overlay, replacing whatever the overlay held before.
        if(ServiceDataManager.getInstance().getDefaultPriceData() != null) {
            ServicePreceDialogView servicePreceDialogView = new ServicePreceDialogView(this);
            servicePreceDialogView.updataView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dialogRl.removeAllViews();
            dialogRl.addView(servicePreceDialogView, lp);
            dialogRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the whole overlay; the hint always comes from the first price in the list, whichever
     * row was tapped.
     */
    private void showPriceInputDialog() {
        ServicePriceInputDialogView servicePriceInputDialogView = new ServicePriceInputDialogView(this);
        servicePriceInputDialogView.updataView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialogRl.removeAllViews();
        dialogRl.addView(servicePriceInputDialogView, lp);
        dialogRl.setVisibility(View.VISIBLE);

        Double d = new Double(serviceEntity.getPriceList().get(0).getPrice().toString());
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        servicePriceInputDialogView.setHint(nf.format(d));
    }

    public void hidePriceDialog() {
        // Only hides the overlay; its child stays until the next show clears it.
        dialogRl.setVisibility(View.GONE);
    }

    /**
     * True only when the list is non-empty and every price is closed; a null or empty list gives
     * false, and [closed, open] returns false when it reaches the second entry.
     */
    public boolean isAllPriceClosed() {
        boolean ret = false;
        serviceEntity = ServiceDataManager.getInstance().getServiceEntity(this);
        ArrayList<ServiceEntity.Price> prices = serviceEntity.getPriceList();
        if (prices == null || prices.size() == 0) {
            return ret;
        }
        for (int i = 0; i < prices.size(); i++) {
            ServiceEntity.Price price = prices.get(i);
            if (price.isOpen()) {
                ret = false;
                return ret;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * True when no price other than priceId is open, and also for a null or empty list; with id 1
     * open and id 2 closed, asking about 1 gives true and asking about 2 gives false.
     */
    public boolean isTheLastOneOpenPrice(long priceId) {
        boolean ret = true;

        serviceEntity = ServiceDataManager.getInstance().getServiceEntity(this);
        ArrayList<ServiceEntity.Price> prices = serviceEntity.getPriceList();
        if (prices == null || prices.size() == 0) {
            ret = true;
            return ret;
        }
        for (int i = 0; i < prices.size(); i++) {
            ServiceEntity.Price price = prices.get(i);
            if (price.getPriceId() == priceId) {//id相同
                continue;
            }

            if (price.isOpen()) {
                ret = false;
                return ret;
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * *******价格接口**
     */
    private void savePreceDataRequestSuccessed(String selectPrice) {

        // Writes the new value into the stored entity, then hides the overlay and redraws from the
        // saved data.
        ServiceDataManager.getInstance().setSelectPrice(this, selectPrice);

        hidePriceDialog();
        updataView();
    }

    /**
     * Looks the type up in the home page's service list and returns null when no entry matches.
     */
    public MainPageDataManage.ServiceEntity getServiceEntity(int serviceType){
        ArrayList<MainPageDataManage.ServiceEntity> serviceEntityList = MainPageDataManage.getInstance().getServiceEntityList();
        for(int i =0;i < serviceEntityList.size();i++){
            MainPageDataManage.ServiceEntity serviceEntity = serviceEntityList.get(i);
            if (serviceType == serviceEntity.getServiceType()) {
                return serviceEntity;
            }
        }

        return null;
    }

    /**
     * 开关请求
     */

    public void requestChangeSwitch() {

        // Requests the opposite of the current state; only when the response's err.code is 0 does
        // it flip the local flag, save the JSON, update the home page data and run the follow-up
        // step.
        hidePriceDialog();

        String lawyerId;
        int serviceType;
        boolean isOn;

        lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        serviceType = serviceEntity.getServiceType();
        isOn = !serviceEntity.isOn();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("lawyerId", lawyerId);
        map.put("serviceType", "" + serviceType);
        map.put("isOn", "" + isOn);

        doRequestJson(Protocol.SAVESWITCH, map, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optJSONObject("err").optInt("code");
                    if (code == 0) {
                        serviceEntity.setIsOn(!serviceEntity.isOn());
                        ServiceDataManager.getInstance().saveData(AbstractServiceActivity.this, serviceEntity.getJson());
                        MainPageDataManage.getInstance().changeServiceStatus(AbstractServiceActivity.this, serviceEntity);

                        //1。判断是不是打开开关
                        //1.1  判断是不是价格有开的价格，没有开启最小的那个价格
                        onRequestChangeSwitched();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
                // Runs after both success and a parse failure; because the follow-up price request
                // is asynchronous, this draw shows the new switch state before the price is saved.
                updataView();
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                hideWaitDialog();
                updataView();
            }
        });
    }

    /**
     * If the service is now on with every price closed, a price is opened. If it is now off, the
     * selected price is the only open one, and the type is not 6, that price is saved as "0" and
     * the wait dialog is left to that request. In all other cases the wait dialog is closed here.
     */
    private void onRequestChangeSwitched() {

        //1.1  判断是不是价格有开的价格，没有开启最小的那个价格
        if (serviceEntity.isOn() && isAllPriceClosed()) {

            requestLowPriceOpen();
        } else {
            //关闭开关
            //判断打开价格和关闭价格
            //如果是开启的价格，就关闭价格
            //没有开启的价格，就不关闭
            ServiceEntity.Price price = ServiceDataManager.getInstance().getSelectPrice();
            serviceEntity.getPriceList();

            if (price != null) {
                long priceId = price.getPriceId();
                //如果原来没有开价格，就不需要改动价格
                if (!serviceEntity.isOn() && isTheLastOneOpenPrice(priceId) && serviceEntity.getServiceType() != 6) {
                    //设置原来开启价格 ：0
                    savePriceDataRequest("0");
                    return;
                }
            }
            hideWaitDialog();
        }
    }

    public void sevePriceData(String selectPrice) {
        // Requires a selected price. Setting the last open price to "0" turns the service off
        // instead: SAVESWITCH runs, and onRequestChangeSwitched then saves that price as "0".
        long id = ServiceDataManager.getInstance().getSelectPrice().getPriceId();
        if ("0".equals(selectPrice) && isTheLastOneOpenPrice(id)) {
            switchRequest();
        } else {
            savePriceDataRequest(selectPrice);
        }
    }

    /**
     * 价格请求
     *
     * @param price
     */
    private void savePriceDataRequest(final String price) {

        // Sends the selected price's id, the type from a fresh parse and the value string as
        // given. The fresh parse replaces the manager's entity, and the success handler later
        // finds the price in it by id.
        hidePriceDialog();

        //参数请求，并请求
        final long priceId = ServiceDataManager.getInstance().getSelectPrice().getPriceId();
        final int serviceType = ServiceDataManager.getInstance().getServiceEntity(this).getServiceType();
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("priceId", "" + priceId);
        map.put("serviceType", "" + serviceType);
        map.put("price", price);
        map.put("lawyerId", lawyerId);

        doRequestJson(Protocol.SAVEFEE, map, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optJSONObject("err").optInt("code");
                    if (code == 0) {
                        savePreceDataRequestSuccessed(price);
                    }
                    hideDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String json) {
                hideWaitDialog();
                updataView();
            }
        });
    }
}

/*
 * Shows one lawyer's income for a chosen month as a paged, pull-to-refresh list, with the month's
 * total above it. onCreate wires the views and listeners, then asks for page 1 of the current
 * month. The month arrows, refresh and load-more all go through searchData, and its reply reaches
 * updateList through the RequestResult callback. updateList reads the page field when the reply
 * arrives: on page 1 it replaces the rows, on later pages it appends them. It also shows the total
 * and the empty view, and hands the list and total to the IncomeDataManager singleton. The adapter
 * draws myData itself, so every change to that list is followed by notifyDataSetChanged.
 */
package com.dalrito.lawyer.business.incomeDetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.pullview.IPullView;
import com.dalrito.lawyerframe.view.pullview.OnLoadMoreListener;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;
import com.dalrito.lawyerframe.view.pullview.PullListView;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class IncomeDetailActivity extends BaseActivity implements View.OnClickListener {

    private PullListView mListView;
    private MyListViewAdapter myListViewAdapter;
    private LinearLayout layout_empt;
    /**
     * The next page to request, starting at 1. size is the number of rows asked for per page.
     */
    private int page = 1;
    private int size = 20;
    private List<IncomeEntity> myData;
    private long lawyerId;
    private RelativeLayout back_page_layout, next_layout;
    private TextView total_money, date;
    /**
     * The month being shown, where month runs from 1 to 12.
     */
    private int year, month;
    private MyTitle myTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_detail);

        layout_empt = (LinearLayout) findViewById(R.id.layout_empt);
        back_page_layout = (RelativeLayout) findViewById(R.id.back_page_layout);
        next_layout = (RelativeLayout) findViewById(R.id.next_layout);
        mListView = (PullListView) findViewById(R.id.pull_list_view);
        total_money = (TextView) findViewById(R.id.total_money);
        date = (TextView) findViewById(R.id.date);

        mListView.setLoadMode(IPullView.LoadMode.PULL_TO_LOAD);
        mListView.setHeaderLabelVisibility(View.GONE);
        mListView.setLastRefreshTime(MyUtils.getYesterdayDate(getString(R.string.pull_view_date_format)));

        myData = new ArrayList<IncomeEntity>();
        // Shows the raw total saved in the manager until the first reply replaces it with a
        // formatted one.
        total_money.setText(IncomeDataManager.getInstance().getTotalMoney());


        myListViewAdapter = new MyListViewAdapter(myData, this);
        mListView.setAdapter(myListViewAdapter);
        mListView.setEnableOverScroll(true);
        back_page_layout.setOnClickListener(this);
        next_layout.setOnClickListener(this);
        setMyListViewListener();

        year = MyUtils.getCurrentYear();
        month = MyUtils.getCurrentMonth();
        setMyTitle();


        // parseLong throws NumberFormatException if the stored id is not a decimal number.
        lawyerId = Long.parseLong(LawyerDataManager.
                    getInstance().getLawyerId(this));

        // Hides the next arrow, because the screen opens on the current month.
        isHasNextMonth();


        if (myData.size() <= 0) {
            searchData(lawyerId, year, month, page, size);
        }

        updateView();
    }

    /***
     * 设置ListView的刷新与加载更多监听
     */
    private void setMyListViewListener() {
        mListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                searchData(lawyerId, year, month, page, size);
            }
        });
        mListView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page = page + 1;
                searchData(lawyerId, year, month, page, size);
                // Uses the row count at the moment the request is sent, because the reply has not
                // arrived yet. With 40 rows loaded and a size of 20, it selects row 20.
                mListView.setSelection(myData.size() - size);
            }
        });
    }

    /***
     * 获取数据
     */
    public void searchData(long lawyerId, int year, int month, int page, int size) {
        mListView.setVisibility(View.VISIBLE);
        showWaitDialog();
        // The query carries the lawyer id, year, month, page number and page size.
        String apiUrl = Protocol.INCOME_DETAIL + "?lawyerId=" + lawyerId + "&year=" + year + "&month=" + month + "&page=" + page + "&size=" + size;
        doRequestJson(apiUrl, getRequestResult());
    }


    private void updateList(String resultStr) {
        mListView.refreshCompleted();
        // Passes the reply's hasMore flag, so the list stops offering load-more once the server
        // reports no more rows.
        mListView.loadMoreCompleted(IncomeDataManager.getInstance().hasMore(resultStr));

        // Two fixed decimals and at least one integer digit: "1234.5" shows "￥ 1234.50", "0.5"
        // shows "￥ 0.50".
        // A reply without a total leaves the shown total as it is.
        DecimalFormat df = new DecimalFormat("######0.00");
        String totalMoney = IncomeDataManager.getInstance().analyzeTotalMoney(resultStr);
        if (!TextUtils.isEmpty(totalMoney)) {
            total_money.setText("￥ " + df.format(Double.parseDouble(totalMoney)));
        }
        // A page-1 reply, from a refresh, a month change or the first load, replaces the rows.
        // Later pages are appended.
        if (page == 1) {
            myData.clear();
        }
        List<IncomeEntity> incomeList = IncomeDataManager.getInstance().jsonIncomeList(this, resultStr);
        // A null result, from a nonzero error code or a parse failure, leaves the current rows
        // untouched.
        if (incomeList != null) {
            myData.addAll(incomeList);
        }

        if (myData.size() != 0 && !myData.isEmpty()) {
            layout_empt.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            layout_empt.setVisibility(View.VISIBLE);
        }


        hideWaitDialog();
        myListViewAdapter.notifyDataSetChanged();
        // Shares the same list object with the manager rather than a copy.
        IncomeDataManager.getInstance().setMyData(myData);
        // Saves the unformatted total string; onCreate shows it as it is on the next start.
        IncomeDataManager.getInstance().setTotalMoney(IncomeDataManager.getInstance().analyzeTotalMoney(resultStr));
    }

    public BaseFunctionActivity.RequestResult getRequestResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String resultStr) {
                updateList(resultStr);
            }

            @Override
            public void onErrResponse(VolleyError error, String resultStr) {
                // On failure the empty view is shown, but the rows already loaded stay in the
                // list. A failed load-more is undone, so the next one asks for the same page.
                layout_empt.setVisibility(View.VISIBLE);
                hideWaitDialog();
                mListView.refreshCompleted();
                if (page > 1) {
                    page--;
                    mListView.loadMoreCompleted(true);
                }
            }
        };
    }

    /**
     * 更新显示的数据
     */
    private void updateView() {
        // The list stays visible in both branches; only the empty view changes.
        if (myData.size() <= 0) {
            layout_empt.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
        } else {
            layout_empt.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化头部Title以及返回按钮的事件
     */
    private void setMyTitle() {
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.income_details));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(IncomeDetailActivity.class.getName());

            }
        });
        // Shown as "year - month" without zero padding: month 3 shows as "… - 3".
        date.setText(year + " - " + month);
    }


    @Override
    public void onClick(View v) {
        // Every click resets to page 1. Any other view id reloads the same month.
        page = 1;
        if (v.getId() == R.id.back_page_layout) {
            // Going back from month 1 wraps to month 12 of the previous year. Going forward from
            // month 12 wraps to month 1 of the next year.
            if (month == 1) {
                month = 12;
                year--;
            } else {
                month--;
            }

        } else if (v.getId() == R.id.next_layout) {
            if (month == 12) {
                month = 1;
                year++;
            } else {
                month++;
            }

        }

        isHasNextMonth();
        // Clears the old month's rows at once, so they are not shown while the new month loads.
        myData.clear();
        searchData(lawyerId, year, month, page, size);
        updateView();
        date.setText(year + " - " + month);
        myListViewAdapter.notifyDataSetChanged();

        hideWaitDialog();

    }

    /**
     * INVISIBLE keeps the arrow's space in the layout. Because the arrow is hidden on the current
     * month, the forward button cannot move past it.
     */
    public void isHasNextMonth() {
        if (year == MyUtils.getCurrentYear() && month == MyUtils.getCurrentMonth()) {
            next_layout.setVisibility(View.INVISIBLE);
        } else {
            next_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps service codes 1 to 7 to fixed labels. Any other code leaves the TextView's text
     * unchanged.
     */
    public void setServiceType(TextView tv_serviceType, int serviceType) {
        switch (serviceType) {
            case 1:
                tv_serviceType.setText("个人专属顾问");
                break;
            case 2:
                tv_serviceType.setText("图文咨询");
                break;
            case 3:
                tv_serviceType.setText("电话咨询");
                break;
            case 4:
                tv_serviceType.setText("现场支持");
                break;
            case 5:
                tv_serviceType.setText("委托代理");
                break;
            case 6:
                tv_serviceType.setText("合同专家");
                break;
            case 7:
                tv_serviceType.setText("免费提问");
                break;
        }
    }


    /**
     * A plain holder for one order row, filled by IncomeDataManager.jsonIncomeList.
     */
    public class IncomeEntity {
        private String serviceName;
        private int serviceType;
        private String orderNo;
        private long orderId;
        private double price;

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }


    /**
     * 适配器
     */
    private class MyListViewAdapter extends BaseAdapter {

        /**
         * The activity's myData list itself, so getCount follows every change to it.
         */
        private List<IncomeEntity> data;
        private BaseActivity baseActivity;
        private IncomeDetailActivity.MyListViewAdapter.MyHolder holder;

        public MyListViewAdapter(List<IncomeEntity> data, BaseActivity baseActivity) {
            this.data = data;
            this.baseActivity = baseActivity;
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
            // Uses the row position as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view gets a holder with its three TextViews. A recycled view already
            // carries its holder as its tag.
            if (view == null) {
                holder = new IncomeDetailActivity.MyListViewAdapter.MyHolder();
                view = LayoutInflater.from(baseActivity).inflate(R.layout.item_income, null);

                holder.tv_OrderId = (TextView) view.findViewById(R.id.tv_orderId);
                holder.tv_Money = (TextView) view.findViewById(R.id.tv_money);
                holder.tv_Type = (TextView) view.findViewById(R.id.tv_type);

            } else {
                holder = (IncomeDetailActivity.MyListViewAdapter.MyHolder) view.getTag();
            }
            view.setTag(holder);

            //这里为ListView里面的元素
            IncomeEntity incomeEntity = data.get(i);
            String num = incomeEntity.getOrderNo();
            // Numbers shorter than 8 characters are shown whole, because Math.max keeps the start
            // at 0. For example, "12345" shows as "12345".
            if (!TextUtils.isEmpty(num)) {
                // 只显示订单号的最后8位
                holder.tv_OrderId.setText("订单号 : " + num.substring(Math.max(0, num.length() - 8), num.length()));
            } else {
                holder.tv_OrderId.setText("订单号 : --");
            }

            // Unlike the total, the price is not formatted: 12.5 shows as "+￥12.5".
            holder.tv_Money.setText("+￥" + String.valueOf(incomeEntity.getPrice()));

            holder.tv_Type.setText(incomeEntity.getServiceName());

            return view;
        }

        private class MyHolder {
            public TextView tv_OrderId;
            public TextView tv_Money;
            public TextView tv_Type;
        }
    }


}

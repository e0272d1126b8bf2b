/*
 * Shows the logged-in lawyer a list of service types with their order counts, and opens the
 * matching order screen when a row is tapped. It works through AbstractListActivity overrides.
 * getUrl builds the request address with the lawyer id. requestSuccessed hands the raw response to
 * ServiceCountDataManager. isDataEmpty and the adapter read the cached list back from that same
 * singleton. The adapter is created on the first getBaseAdapter call. A message observer
 * registered in onCreate repaints the rows and their red badges on each update.
 */
package com.dalrito.lawyer.business.orderInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.service.contractExperService.ContractOrderListActivity;
import com.dalrito.lawyer.business.service.principalAgentService.PrincipalAgentListActivity;
import com.dalrito.lawyer.business.service.privateLawyerService.PrivateLaywerListActivity;
import com.dalrito.lawyer.business.service.sideLawyerService.SideOrderListActivity;
import com.dalrito.lawyer.business.service.telephoneService.TelephoneListActivity;
import com.dalrito.lawyer.home.message.MessageActivity;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.AbstractListActivity;
import com.dalrito.lawyerframe.push.MessageObserver;
import com.dalrito.lawyerframe.view.pullview.OnLoadMoreListener;
import com.dalrito.lawyerframe.view.pullview.OnRefreshListener;

import java.util.ArrayList;

public class ServiceCountActivity extends AbstractListActivity {
    private ServiceCountAdapter serviceCountAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered right after super.onCreate; the observer handles a null adapter, so it does
        // not matter whether getBaseAdapter has run yet.
        registerObersver();
    }

    @Override
    public String getCurrentActivityName() {
        return ServiceCountActivity.class.getName();
    }

    @Override
    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's getItemId returns the row position, so casting the id back to int
                // gives the index into the cached list.
                onClick((int) id);
            }
        };
    }

    @Override
    public BaseAdapter getBaseAdapter() {
        // Created once and then reused, so the list and the message observer refresh the same
        // adapter instance.
        if (serviceCountAdapter == null) {
            serviceCountAdapter = new ServiceCountAdapter(this);
        }
        return serviceCountAdapter;
    }

    @Override
    public String getUrl() {

        // Example: for lawyer id 42 the address is Protocol.SERVICECOUNT followed by ?lawyerId=42.
        return Protocol.SERVICECOUNT + "?lawyerId=" + LawyerDataManager.getInstance().getLawyerId(this);
    }

    /**
     * Nothing to clear here: saveData empties and refills the cached list itself on each
     * successful response.
     */
    @Override
    public void clearData() {

    }

    @Override
    public void requestSuccessed(String result, int page, int size) {
        // The raw response is both persisted and parsed into the shared cache that the adapter
        // draws from.
        ServiceCountDataManager.getInstance().saveData(this, result);
    }

    @Override
    public boolean isDataEmpty() {
        ArrayList<ServiceCountDataManager.ServiceTypeEntity> data = ServiceCountDataManager.getInstance().getData(this);
        // Reading through getData means an empty cache is first refilled from the last saved
        // response, so stored data counts as non-empty.
        return data == null || data.size() == 0;
    }

    @Override
    public OnRefreshListener getOnRefreshListener() {
        return null;
    }

    @Override
    public OnLoadMoreListener getOnLoadMoreListener() {
        return null;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.order_info);
    }

    private void onClick(int postion) {
        ArrayList<ServiceCountDataManager.ServiceTypeEntity> data = ServiceCountDataManager.getInstance().getData(this);
        // The position must lie within the cached list, which is the same list the adapter used to
        // draw the rows.
        ServiceCountDataManager.ServiceTypeEntity serviceTypeEntity = data.get(postion);
        // A service type that matches none of the cases falls through, and nothing is opened.
        switch (serviceTypeEntity.getServiceType()) {
            case ServiceCountDataManager.PRIVATE_LAWYER://智库服务
                startPrivateLaywerListActivity(serviceTypeEntity);
                break;
            case ServiceCountDataManager.IMAGE_TEXT_SERVICE://图文服务
                // Image-text orders open the message screen rather than a dedicated order list.
                startMessageActivity();
                break;
            case ServiceCountDataManager.TELEPHONE_SERVICE://电话服务
                startTelephoneListActivity(serviceTypeEntity);
                break;
            case ServiceCountDataManager.SIDE_SERVICE://旁听服务
                startSideOrderListActivity(serviceTypeEntity);
                break;
            case ServiceCountDataManager.PRINCIPAL_AGENT://委托代理
                startPrincipalAgentListActivity(serviceTypeEntity);
                break;
            case ServiceCountDataManager.CONTRACT_EXPER://合同订单
                startContractOrderListActivity(serviceTypeEntity);
                break;

        }
    }


    /**
     * Each of these list launchers opens its screen with an explicit intent and no extras.
     */
    private void startPrivateLaywerListActivity(ServiceCountDataManager.ServiceTypeEntity serviceTypeEntity) {
        Intent intent = new Intent();
        intent.setClass(this, PrivateLaywerListActivity.class);
        startActivity(intent);
    }

    private void startContractOrderListActivity(ServiceCountDataManager.ServiceTypeEntity serviceTypeEntity) {
        Intent intent = new Intent();
        intent.setClass(this, ContractOrderListActivity.class);
        startActivity(intent);
    }

    private void startSideOrderListActivity(ServiceCountDataManager.ServiceTypeEntity serviceTypeEntity) {
        Intent intent = new Intent();
        intent.setClass(this, SideOrderListActivity.class);
        startActivity(intent);
    }

    private void startPrincipalAgentListActivity(ServiceCountDataManager.ServiceTypeEntity serviceTypeEntity) {
        Intent intent = new Intent();
        intent.setClass(this, PrincipalAgentListActivity.class);
        startActivity(intent);
    }

    private void startTelephoneListActivity(ServiceCountDataManager.ServiceTypeEntity serviceTypeEntity) {
        Intent intent = new Intent();
        intent.setClass(this, TelephoneListActivity.class);
        startActivity(intent);
    }

    private void startMessageActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MessageActivity.class);
        // Marks the message screen as opened from the order list.
        intent.putExtra("isOrder", true);
        startActivity(intent);
    }

    private void registerObersver() {
        registerObserver(new MessageObserver() {
            @Override
            public void update() {
                // Skips the refresh while the adapter has not been created yet.
                if (serviceCountAdapter == null)
                    return;
                serviceCountAdapter.notifyDataSetChanged();

            }
        });
    }
}

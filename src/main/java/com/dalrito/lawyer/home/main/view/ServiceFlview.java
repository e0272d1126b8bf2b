/*
 * Builds the home tab's service grid from the service list parsed out of the cached home page
 * data, and opens the setting screen of a tapped service. updateView rebuilds every row on each
 * call: it triggers the parse through getLawyerEntity, then lays the cells out COLUMNS to a row. A
 * tap runs intoSetting, which requests the service's settings and stores them in
 * ServiceDataManager. For the contract service it also chains getContractInfoList before
 * startServiceActivity picks the screen class by service type. The wait dialog shown in
 * intoSetting is hidden on every path that ends the request chain, whether it succeeds or fails.
 */
package com.dalrito.lawyer.home.main.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.orderInfo.ServiceCountDataManager;
import com.dalrito.lawyer.business.service.ServiceDataManager;
import com.dalrito.lawyer.business.service.contractExperService.ContractExpertActivity;
import com.dalrito.lawyer.business.service.contractExperService.ContractInfoDataManager;
import com.dalrito.lawyer.business.service.imageTextService.ImageTextServiceActivity;
import com.dalrito.lawyer.business.service.principalAgentService.PrincipalAgentActivity;
import com.dalrito.lawyer.business.service.privateLawyerService.PrivateLawyerActivity;
import com.dalrito.lawyer.business.service.sideLawyerService.SideLawyerActivity;
import com.dalrito.lawyer.business.service.telephoneService.TelephoneActivity;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import java.util.ArrayList;

/**
 * Service panel of the home tab: one entry per service of the cached "serviceList", three to a
 * row, with its on/off state. A tap loads the service's settings and opens its setting screen.
 */
public class ServiceFlview extends LinearLayout {
    /**
     * Cells per row. It both decides where a new row starts and how many empty cells pad the last
     * row.
     */
    private static final int COLUMNS = 3;
    /**
     * Kept for the click handlers and requests, which run long after the constructor. Inside
     * updateView the parameter of the same name shadows it.
     */
    private BaseActivity baseActivity;
    private LinearLayout servicesLl;

    public ServiceFlview(BaseActivity baseActivity) {
        super(baseActivity);
        this.baseActivity = baseActivity;
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.main_service_view, this);
        servicesLl = (LinearLayout) view.findViewById(R.id.servicesLl);
    }

    public void updateView(BaseActivity baseActivity) {
        // getServiceEntityList only returns the last parse, so the cache is parsed first.
        MainPageDataManage.getInstance().getLawyerEntity(baseActivity);
        ArrayList<MainPageDataManage.ServiceEntity> list = MainPageDataManage.getInstance().getServiceEntityList();
        // Old rows are dropped first so repeated calls never duplicate cells. A null list then
        // leaves the panel empty.
        servicesLl.removeAllViews();
        if (list == null) {
            return;
        }
        // This is never null when a cell is added, because i = 0 always creates the first row
        // before the first cell.
        LinearLayout rowLl = null;
        for (int i = 0; i < list.size(); i++) {
            // With 7 services, i = 0, 3 and 6 start rows, giving rows of 3, 3 and 1 cells.
            if (i % COLUMNS == 0) {
                rowLl = new LinearLayout(baseActivity);
                rowLl.setOrientation(HORIZONTAL);
                servicesLl.addView(rowLl);
            }
            rowLl.addView(getServiceView(rowLl, list.get(i)));
        }
        // The last row is filled up with empty cells so every cell keeps a third of the width.
        int rest = list.size() % COLUMNS;
        // With 7 services rest is 1, so i runs over 1 and 2 and adds two padding cells. With 0, 3
        // or 6 services rest is 0 and nothing is added. That also keeps an empty list from
        // touching rowLl, which is still null then.
        if (rest > 0) {
            for (int i = rest; i < COLUMNS; i++) {
                // A padding cell is the same item layout with no text set and no click listener,
                // so it only takes up width.
                rowLl.addView(LayoutInflater.from(baseActivity).inflate(R.layout.main_service_item, rowLl, false));
            }
        }
    }

    private View getServiceView(LinearLayout rowLl, final MainPageDataManage.ServiceEntity serviceEntity) {
        // Passing the row as parent with attachToRoot false gives the cell the row's layout params
        // without adding it. The caller adds it.
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.main_service_item, rowLl, false);
        TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
        TextView statusTv = (TextView) view.findViewById(R.id.statusTv);
        nameTv.setText(serviceEntity.getServiceName());
        // On uses colour c_47a8ef, off uses c_999999.
        if (serviceEntity.getIsOn()) {
            statusTv.setText("已开启");
            statusTv.setTextColor(getResources().getColor(R.color.c_47a8ef));
        } else {
            statusTv.setText("未开启");
            statusTv.setTextColor(getResources().getColor(R.color.c_999999));
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service type is captured per cell, so each cell opens its own service.
                intoSetting(serviceEntity.getServiceType());
            }
        });
        return view;
    }

    /**
     * The setting screens read the service only from ServiceDataManager, so the reply is stored
     * before the screen starts. Error replies are shown by the request itself.
     */
    private void intoSetting(final int serviceType) {
        final String lawyerId = LawyerDataManager.getInstance().getLawyerId(baseActivity);
        String url = Protocol.INTOSETTING + "?lawyerId=" + lawyerId + "&serviceType=" + serviceType;
        // For the contract service the dialog stays up across both requests.
        baseActivity.showWaitDialog();
        baseActivity.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                ServiceDataManager.getInstance().saveData(baseActivity, result);
                // Only the contract service needs a second request. The dialog is then left for
                // getContractInfoList to hide.
                if (serviceType == ServiceCountDataManager.CONTRACT_EXPER) {
                    getContractInfoList(lawyerId);
                } else {
                    baseActivity.hideWaitDialog();
                    startServiceActivity(serviceType);
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                // On an error nothing is stored and no screen opens.
                baseActivity.hideWaitDialog();
            }
        });
    }

    /**
     * The contract screen draws its contract types only from ContractInfoDataManager.
     */
    private void getContractInfoList(String lawyerId) {
        String url = Protocol.CONTRACTINFOLIST + "?lawyerId=" + lawyerId;
        baseActivity.doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String result) {
                baseActivity.hideWaitDialog();
                // The contract list is stored before the screen starts, in the same way as the
                // service settings.
                ContractInfoDataManager.getInstance().saveData(baseActivity, result);
                startServiceActivity(ServiceCountDataManager.CONTRACT_EXPER);
            }

            @Override
            public void onErrResponse(VolleyError error, String result) {
                baseActivity.hideWaitDialog();
            }
        });
    }

    private void startServiceActivity(int serviceType) {
        Class<?> cls;
        // Maps the service type to its screen. A type not listed returns without starting
        // anything, so such a tap ends with the dialog hidden and no screen.
        switch (serviceType) {
            case ServiceCountDataManager.PRIVATE_LAWYER:
                cls = PrivateLawyerActivity.class;
                break;
            case ServiceCountDataManager.IMAGE_TEXT_SERVICE:
                cls = ImageTextServiceActivity.class;
                break;
            case ServiceCountDataManager.TELEPHONE_SERVICE:
                cls = TelephoneActivity.class;
                break;
            case ServiceCountDataManager.SIDE_SERVICE:
                cls = SideLawyerActivity.class;
                break;
            case ServiceCountDataManager.PRINCIPAL_AGENT:
                cls = PrincipalAgentActivity.class;
                break;
            case ServiceCountDataManager.CONTRACT_EXPER:
                cls = ContractExpertActivity.class;
                break;
            default:
                return;
        }
        Intent intent = new Intent(baseActivity, cls);
        baseActivity.startActivity(intent);
    }
}

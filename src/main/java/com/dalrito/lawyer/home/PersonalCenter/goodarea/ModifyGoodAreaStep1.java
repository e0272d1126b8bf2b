/*
 * Lets the lawyer pick a preferred practice region over up to three levels and save it. The
 * top-level list comes from LocationDataManager3 and is shown in the activity's ListView. Picking
 * an item records its name and code, hides the list and shows a SecondAreaListFilter fragment, and
 * goThirdAreaFilter replaces that with a ThirdAreaListFilter. currentFragment tracks the level on
 * screen, so goBack pops one level per back press and finishes the activity at the top. The commit
 * button calls setCode on LocationDataManager3, sends the area code to the server and closes the
 * screen on success.
 */
package com.dalrito.lawyer.home.PersonalCenter.goodarea;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyer.login.areaFilters.AreaListAdapter;
import com.dalrito.lawyer.login.areaFilters.LocationDataManager3;
import com.dalrito.lawyer.login.areaFilters.SecondAreaListFilter;
import com.dalrito.lawyer.login.areaFilters.ThirdAreaListFilter;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改擅长地域，选择地域
 */
public class ModifyGoodAreaStep1 extends BaseActivity {

    /**
     * Commit button: hidden at the top level and shown once a second or third level is open.
     */
    private TextView area_commit;
    private ListView listView;
    private AreaListAdapter areaListAdapter;
    /**
     * Top-level entries. The adapter and the click listener share this list, so checked flags set
     * in the listener appear after notifyDataSetChanged.
     */
    private ArrayList<LocationDataManager3.CityEntity> data;
    /**
     * Level on screen: null for the top list, otherwise a second- or third-level fragment; goBack
     * branches on its type.
     */
    private Fragment currentFragment;
    /**
     * Kept so that goBack can reset currentFragment to the second level when leaving the third.
     */
    private SecondAreaListFilter secondAreaListFilter;
    private TextView title;
    private RelativeLayout back_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_area);

        //设置标题和返回按钮
        setMyTitle();

        listView = (ListView) findViewById(R.id.listView);
        data = new ArrayList<>();
        data.clear();
        // addAll fills the new list with the entries returned by getData.
        data.addAll(getData());
        areaListAdapter = new AreaListAdapter(this, data);
        listView.setAdapter(areaListAdapter);
        areaListAdapter.notifyDataSetChanged();
        // Must run after setMyTitle, which looks up the area_commit view that setListener attaches
        // to.
        setListener(data);


    }


    private void setListener(final ArrayList<LocationDataManager3.CityEntity> locationData) {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String code = locationData.get(position).getCode();
                //选择的城市名称
                String name = locationData.get(position).getName();
                // The top list stays hidden while a deeper level is shown; goBack makes it visible
                // again.
                listView.setVisibility(View.GONE);
                goSecondAreaFilter(code);
                //把选中状态改为false
                for (int i = 0; i < locationData.size(); i++) {
                    locationData.get(i).setIsChecked(false);
                }
                //当前选中的设置选中状态为true
                locationData.get(position).setIsChecked(true);
                areaListAdapter.notifyDataSetChanged();
                // The top-level name and code are stored in LocationDataManager3; saveGoodArea
                // later reads the area code from that manager.
                LocationDataManager3.getInstance(ModifyGoodAreaStep1.this).saveArea1(name);//保存选中的地区
                LocationDataManager3.getInstance(ModifyGoodAreaStep1.this).saveAreaCode(code);
            }
        });

        //提交擅长地域信息
        area_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCode runs on LocationDataManager3 before saveGoodArea reads getAreaCode from
                // it.
                LocationDataManager3.getInstance(ModifyGoodAreaStep1.this).setCode();
                saveGoodArea();


            }
        });

    }

    private void goSecondAreaFilter(String firstCode) {

        setCommitIsShow(true);
        secondAreaListFilter = new SecondAreaListFilter(this, firstCode);
        currentFragment = new SecondAreaListFilter(this, firstCode);
        // Using replace with addToBackStack lets popBackStack in goBack undo this step; the custom
        // animations slide the level in on entry and out on pop.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_right_left_enter_anim_translate, 0, 0, R.anim.activity_left_right_exit_anim_translate)
                .replace(R.id.layout_area_content, secondAreaListFilter, "second")
                .addToBackStack(null)
                .commit();
    }

    public void goThirdAreaFilter(String firstCode, String secondCode) {

        setCommitIsShow(true);

        // Unlike the second level, the third-level fragment is held only in currentFragment.
        currentFragment = new ThirdAreaListFilter(this, firstCode, secondCode);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.activity_right_left_enter_anim_translate, 0, 0, R.anim.activity_left_right_exit_anim_translate)
                .replace(R.id.layout_area_content, currentFragment, "third")
                .addToBackStack(null)
                .commit();
    }


    /**
     * 保存擅长地域
     */
    public void saveGoodArea(){
        showWaitDialog();
        String lawyerId = LawyerDataManager.getInstance().getLawyerId(this);
        String areacode = LocationDataManager3.getInstance(this).getAreaCode();
        // The lawyer id, opt=1 and the area code are sent as query parameters.
        String url = Protocol.SAVE_GOOD_AREA + "?lawyerId=" + lawyerId + "&opt=1&areacode=" + areacode;
        doRequestJson(url, getResult());
    }

    private BaseFunctionActivity.RequestResult getResult() {
        return new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject result = new JSONObject();
                    JSONObject err = jsonObject.optJSONObject("err");
                    int code = err.optInt("code");
                    // Only err.code 0 closes the activity. Any other code, a parse error or a
                    // network failure only hides the dialog and leaves the selection on screen.
                    if(code == 0){
                        hideWaitDialog();
                        finish();
                    }else{
                        hideWaitDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideWaitDialog();
                }
            }

            @Override
            public void onErrResponse(VolleyError error, String response) {
                hideWaitDialog();
            }
        };
    }

    public void goBack() {
        // Each call goes back one level. From the third level it returns to the second, with the
        // list hidden and commit shown. From the second it returns to the top, with commit hidden
        // and the list shown. At the top it finishes the activity.
        if (currentFragment instanceof ThirdAreaListFilter) {
            getSupportFragmentManager().popBackStack();
            currentFragment = secondAreaListFilter;
            hideListView();
            setCommitIsShow(true);
        } else if (currentFragment instanceof SecondAreaListFilter) {
            getSupportFragmentManager().popBackStack();
            hideCommit();
            currentFragment = null;
            showListView();
        } else if (currentFragment == null) {
            finish();
        }

    }


    private ArrayList<LocationDataManager3.CityEntity> getData() {
        return LocationDataManager3.getInstance(this).getData1();
    }

    /**
     * 设置标题和返回按钮
     */
    private void setMyTitle(){
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        area_commit = (TextView) findViewById(R.id.area_commit);
        title = (TextView) findViewById(R.id.title);
        title.setText("擅长地域");
    }


    public void showListView() {
        listView.setVisibility(View.VISIBLE);
    }

    public void hideListView() {
        listView.setVisibility(View.GONE);
    }


    public void setCommitIsShow(boolean isShow) {
        area_commit = (TextView) findViewById(R.id.area_commit);
        if (isShow) {
            showCommit();
        } else {
            hideCommit();
        }
    }

    private void showCommit() {
        area_commit.setVisibility(View.VISIBLE);
    }

    private void hideCommit() {
        area_commit.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through goBack, so it pops one level instead of leaving the
            // activity directly; false is returned for every key.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
            default:

                break;
        }
        return false;
    }
}

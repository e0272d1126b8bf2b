/*
 * Shows the invite summary that InviteCodeManager holds (description, invited-friend count, invite
 * code and reward money) and offers two actions. The friend button fetches the first page of
 * invitees into the manager, then opens InviteListActivtity only if that page has rows. The bind
 * button fetches the bind-screen text into the manager, then opens ReInviteActivity for a result.
 * When that screen returns, the summary is fetched again and the handler redraws the counters and
 * the bind-button state. Each screen reads what the request before it stored in the shared
 * singleton, so the store has to happen before the launch.
 */
package com.dalrito.lawyer.home.PersonalCenter.Invite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    private MyTitle myTitle;
    private TextView tv_desc;
    private  TextView tv_friend_count;
    private  TextView tv_inviteCode;
    private TextView tv_money_count;
    private TextView btn_friend;
    private TextView btn_bind;
    /**
     * Never changed in this class, so the friend button always requests page 1 with 20 rows;
     * further pages are loaded by the list screen itself.
     */
    private int page = 1;
    private int pageSize = 20;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initView();
        setMyTitle();
    }

    private void initView() {
        tv_desc = (TextView)findViewById(R.id.tv_desc);
        // These views show what the manager already holds, with no request of their own; with no
        // parsed summary the getters give empty text and zero, so the money view would read 0.0.
        tv_desc.setText(InviteCodeManager.getInstance().getDesc());
        tv_friend_count = (TextView)findViewById(R.id.tv_friend_count);
        tv_friend_count.setText(InviteCodeManager.getInstance().getInviteCount()+"");
        tv_inviteCode = (TextView)findViewById(R.id.tv_inviteCode);
        tv_inviteCode.setText(InviteCodeManager.getInstance().getInviteCode());
        tv_money_count = (TextView)findViewById(R.id.tv_money_count);
        tv_money_count.setText(InviteCodeManager.getInstance().getInviteMoney()+"");
        btn_friend = (TextView)findViewById(R.id.btn_friend);
        btn_bind = (TextView)findViewById(R.id.btn_bind);
        btn_friend.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        // The bind button is shown only while the server reports no invite code used yet.
        // isUseInviteCode needs setJson to have run before this.
        if(!InviteCodeManager.getInstance().isUseInviteCode()){
            btn_bind.setVisibility(View.VISIBLE);
        }else{
            btn_bind.setVisibility(View.GONE);
        }
    }

    private void setMyTitle() {
        final String className = getClass().getName();
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.gift_invite));
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity(className);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_friend:
                getInviteList();
                break;
            case R.id.btn_bind:
                getReInviteDoc();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the response's doc text before goReInvite, because ReInviteActivity fills its
     * description from getDoc in its own initView. On error only the dialog is dismissed and
     * nothing opens.
     */
    public void getReInviteDoc(){
        showWaitDialog();
        String url = Protocol.GET_CASH_DOC +"?para=doc.invite.1.1";
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                InviteCodeManager.getInstance().setDoc(response);
                hideWaitDialog();
                goReInvite();
            }

            @Override
            public void onErrResponse(VolleyError volleyError, String errorMsg) {
                hideWaitDialog();
            }
        });
    }

    /**
     * Whatever the response holds, setInviteList replaces the manager's list; an empty or
     * unparsable response gives size 0, which shows the never-invited toast instead of opening the
     * list screen.
     */
    private void getInviteList(){
        showWaitDialog();
        String url = Protocol.GET_INVITE_LIST+"?lawyerId="+ LawyerDataManager.getInstance().getLawyerId(this)+"&page="+page+"&size="+pageSize;
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                InviteCodeManager.getInstance().setInviteList(response);
                hideWaitDialog();
                if(InviteCodeManager.getInstance().getFriendList().size() == 0){
                    Toast.makeText(InviteActivity.this,getString(R.string.error_never_invite),Toast.LENGTH_SHORT).show();
                }else{
                    goInviteListActivtity();
                }
            }
            @Override
            public void onErrResponse(VolleyError volleyError, String errorMsg) {
                hideWaitDialog();
            }
        });
    }

    /**
     * The list screen takes the manager's current list object as its data, so it must start after
     * setInviteList has run.
     */
    public void goInviteListActivtity(){
        Intent intent = new Intent(this,InviteListActivtity.class);
        startActivity(intent);
    }

    public void goReInvite(){
        Intent intent = new Intent(this,ReInviteActivity.class);
        // The request code is not checked in onActivityResult; any return from this screen leads
        // to a refetch.
        startActivityForResult(intent,121);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refetches on every return, whether the user bound a code, the request failed, or the
        // user just pressed back.
        getInviteCode();
    }

    /**
     * The parsed summary replaces the manager's entity, and the UI update is then posted to the
     * handler as message 1 instead of being done in the callback.
     */
    public void getInviteCode(){
        showWaitDialog();
        String url = Protocol.GET_INVITECODE +"?lawyerId="+LawyerDataManager.getInstance().getLawyerId(this);
        doRequestJson(url, new BaseFunctionActivity.RequestResult() {
            @Override
            public void onResponse(String response) {
                InviteCodeManager.getInstance().setJson(response);
                hideWaitDialog();
                handler.sendEmptyMessage(1);
            }
            @Override
            public void onErrResponse(VolleyError volleyError, String errorMsg) {
                hideWaitDialog();
            }
        });
    }

    /**
     * Created while the activity is constructed, so it is bound to the looper of the thread that
     * built the activity. Message 1 repeats initView's bind-button rule and redraws money, code
     * and count from the new summary; the description view is left as it was.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg) ;
            if(msg.what==1){
                if(!InviteCodeManager.getInstance().isUseInviteCode()){
                    btn_bind.setVisibility(View.VISIBLE);
                }else{
                    btn_bind.setVisibility(View.GONE);
                }
                tv_money_count.setText(InviteCodeManager.getInstance().getInviteMoney()+"");
                tv_inviteCode.setText(InviteCodeManager.getInstance().getInviteCode());
                tv_friend_count.setText(InviteCodeManager.getInstance().getInviteCount()+"");
            }
        }
    } ;

}

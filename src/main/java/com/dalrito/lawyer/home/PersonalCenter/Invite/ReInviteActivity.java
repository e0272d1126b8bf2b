/*
 * Lets the user bind an invite code: it shows the text InviteActivity stored with setDoc, then
 * sends the entered code to the server on commit. On success it shows a toast and finishes, which
 * returns to InviteActivity and makes it refetch the summary. On failure it stays open for another
 * try.
 */
package com.dalrito.lawyer.home.PersonalCenter.Invite;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrito.lawyer.Protocol;
import com.dalrito.lawyer.R;
import com.dalrito.lawyer.login.LawyerDataManager;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.BaseFunctionActivity;
import com.dalrito.lawyerframe.network.volley.VolleyError;
import com.dalrito.lawyerframe.view.title.MyTitle;

public class ReInviteActivity extends BaseActivity implements View.OnClickListener {
    private MyTitle myTitle;
    private TextView tv_desc;
    private EditText et_inviteCode;
    private TextView btn_commit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reinvite);
        setMyTitle();
        initView();
    }

    public void initView(){
        et_inviteCode = (EditText)findViewById(R.id.et_inviteCode);
        btn_commit =(TextView)findViewById(R.id.btn_commit);
        tv_desc = (TextView)findViewById(R.id.tv_desc);
        // Empty unless setDoc ran before this screen started, as it does when InviteActivity's
        // bind button opens it.
        tv_desc.setText(InviteCodeManager.getInstance().getDoc());
        btn_commit.setOnClickListener(this);
    }

    private void setMyTitle() {
        final String className = getClass().getName();
        myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTitleName(getResources().getString(R.string.bind_invite));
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
            case R.id.btn_commit:
                commit();
                break;
            default:
                break;
        }
    }

    public void commit(){
        // Shown before the empty check, so each branch below has to hide it.
        showWaitDialog();
        String inviteCode = et_inviteCode.getText().toString();
        // An empty field sends nothing and shows a toast; text made only of spaces is not empty
        // here and is sent.
        if(!inviteCode.equals("")&& !TextUtils.isEmpty(inviteCode)){
            // Uri.encode escapes the code for the query, so for example AB 1&2 becomes AB%201%262
            // and cannot add a parameter.
            String url =Protocol.USEINVITECODE + "?lawyerId="+ LawyerDataManager.getInstance().getLawyerId(this)+"&inviteCode="+Uri.encode(inviteCode);
            doRequestJson(url, new BaseFunctionActivity.RequestResult() {
                @Override
                public void onResponse(String response) {
                    hideWaitDialog();
                    Toast.makeText(ReInviteActivity.this,getString(R.string.invite_success),Toast.LENGTH_SHORT).show();
                    // Finishing without setResult still triggers InviteActivity's
                    // onActivityResult, which refetches the summary.
                    finish();
                }

                @Override
                public void onErrResponse(VolleyError volleyError, String errorMsg) {
                    // The dialog is dismissed and the screen stays open with the typed code.
                    hideWaitDialog();
                }
            });
        }else{
            Toast.makeText(this,getString(R.string.error_invite_empt),Toast.LENGTH_SHORT).show();
            hideWaitDialog();
        }

    }
}

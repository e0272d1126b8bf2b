package com.dalrito.lawyerframe.modules.userInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.view.title.MyTitle;

/**
 * One-field editor for the nickname, or for a lawyer the introduction. The current value is shown
 * as the hint; "提交" sends the typed text through changeNameRequest.
 */
public abstract class NickNameActivity extends BaseActivity {

    private MyTitle myTitle;
    private EditText nickNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        nickNameEt = (EditText) findViewById(R.id.nickNameEt);
        myTitle = (MyTitle) findViewById(R.id.title);
        if (isLawyer()) {
            myTitle.setTitleName(getResources().getString(R.string.lawyer_intruduction));
        } else {
            myTitle.setTitleName(getResources().getString(R.string.nickname));
            nickNameEt.setSingleLine(true);
        }
        myTitle.setBackButton(-1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(NickNameActivity.this.getClass().getName());
            }
        });
        myTitle.setRightButton("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        String hintText = getHintText();
        if (!MyUtils.isEmpty(hintText)) {
            nickNameEt.setHint(hintText);
        }
    }

    private void submit() {
        String text = nickNameEt.getText().toString().trim();
        if (MyUtils.isEmpty(text)) {
            showToast(isLawyer() ? "请填写个人简介" : "请输入昵称");
            return;
        }
        showWaitDialog();
        changeNameRequest(text);
    }

    /**
     * True edits the lawyer's introduction instead of a nickname.
     */
    public abstract boolean isLawyer();

    /**
     * The current value, shown as the hint.
     */
    public abstract String getHintText();

    public abstract void changeNameRequest(String name);
}

package com.dalrito.lawyer.home.main.view.LegalAidFl;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.business.lawhelp.LawHelpActivity;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyerframe.BaseActivity;

import java.util.ArrayList;

/**
 * Legal aid panel of the home tab. It shows the first entry of the cached ad list, and a tap
 * anywhere opens the legal aid list.
 */
public class LegalAidFlView extends LinearLayout {
    private ImageView picIv;
    private TextView contentTv;

    public LegalAidFlView(final BaseActivity baseActivity) {
        super(baseActivity);
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.main_legal_aid_view, this);
        picIv = (ImageView) view.findViewById(R.id.picIv);
        contentTv = (TextView) view.findViewById(R.id.contentTv);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, LawHelpActivity.class);
                baseActivity.startActivity(intent);
            }
        });
    }

    /**
     * Without an ad the picture is hidden and only the title stays.
     */
    public void updateView(BaseActivity baseActivity) {
        ArrayList<LegalAidFlEntity> data = MainPageDataManage.getInstance().getLegalAidData(baseActivity);
        if (data.size() == 0) {
            picIv.setVisibility(View.GONE);
            contentTv.setVisibility(View.GONE);
            return;
        }
        LegalAidFlEntity entity = data.get(0);
        picIv.setVisibility(View.VISIBLE);
        contentTv.setVisibility(View.VISIBLE);
        baseActivity.doImageRequest(entity.getPicURL(), picIv);
        contentTv.setText(entity.getContent());
    }
}

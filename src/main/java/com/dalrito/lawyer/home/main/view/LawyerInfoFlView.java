package com.dalrito.lawyer.home.main.view;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.lawyer.R;
import com.dalrito.lawyer.home.main.LawyerEntity;
import com.dalrito.lawyer.home.main.MainPageDataManage;
import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.modules.estimate.LawyerEstimateDetailListActivity;
import com.dalrito.lawyerframe.view.circularImage.MyHeadImageView;

/**
 * Lawyer card of the home tab: head, name, tip, service score and favourites, all from the cached
 * home page JSON. A tap on the head shows it full size, a tap on the score opens the comment list.
 */
public class LawyerInfoFlView extends LinearLayout {
    private MyHeadImageView headIv;
    private TextView nameTv;
    private TextView tipTv;
    private TextView scoreTv;
    private TextView favoriteTv;

    public LawyerInfoFlView(final BaseActivity baseActivity) {
        super(baseActivity);
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.main_lawyer_info_view, this);
        headIv = (MyHeadImageView) view.findViewById(R.id.headIv);
        nameTv = (TextView) view.findViewById(R.id.nameTv);
        tipTv = (TextView) view.findViewById(R.id.tipTv);
        scoreTv = (TextView) view.findViewById(R.id.scoreTv);
        favoriteTv = (TextView) view.findViewById(R.id.favoriteTv);
        scoreTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment list reads the lawyer id from preferences, it takes no extras.
                Intent intent = new Intent(baseActivity, LawyerEstimateDetailListActivity.class);
                baseActivity.startActivity(intent);
            }
        });
    }

    /**
     * Nothing changes while no "lawyer" object has been parsed yet.
     */
    public void updateView(BaseActivity baseActivity) {
        LawyerEntity lawyerEntity = MainPageDataManage.getInstance().getLawyerEntity(baseActivity);
        if (lawyerEntity == null) {
            return;
        }
        // The head view loads the picture and opens BigImageViewActivity with the name as title.
        headIv.setUserInfoandContextandRequest(baseActivity, lawyerEntity);
        nameTv.setText(lawyerEntity.getName());
        tipTv.setText(MainPageDataManage.getInstance().getLawyerNameTip(baseActivity));
        // A missing score is parsed as NaN.
        String score = Double.isNaN(lawyerEntity.getServiceScore()) ? "0.0" : "" + lawyerEntity.getServiceScore();
        scoreTv.setText("服务评分 " + score + " >");
        favoriteTv.setText("收藏 " + lawyerEntity.getFavoriteNum());
    }
}

/*
 * Full-screen image viewer that pages through the URLs passed under "picUrls", starting at the
 * index passed under "position". A single tap on the pager or the back button closes it through
 * closeActivity. The title shows the "lawyerName" extra only when that extra is non-empty;
 * otherwise the title is hidden.
 */
package com.dalrito.lawyerframe.modules.message.bigImg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.view.horizontalGalleryImage.ImageViewPager;
import com.dalrito.lawyerframe.view.title.MyTitle;

import java.util.ArrayList;
import java.util.List;

public class BigImageViewActivity extends BaseActivity{
	private ArrayList<String> picUrls = new ArrayList<String>();
	private List<String> mPicInfos = new ArrayList<String>();
	private int mPosition = 0;  
	private ImageViewPager imageViewPager;
	private ImageViewPagerAdapterForBigImageReview mImagePagerAdapter;
	private MyTitle myTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		// A window feature must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_big_image_view);
		// init must run after setContentView because it looks up the pager. It reads getExtras()
		// directly, so the intent must carry a Bundle.
		init();
		
		setMyTitle();	
	}
	/**
	 * @Title: setMyTitle
	 * @Description: 设置标题 
	 * @return void    
	 * @throws
	 */
	private void setMyTitle() {
		myTitle = (MyTitle) findViewById(R.id.title);
		String lawyerName = getIntent().getStringExtra("lawyerName");
		if(!TextUtils.isEmpty(lawyerName)){
			myTitle.visibleTitle();
			myTitle.setTitleName(lawyerName);
		}else{
			myTitle.hideTitle();
		}
		myTitle.setBackButton(-1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				closeActivity(BigImageViewActivity.class.getName());
			}
		});
		// Sets a colour resource as the title bar background.
		myTitle.setBackgroundColor(getResources().getColor(R.color.c_00000000));
	}
	
    private void init() {    	
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Bundle.getInt returns 0 when the key is missing, as it is when the viewer is opened from
		// an avatar tap.
		mPosition = bundle.getInt("position");
		picUrls = bundle.getStringArrayList("picUrls");
		imageViewPager= (ImageViewPager) findViewById(R.id.imageViewPager);
		imageViewPager.setSingleTapConfirmed( new ImageViewPager.SingleTapConfirmed () {		
			@Override
			public void onSingleTapConfirmed() {
				
				closeActivity(BigImageViewActivity.this.getClass().getName());
			}
		});
		setTouchImageAdapter();
	}

    /**
     * 设置图片
     */
    private void setTouchImageAdapter() {
        // If "picUrls" is missing, no adapter is set and the pager stays empty.
        if (picUrls != null) {
            // The adapter gets the same list object that came from the intent.
            mPicInfos = picUrls;
            mImagePagerAdapter = new ImageViewPagerAdapterForBigImageReview(getApplicationContext(), mPicInfos,BigImageViewActivity.this);
            imageViewPager.setAdapter(mImagePagerAdapter, mPosition);                         
        }
    }
    @Override
    protected void onDestroy() {
    	// The pager's own cleanup runs before the activity's teardown.
    	if (imageViewPager != null) {
    		imageViewPager.onDestroy();
		}
       super.onDestroy();
       
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    


}

/*
 * Pager adapter that builds one zoomable image page for each URL in the list and loads it through
 * the host activity's doImageRequest. Built pages are recorded by position in the inherited views
 * map. destroyItem takes a page down only when the pager holds more than four children. A URL that
 * is empty or ends in "/" makes the host activity show a toast and finish.
 */
package com.dalrito.lawyerframe.modules.message.bigImg;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrito.lawyerframe.BaseActivity;
import com.dalrito.lawyerframe.R;
import com.dalrito.lawyerframe.network.volley.toolbox.ImageLoader;
import com.dalrito.lawyerframe.view.horizontalGalleryImage.ImagePagerAdapter;
import com.dalrito.lawyerframe.view.horizontalGalleryImage.ImageViewTouch;
import com.dalrito.lawyerframe.view.horizontalGalleryImage.ViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片查看页适配器
 */
public class ImageViewPagerAdapterForBigImageReview extends ImagePagerAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = "ImageViewPagerAdapter";
    
    private Context mContext;
    
    private List<String> mImageList;
    
    /**
     * Position-keyed paths read by getImageAbsPath. A page's entry is removed together with its
     * view in destroyItem.
     */
    private Map<Integer, String> mImageAbsPathMap = new HashMap<Integer, String>(); 
    
    /**
     * Set to the position of the last page that was built.
     */
    private int mCurrentPos = 0;
    
    private BaseActivity activity;
    /**
     * 构造方法
     * @param context
     * @param imageStrings
     * @param activity
     */
    public ImageViewPagerAdapterForBigImageReview(Context context, List<String> imageStrings,BaseActivity activity) {
        this.mImageList = imageStrings;
        this.mContext = context;
        this.activity = activity;
    }
    
    /**
     * 返回图片数量
     */
    @Override
    public int getCount() {
        // The count is the size of the list passed in, which is the activity's own URL list.
        return mImageList.size();
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // 记录当前页position
        mCurrentPos = position;
        
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_image_view_pager, null);
        final ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.imageViewTouch);       
        // The colour value 0 is fully transparent.
        imageView.setBackgroundColor(0);
        imageView.setFocusableInTouchMode(true);   
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Requesting focus here lets the new page receive touch input.
        view.requestFocus();
        
	    String picUrl=mImageList.get(position);
	    // Catches null, empty, or slash-terminated URLs. finish() does not stop this method, so
	    // the page is still built and a load is still requested below.
	    if (TextUtils.isEmpty(picUrl)||picUrl.trim().endsWith("/")) {
	    	activity.showToast("暂无头像");
			activity.finish();
		}

		activity.doImageRequest(picUrl, imageView,R.drawable.img_load_img_default,R.drawable.img_load_img_fail);
	    
        ((ViewPager) container).addView(view);
        // views is inherited from ImagePagerAdapter and records this page's image view by
        // position.
        views.put(position, imageView);
        return view;
    }
    /**
     * Loads a URL through a BigImageLoader that BigImageRequestManager provides from the
     * activity's request queue. The listener shows default_image or failed_image on the given
     * view.
     */
    public void doImageRequest(String url, ImageViewTouch imageView,int default_image ,int failed_image) {
		// 获取imageLoader
		BigImageLoader imageLoader = BigImageRequestManager.getInstance().getImageLoader(activity.getRequestQueue(),
				activity.getApplicationContext());
		// 获取imageListener
		ImageLoader.ImageListener listener = BigImageLoader.getImageListener(imageView, default_image, failed_image);

		imageLoader.get(url, listener);
	}

    @Override
    public void destroyItem(View container, int position, Object object) {
    	// When the pager holds four or fewer children, pages are left attached and kept in views.
    	if (((ViewPager) container).getChildCount() > 4) {
            // The image view is cleared before the page is removed from the pager and from both
            // maps.
            ImageViewTouch imageView = (ImageViewTouch) ((View) object).findViewById(R.id.imageViewTouch);
            imageView.clear();
            ((ViewPager) container).removeView((View) object);
            views.remove(Integer.valueOf(position));
            mImageAbsPathMap.remove(Integer.valueOf(position));
		}        
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so a simple identity check is enough.
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, and restoreState does nothing with the state it receives.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
    
    /**
     * 返回position对应图片对绝对路径
     * @param position
     */
    public String getImageAbsPath(int position) {
        return mImageAbsPathMap.get(position);
    }
    

    
}

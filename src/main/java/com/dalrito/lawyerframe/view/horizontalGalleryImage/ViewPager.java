package com.dalrito.lawyerframe.view.horizontalGalleryImage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pager that holds the picture pages (the container an ImagePagerAdapter adds its pages to).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

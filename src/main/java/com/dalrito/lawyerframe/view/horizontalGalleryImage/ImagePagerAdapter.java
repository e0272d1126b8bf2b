package com.dalrito.lawyerframe.view.horizontalGalleryImage;

import android.support.v4.view.PagerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapter of an ImageViewPager. A subclass builds each page in instantiateItem(View, int) and
 * keeps the page's ImageViewTouch in views, by position.
 */
public abstract class ImagePagerAdapter extends PagerAdapter {

    protected Map<Integer, ImageViewTouch> views = new HashMap<Integer, ImageViewTouch>();
}

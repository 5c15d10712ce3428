/*
 * Feeds a ViewPager one page per drawable resource id in the given array. Each page is a new
 * ImageView that instantiateItem adds to the pager and returns as the page key, and destroyItem
 * later removes that same view.
 */
package com.evmetix.love.video.maker.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

public class AdapterPager extends PagerAdapter {

	private Context mContext;
	/**
	 * Resource ids are shown in array order, and the array's length is the page count.
	 */
	int[] mBackgroundArray;

	public AdapterPager(Context context, int[] backgroundArray) {
		mContext = context;
		mBackgroundArray = backgroundArray;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView image = new ImageView(mContext);
		image.setImageResource(mBackgroundArray[position]);
		((ViewPager) container).addView(image);
		return image;
	}

	@Override
	public int getCount() {
		return mBackgroundArray.length;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View container, Object object) {
		return container == object;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getItem(int position) {
		return mBackgroundArray[position];
	}
}

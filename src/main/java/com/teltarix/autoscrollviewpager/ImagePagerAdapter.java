/*
 * Builds one new ImageView per page, fills it through FinalBitmap from the URL at the page's
 * index, and starts QiYeShowActivity with the code at that same index. imageUrls and
 * enterpriseCodes are matched by index, so enterpriseCodes needs at least as many entries as
 * imageUrls. With infinite loop on, the pager sees Integer.MAX_VALUE pages and each position is
 * folded back onto the lists.
 */
package com.teltarix.autoscrollviewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltarix.QiYeShowActivity;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 首页广告图：每页一张图片，点击打开对应企业（QiYeShowActivity，extra code）。
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context context;
	private List<String> imageUrls;
	private ArrayList<String> enterpriseCodes;
	private boolean isInfiniteLoop = false;
	private FinalBitmap fb;

	public ImagePagerAdapter(Context context, List<String> imageUrls, ArrayList<String> enterpriseCodes) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.enterpriseCodes = enterpriseCodes;
		fb = FinalBitmap.create(context);
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private int getPosition(int position) {
		// Example: with 3 URLs, position 7 maps to 7 % 3 = 1; an empty imageUrls makes the modulo
		// throw ArithmeticException.
		return isInfiniteLoop ? position % imageUrls.size() : position;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : imageUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// index is final so the click listener uses the folded position, not the raw pager
		// position.
		final int index = getPosition(position);
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		fb.display(imageView, imageUrls.get(index));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QiYeShowActivity.class);
				intent.putExtra("code", enterpriseCodes.get(index));
				context.startActivity(intent);
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}

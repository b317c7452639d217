/*
 * Modal loading dialog that shows one centered image spinning on a repeating animation. Callers
 * create a new instance, call `show`, and call `dismiss` once their request ends.
 */
package com.teltarix;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class HkDialogLoading extends Dialog {
	
	Context context;
	
	ImageView vLoading;
	Animation anim;

	public HkDialogLoading(Context context) {
		super(context, R.style.HKDialogLoading);
		this.context = context;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		
		// Window features are requested before `super.onCreate` and `addContentView`, because a
		// window rejects feature requests once it has content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(-1);
		super.onCreate(savedInstanceState);

		anim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_repeat);
		// A linear interpolator keeps the spin at a constant speed, so each repeat does not ease
		// in and out.
		LinearInterpolator li = new LinearInterpolator();
		anim.setInterpolator(li);
		
		vLoading = new ImageView(context);
		vLoading.setImageResource(R.drawable.loading);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		
		addContentView(vLoading, lp);
		
		// 不可通过触摸屏幕来取消对话框
		setCanceledOnTouchOutside(false);
	}
	
	/**
	 * 不可通过back键来取消对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key hides the dialog and consumes the event, so the activity never receives
			// it.
			this.hide();
			return true;
		}

		return false;
	}
	
	@Override
	public void show() {
		
		super.show();
		
		// The animation starts only after `super.show()`, because `onCreate` (which builds
		// `vLoading`) runs during the first show.
		vLoading.startAnimation(anim);
		
	}
	
	@Override
	public void dismiss() {
		
		// Exceptions from the platform dismiss are swallowed, so callers can dismiss without
		// checking the dialog's state first.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
		
	}
}

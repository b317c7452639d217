/*
 * Decides refreshes from vertical finger travel alone: onInterceptTouchEvent takes over a drag
 * once it passes the touch slop in a direction the first child can no longer scroll, and
 * onTouchEvent fires the matching listener on lift when the travel exceeds 60dp. mRefreshing
 * blocks further callbacks until the caller calls onHeaderRefreshComplete or
 * onFooterRefreshComplete. Nothing is drawn for the pulled state.
 */
package com.teltarix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新 / 上拉加载的容器：内容（第一个子 View）已在顶部时向下拖过阈值，回调 OnHeaderRefreshListener；
 * 已在底部时向上拖过阈值，回调 OnFooterRefreshListener。
 */
public class PullToRefreshView extends LinearLayout {
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private float mDownY;
	private boolean mRefreshing = false;
	private int mThreshold;
	private int mTouchSlop;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// 60dp in pixels; at density 2.0 that is 120px of travel.
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private boolean isAtTop() {
		View content = getChildAt(0);
		// With no child both checks report true, so a long enough drag either way counts.
		return content == null || !content.canScrollVertically(-1);
	}

	private boolean isAtBottom() {
		View content = getChildAt(0);
		return content == null || !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getRawY() - mDownY;
			// 与内容的 ScrollView 同一阈值，父容器先判断，所以在顶部下拉时由这里接管
			if (dy > mTouchSlop && isAtTop() || dy < -mTouchSlop && isAtBottom()) {
				// From here the gesture goes to onTouchEvent, which never sees this ACTION_DOWN,
				// so mDownY recorded above stays the reference point.
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			return true;
		case MotionEvent.ACTION_UP:
			float dy = e.getRawY() - mDownY;
			// While a refresh is pending the lift is ignored, so a second pull cannot fire a
			// second callback.
			if (mRefreshing) {
				break;
			}
			// Example: a 150px downward drag at density 2 (threshold 120) with the content at its
			// top calls the header listener; the same drag with the content scrolled down does
			// nothing.
			if (dy > mThreshold && isAtTop() && mOnHeaderRefreshListener != null) {
				mRefreshing = true;
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (dy < -mThreshold && isAtBottom() && mOnFooterRefreshListener != null) {
				mRefreshing = true;
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			break;
		}
		return true;
	}

	public void onHeaderRefreshComplete() {
		mRefreshing = false;
	}

	/**
	 * lastUpdated is not used; this overload only clears the refreshing flag.
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}

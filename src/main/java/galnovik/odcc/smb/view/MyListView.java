/*
 * Implements pull-down refresh and pull-up load-more on a ListView by resizing a header and a
 * footer as the finger moves. onTouchEvent grows the header's height or the footer's bottom margin
 * by the finger's travel over OFFSET_RADIO and switches their hint as a threshold is passed. On
 * release it starts the action or springs back. The owner must end each refresh or load with
 * stopRefresh, finishRefresh or stopLoadMore, or later pulls are ignored.
 */
package galnovik.odcc.smb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部占位置 0。
 */
public class MyListView extends ListView {
	/** 手指移动距离与头部/底部拉伸距离之比 */
	private static final float OFFSET_RADIO = 1.8f;

	public interface OnListViewListener {
		void onRefresh(ListViewHeader header);

		void onLoadMore(ListViewFooter footer);
	}

	private OnListViewListener mListener;
	private ListViewHeader mHeader;
	private ListViewFooter mFooter;
	/** 头部完全展开的高度，也是松开刷新的临界值 */
	private int mHeaderHeight;
	/** 上拉超过此距离松开即加载更多 */
	private int mLoadMoreDelta;
	private boolean mPullRefreshEnable = true;
	private boolean mPullLoadEnable = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private boolean mFooterAdded = false;
	/**
	 * -1 means the gesture has no earlier point yet; the first move then measures from itself and
	 * gives a delta of 0.
	 */
	private float mLastY = -1;

	private final Runnable mHideHeader = new Runnable() {
		@Override
		public void run() {
			stopRefresh();
		}
	};

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// At density 2 the header opens to 120 px, and a footer margin beyond 100 px triggers
		// loading.
		mHeaderHeight = (int) (60 * density);
		mLoadMoreDelta = (int) (50 * density);
		mHeader = new ListViewHeader(context, mHeaderHeight);
		// Adding the header here, before any adapter can be set, is what puts it at position 0.
		addHeaderView(mHeader);
		mFooter = new ListViewFooter(context);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setOnListViewListener(OnListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable && !mRefreshing) {
			mHeader.setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// mFooterAdded keeps the footer from being added twice; turning loading off later only
		// hides its content, and the footer view stays in the list.
		if (enable && !mFooterAdded) {
			addFooterView(mFooter);
			mFooterAdded = true;
		}
		mFooter.show(enable);
		mFooter.setState(ListViewFooter.STATE_NORMAL);
	}

	/** 代码触发刷新：展开头部并回调 onRefresh */
	public void setReflesh() {
		setSelection(0);
		startRefresh();
	}

	public void stopRefresh() {
		removeCallbacks(mHideHeader);
		mRefreshing = false;
		mHeader.setState(ListViewHeader.STATE_NORMAL);
		mHeader.setVisibleHeight(0);
	}

	/** 刷新结束：头部先显示结果文字，片刻后收起 */
	protected void finishRefresh(String tips) {
		// The flag clears at once, so a new pull can start while the result text is still showing.
		mRefreshing = false;
		mHeader.showResult(tips);
		removeCallbacks(mHideHeader);
		postDelayed(mHideHeader, 800);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setBottomMargin(0);
		mFooter.setState(ListViewFooter.STATE_NORMAL);
	}

	private void startRefresh() {
		// Removing the pending collapse keeps an earlier finishRefresh from closing this new
		// refresh's header 800 ms later.
		removeCallbacks(mHideHeader);
		mRefreshing = true;
		mHeader.setState(ListViewHeader.STATE_REFRESHING);
		mHeader.setVisibleHeight(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh(mHeader);
		}
	}

	private void startLoadMore() {
		// This guard stops a footer click or a release past the threshold from starting a second
		// load while one is running.
		if (!mPullLoadEnable || mLoading) {
			return;
		}
		mLoading = true;
		mFooter.setBottomMargin(0);
		mFooter.setState(ListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore(mFooter);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeader.getVisibleHeight();
			// The header stretches only while the top row is showing and the finger moves down or
			// the header is already open, so moving up shrinks an open header.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// 下拉：拉伸头部
				mHeader.setVisibleHeight(visible + (int) (deltaY / OFFSET_RADIO));
				// With a 120 px header, 216 px of finger travel from closed gives exactly 120,
				// which is still NORMAL; any more height makes it READY.
				mHeader.setState(mHeader.getVisibleHeight() > mHeaderHeight ? ListViewHeader.STATE_READY
						: ListViewHeader.STATE_NORMAL);
				// Keeping the selection at the top and consuming the event stops the list from
				// scrolling while the header grows.
				setSelection(0);
				return true;
			}
			if (mPullLoadEnable && !mLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooter.getBottomMargin() > 0 || deltaY < 0)) {
				// 上拉：拉伸底部
				int margin = mFooter.getBottomMargin() - (int) (deltaY / OFFSET_RADIO);
				// Moving up gives a negative delta, so subtracting it grows the margin; a margin
				// over mLoadMoreDelta shows READY.
				mFooter.setBottomMargin(margin);
				mFooter.setState(margin > mLoadMoreDelta ? ListViewFooter.STATE_READY : ListViewFooter.STATE_NORMAL);
			}
			break;
		default:
			// Any action other than down and move, such as up or cancel, ends the gesture and
			// decides what the release does.
			mLastY = -1;
			if (!mRefreshing && mHeader.getVisibleHeight() > 0) {
				// A header pulled open but not past its full height closes without refreshing, as
				// it also does when refresh is turned off.
				if (mPullRefreshEnable && mHeader.getVisibleHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					mHeader.setVisibleHeight(0);
				}
			} else if (mRefreshing) {
				mHeader.setVisibleHeight(mHeaderHeight);
			}
			if (!mLoading && mFooter.getBottomMargin() > 0) {
				// A margin past mLoadMoreDelta starts loading, which startLoadMore still refuses
				// when loading is off; a smaller margin springs back to 0.
				if (mFooter.getBottomMargin() > mLoadMoreDelta) {
					startLoadMore();
				} else {
					mFooter.setBottomMargin(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉头部：箭头、进度条、提示文字；高度随下拉改变
	 */
	public static class ListViewHeader extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_REFRESHING = 2;

		private LinearLayout mContainer;
		private ImageView mArrow;
		private ProgressBar mProgress;
		private TextView mTips;

		ListViewHeader(Context context, int contentHeight) {
			super(context);
			setOrientation(VERTICAL);
			mContainer = new LinearLayout(context);
			mContainer.setOrientation(VERTICAL);
			mContainer.setGravity(Gravity.BOTTOM);
			// The container starts at height 0 with its content pinned to the bottom, so growing
			// it reveals the fixed-height content from its lower edge upwards.
			addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
			LinearLayout content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			mContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
			mArrow = new ImageView(context);
			mArrow.setImageResource(android.R.drawable.arrow_down_float);
			content.addView(mArrow);
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			content.addView(mProgress);
			mTips = new TextView(context);
			mTips.setPadding(contentHeight / 6, 0, 0, 0);
			content.addView(mTips);
			setState(STATE_NORMAL);
		}

		void setState(int state) {
			mArrow.setVisibility(state == STATE_REFRESHING ? GONE : VISIBLE);
			mArrow.setRotation(state == STATE_READY ? 180 : 0);
			mProgress.setVisibility(state == STATE_REFRESHING ? VISIBLE : GONE);
			mTips.setText(state == STATE_NORMAL ? "下拉刷新" : state == STATE_READY ? "松开刷新数据" : "正在刷新...");
		}

		void showResult(String tips) {
			mArrow.setVisibility(GONE);
			mProgress.setVisibility(GONE);
			mTips.setText(tips);
		}

		void setVisibleHeight(int height) {
			LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
			lp.height = Math.max(0, height);
			mContainer.setLayoutParams(lp);
		}

		int getVisibleHeight() {
			return mContainer.getLayoutParams().height;
		}
	}

	/**
	 * 底部：加载更多
	 */
	public static class ListViewFooter extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_LOADING = 2;

		private LinearLayout mContent;
		private ProgressBar mProgress;
		private TextView mHint;

		ListViewFooter(Context context) {
			super(context);
			setOrientation(VERTICAL);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			mContent = new LinearLayout(context);
			mContent.setGravity(Gravity.CENTER);
			mContent.setPadding(pad, pad, pad, pad);
			addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			mContent.addView(mProgress);
			mHint = new TextView(context);
			mHint.setPadding(pad, 0, 0, 0);
			mContent.addView(mHint);
			setState(STATE_NORMAL);
		}

		void setState(int state) {
			mProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
			mHint.setText(state == STATE_NORMAL ? "查看更多" : state == STATE_READY ? "松开载入更多" : "正在加载...");
		}

		void show(boolean show) {
			mContent.setVisibility(show ? VISIBLE : GONE);
		}

		void setBottomMargin(int margin) {
			LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
			// Clamped at 0 like the header height, so pushing the footer down never gives a
			// negative margin.
			lp.bottomMargin = Math.max(0, margin);
			mContent.setLayoutParams(lp);
		}

		int getBottomMargin() {
			return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
		}
	}
}

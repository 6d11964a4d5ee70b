/*
 * Adapts MyListView to a no-argument refresh callback, and lets the caller end a refresh with a
 * success or failure message in the header.
 */
package galnovik.odcc.smb.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表（无参回调的写法），刷新机制同 MyListView。
 */
public class PullToRefreshListView extends MyListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(final OnRefreshListener listener) {
		setOnListViewListener(new OnListViewListener() {
			@Override
			public void onRefresh(ListViewHeader header) {
				listener.onRefresh();
			}

			@Override
			public void onLoadMore(ListViewFooter footer) {
				// Loading more is not supported here, so any load that starts is ended at once.
				stopLoadMore();
			}
		});
	}

	public void onRefreshCompleteSuccess() {
		finishRefresh("刷新成功");
	}

	public void onRefreshCompleteFail() {
		finishRefresh("刷新失败");
	}
}

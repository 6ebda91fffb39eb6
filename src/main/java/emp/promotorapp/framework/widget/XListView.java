/*
 * A ListView that turns a downward drag at the top into a taller header and an upward drag at the
 * bottom into a larger footer margin, and calls the listener's onRefresh or onLoadMore when the
 * user lets go past a threshold. onTouchEvent divides each move's raw-Y change by OFFSET_RADIO and
 * passes it to updateHeaderHeight or updateFooterHeight. On release it decides whether to start
 * loading; resetHeaderHeight or resetFooterHeight then start the Scroller, and computeScroll
 * replays it into the same layout params. mPullRefreshing and mPullLoading stay true until the
 * owner calls stopRefresh or stopLoadMore. The footer is only attached by setAdapter, so
 * pull-to-load needs both setAdapter and setPullLoadEnable(true).
 */
package emp.promotorapp.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import emp.promotorapp.framework.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。头部是第 0 项，底部是最后一项。
 */
public class XListView extends ListView {
	/**
	 * Shared by header and footer: NORMAL shows the pull hint, READY shows the release hint with
	 * the arrow turned, and LOADING shows the progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	private static final int SCROLL_DURATION = 400;
	/**
	 * Damps the finger: a 90 px move changes the header height or footer margin by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means there is no previous touch position; onTouchEvent sets it on the first event it
	 * sees and sets it back to -1 on release.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	/**
	 * Tells computeScroll what the running Scroller animates: the header's height when true, the
	 * footer's bottom margin when false.
	 */
	private boolean mScrollHeader;
	private IXListViewListener mListViewListener;

	private LinearLayout mHeaderWrapper;
	private View mHeaderContainer;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * The header content's full height from its layout. Once the visible height goes past it, a
	 * release starts a refresh, and while refreshing the header snaps back to exactly this height.
	 */
	private int mHeaderHeight;
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;
	/**
	 * Footer margin that a release must pass to load more: 50 dp, which is 100 px at density 2.
	 */
	private int mPullLoadDelta;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		float density = getResources().getDisplayMetrics().density;
		mPullLoadDelta = (int) (50 * density);

		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderWrapper = new LinearLayout(context);
		// The container starts at height 0 inside a wrapper that stays item 0, so the header is
		// hidden until the user pulls and only the container's height changes.
		mHeaderWrapper.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderWrapper);
		setHeaderState(STATE_NORMAL);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// The footer's content stays hidden, and takes no pulls, until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag keeps repeated setAdapter calls from adding the footer twice. The footer is
		// added before super.setAdapter so that it is counted as the list's last item.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Enabling clears any stale loading flag, and a tap on the footer then loads more, just as
		// a pull past the threshold does.
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		// Only acts while a refresh runs. Because mPullRefreshing is cleared first,
		// resetHeaderHeight collapses the header to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// The margin is not animated here, because the release that started loading already reset
		// it.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// In LOADING the hint is invisible, so the normal text it is given then never shows.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// The height is clamped at 0, so a drag up past closed hides the header and never gives it
		// a negative height.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(margin, 0);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// Example with mHeaderHeight 60: a visible height of 40 plus a delta of 20 gives 60, which
		// is not above 60, so the state stays NORMAL. One pixel more gives READY.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// While a refresh runs, the header keeps its LOADING look however it is dragged.
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list at item 0 so the header stays in view as it grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// If a refresh is running and the header was pulled past its full height, it settles at
		// that height so the progress stays shown. In every other case it collapses to 0. Example:
		// height 150 and mHeaderHeight 60 while refreshing gives a scroll from 150 by -90.
		int finalHeight = (mPullRefreshing && height > mHeaderHeight) ? mHeaderHeight : 0;
		mScrollHeader = true;
		// Only the Scroller's Y is used. It carries the height from its current value to
		// finalHeight.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// delta is positive for an upward drag, because onTouchEvent passes the negated move.
		int margin = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			// The state is judged on the unclamped sum, and the margin itself is then clamped at
			// 0.
			setFooterState(margin > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int margin = getFooterBottomMargin();
		// When the margin is already 0 there is nothing to animate, and mScrollHeader is left as
		// it was.
		if (margin > 0) {
			mScrollHeader = false;
			mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// A tap on the footer and a pull release can both call this, so a load that is already
		// running is not started again.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN never reached this view, so that the first MOVE gives
		// a delta of 0 instead of a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header takes the move when item 0 is visible and either the header is already
			// open, so an upward move shrinks it, or the finger moves down.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// The footer takes the move when the last item is visible and either its margin is
				// already open or the finger moves up. The delta is negated so that an upward drag
				// grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Covers ACTION_UP, ACTION_CANCEL and every other action, so any end of a gesture settles
		// the header or the footer.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Releasing past full height starts one refresh. A release during a running
				// refresh does not call onRefresh again.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs even when no refresh starts, so a short pull collapses back to 0.
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// The event still goes to ListView, so ordinary scrolling and item clicks keep working
		// while the header or footer changes.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset is true while the animation runs. Each frame writes the current Y
		// and posts an invalidate, which calls this again until the animation ends.
		if (mScroller.computeScrollOffset()) {
			if (mScrollHeader) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}
}

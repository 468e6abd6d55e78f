/*
 * ListView with a pull-to-refresh header driven by a four-state machine. The header is hidden by a
 * negative top padding equal to its height. onTouchEvent turns finger travel into padding and
 * state, and changeHeaderViewByState redraws the arrow, spinner and tip for the current state. A
 * refresh started by a release stays in REFRESHING, ignoring further pulls, until the owner calls
 * onRefreshComplete.
 */
package net.quatenex.szxy.zj.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.util.DateUtils;

/**
 * 下拉刷新的消息列表，列表头为R.layout.head
 */
public class MsgListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	// 手指移动距离与列表头拉出距离的比例
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;

	/**
	 * The header's measured height, which is also the pull distance needed to arm a refresh.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True while the current gesture began with, or has reached, the first row visible. Only then
	 * does movement pull the header.
	 */
	private boolean isRecorded;
	private int startY;

	private OnRefreshListener refreshListener;

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measuring with UNSPECIFIED before the header is attached gives its natural height. Both
		// the hiding padding and the release threshold depend on that height.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Passing false makes the header non-selectable in the list.
		addHeaderView(headView, null, false);
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) event.getY();
				// A gesture that started while scrolled down begins tracking at the first move
				// that finds the top row visible, so startY marks where the pull really starts.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded && state != REFRESHING) {
					// Dividing by RATIO makes the header follow at a third of the finger's travel.
					// With a 60px header, 120px of travel gives 40, PULL_TO_REFRESH and padding
					// -20, while 300px gives 100, RELEASE_TO_REFRESH and padding 40.
					int distance = (y - startY) / RATIO;
					if (distance <= 0) {
						if (state != DONE) {
							state = DONE;
							changeHeaderViewByState();
						}
						// Moving back above the start point hides the header again and leaves
						// scrolling to the ListView.
						break;
					}
					int newState = distance >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (newState != state) {
						state = newState;
						changeHeaderViewByState();
					}
					// Padding is set here after the state change because changeHeaderViewByState
					// only sets padding for DONE and REFRESHING.
					headView.setPadding(0, distance - headContentHeight, 0, 0);
					// Keeps the list pinned to the header while it stretches.
					setSelection(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing short of the threshold collapses the header without refreshing.
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				}
				isRecorded = false;
				break;
			default:
				break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
			case PULL_TO_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setImageResource(R.drawable.refresh_arrow_down);
				progressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.xia_la_sx);
				break;
			case RELEASE_TO_REFRESH:
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setImageResource(R.drawable.refresh_arrow_up);
				progressBar.setVisibility(View.GONE);
				tipsTextView.setText("松开刷新");
				break;
			case REFRESHING:
				// Zero padding shows the whole header while refreshing.
				headView.setPadding(0, 0, 0, 0);
				arrowImageView.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				tipsTextView.setText("正在刷新...");
				break;
			default:
				headView.setPadding(0, -headContentHeight, 0, 0);
				arrowImageView.setVisibility(View.VISIBLE);
				arrowImageView.setImageResource(R.drawable.refresh_arrow_down);
				progressBar.setVisibility(View.GONE);
				tipsTextView.setText(R.string.xia_la_sx);
				break;
		}
	}

	/**
	 * 显示正在刷新的列表头（不触发onRefresh）
	 */
	public void displayRefreshingState() {
		state = REFRESHING;
		changeHeaderViewByState();
	}

	/**
	 * 刷新完成，收起列表头并记下更新时间
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.zui_hou_gxw) + DateUtils.date2StringByMinute(new Date()));
		changeHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

}

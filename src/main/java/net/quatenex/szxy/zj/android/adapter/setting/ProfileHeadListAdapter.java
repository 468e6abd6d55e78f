/*
 * Draws the single profile header row: the user's name, an avatar loaded from the head icon URL,
 * and a click action that opens ProfileActivity. For teachers it also starts a GroupTask each time
 * the row is set up. That task's success callback later fills the lower text line with the user's
 * groups, so the line keeps its layout text until the task returns and changes only when the
 * returned string is non-empty.
 */
package net.quatenex.szxy.zj.android.adapter.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.util.StringUtil;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.zj.android.activity.ProfileActivity;
import net.quatenex.szxy.zj.android.adapter.BaseHeadListAdapter;
import net.quatenex.szxy.zj.android.asynctask.user.GroupTask;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.entity.Result;
import net.quatenex.szxy.zj.android.interfaces.AsyncTaskSuccessCallback;
import net.quatenex.szxy.zj.android.util.BitmapUtils;

public class ProfileHeadListAdapter extends BaseHeadListAdapter {

	private LoginedUser loginedUser;

	public ProfileHeadListAdapter(Context context, LoginedUser loginedUser) {
		super(context);
		this.loginedUser = loginedUser;
	}

	@Override
	public int getCount() {
		// One row only, so setupViewItem is asked only for position 0.
		return 1;
	}

	@Override
	public void setupViewItem(int pos, ViewItem viewItem) {
		final Button button = viewItem.getButton();
		final ImageView leftIcon = viewItem.getLeftIcon();
		TextView upTextView = viewItem.getUpTextView();
		final TextView downTextView = viewItem.getDownTextView();
		ImageView rightIcon = viewItem.getRightIcon();

		leftIcon.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);

		final Intent intent = new Intent();
		// One intent is built per setup and captured by the click listener, which sets the target
		// class only at click time.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		if (pos == 0) {
			upTextView.setText(loginedUser.getName());
			if (loginedUser.isTeacher()) {
				Params params=new Params(loginedUser);
				GroupTask asyncTask=new GroupTask(context, false);
				asyncTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void successCallback(Result result) {
						// The result object is cast to a map and read under "groupsStr"; a result
						// of another shape throws ClassCastException inside the callback. A
						// non-empty value is passed through StringUtil.cutOut with 15 and "..."
						// before display.
						HashMap<String, Object> map=(HashMap<String, Object>) result.getObject();
						String groupsStr=(String) map.get("groupsStr");
						if(!Validators.isEmpty(groupsStr)){
							downTextView.setText("所在教师组："+StringUtil.cutOut(groupsStr,15,"..."));
						}
					}
				});
				asyncTask.execute(params);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.setClass(context, ProfileActivity.class);
					context.startActivity(intent);
				}
			});

			// 加载头像
			if (null != loginedUser.getHeadIcon()
					&& !"".equals(loginedUser.getHeadIcon())) {
				// URLs ending in "_60.jpg" are switched to the "_160.jpg" form, so "a_60.jpg"
				// becomes "a_160.jpg"; replace changes every occurrence, not just the suffix. A
				// null or empty icon skips loading and leaves the layout's default image.
				if (loginedUser.getHeadIcon().endsWith("_60.jpg")) {
					BitmapUtils.loadImg4Url(context, leftIcon , loginedUser.getHeadIcon().replace("_60.jpg", "_160.jpg"));
				} else {
					BitmapUtils.loadImg4Url(context, leftIcon ,loginedUser.getHeadIcon());
				}
			}
		}
	}
}

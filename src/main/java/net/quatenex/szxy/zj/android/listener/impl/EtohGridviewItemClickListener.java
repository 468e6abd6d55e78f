/*
 * Handles taps on a grid of module tiles: it reads the tapped cell's ModuleType from the view's
 * tag and records the tap for the logged-in user through ModuleMiningModel. It then opens the
 * screen mapped to that type. Most types start an activity in this app; one launches another
 * installed app, or downloads and installs it if absent; one opens a web view. Params must hold a
 * LoginedUser and each tile's tag must be a ModuleType, or the casts throw ClassCastException.
 */
package net.quatenex.szxy.zj.android.listener.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.quatenex.szxy.zj.android.activity.AddressBookActivity;
import net.quatenex.szxy.zj.android.activity.ParAttendanceActivity;
import net.quatenex.szxy.zj.android.activity.ScheduleActivity;
import net.quatenex.szxy.zj.android.activity.TeaAttendanceActivity;
import net.quatenex.szxy.zj.android.activity.WebViewActivity;
import net.quatenex.szxy.zj.android.activity.message.SendClassNoticeActivity;
import net.quatenex.szxy.zj.android.activity.message.SendColleagueMessageActivity;
import net.quatenex.szxy.zj.android.activity.message.SendDailyPerformanceActivity;
import net.quatenex.szxy.zj.android.activity.message.SendHomeworkActivity;
import net.quatenex.szxy.zj.android.activity.message.SendScoreActivity;
import net.quatenex.szxy.zj.android.activity.message.SendTibetanSmsActivity;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.entity.Params;
import net.quatenex.szxy.zj.android.enums.ModuleType;
import net.quatenex.szxy.zj.android.model.ModuleMiningModel;
import net.quatenex.szxy.zj.android.model.StartActivityModel;
import net.quatenex.szxy.zj.android.util.UpdateManager;

public class EtohGridviewItemClickListener implements AdapterView.OnItemClickListener {
	private Context context;
	/**
	 * Holds the logged-in user as a plain object. It is read on every click rather than cached, so
	 * the next tap sees whatever object it holds then.
	 */
	private Params params;

	public EtohGridviewItemClickListener(Params params, Context context) {
		this.params = params;
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ModuleType moduleType = (ModuleType) view.getTag();
		LoginedUser user = (LoginedUser) params.getObject();
		// Records the tap before any navigation, so it is logged even when the type maps to no
		// screen.
		ModuleMiningModel.instance(context).addMpModuleMining(moduleType, user);

		Intent intent = new Intent();
		// Tells Android not to call onUserLeaveHint on the grid's activity when the new screen
		// covers it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

		// These checks are separate ifs, but one enum value matches at most one of them, so each
		// tap opens at most one target. A type with no branch opens nothing.
		if (moduleType == ModuleType.SEND_HOMEWORK) {
			intent.setClass(context, SendHomeworkActivity.class);
			context.startActivity(intent);
		}

		if (moduleType == ModuleType.SEND_NOTICE) {
			intent.setClass(context, SendClassNoticeActivity.class);
			context.startActivity(intent);
		}

		if (moduleType == ModuleType.DAIRLY_PERFORMANCE) {
			intent.setClass(context, SendDailyPerformanceActivity.class);
			context.startActivity(intent);
		}

		if (moduleType == ModuleType.SEND_SCORE) {
			intent.setClass(context, SendScoreActivity.class);
			context.startActivity(intent);
		}

		if (moduleType == ModuleType.COLLEAGUE_MESSAGE) {
			intent.setClass(context, SendColleagueMessageActivity.class);
			context.startActivity(intent);
		}
		
		if (moduleType == ModuleType.SCHEDULE) {
			intent.setClass(context, ScheduleActivity.class);
			context.startActivity(intent);
		}
		
		if (moduleType == ModuleType.ATTENDANCE_STATISTICS) {
			intent.setClass(context, TeaAttendanceActivity.class);
			context.startActivity(intent);
		}
		
		if (moduleType == ModuleType.ATTENDANCE_SEARCH) {
			intent.setClass(context, ParAttendanceActivity.class);
			context.startActivity(intent);
		}
		
		if (moduleType == ModuleType.CONTACT_TEACHER) {
			intent.setClass(context, SendDailyPerformanceActivity.class);
			context.startActivity(intent);
		}
		
		if (moduleType == ModuleType.SEND_TIBETAN_SMS) {
			intent.setClass(context, SendTibetanSmsActivity.class);
			context.startActivity(intent);
		}
		
		if (moduleType == ModuleType.SEND_WEIXIN) {
			intent.setClass(context, AddressBookActivity.class);
			context.startActivity(intent);
		}

		if (moduleType == ModuleType.APP_QKCP) {
			// If the package is installed, the app is launched directly and the shared intent goes
			// unused. Otherwise UpdateManager downloads its package file and installs it.
			if (StartActivityModel.getInstalledApps("com.linghong.activity", context)) {
				StartActivityModel.startApp(context, "com.linghong.activity", null);
			} else {
				UpdateManager updateManager = new UpdateManager(context, "https://hpnx.hsxue.com/AllSbuject_Nx_Apk.apk", null);
				updateManager.downloadAndInstallApk();
			}
		}
		
		if (moduleType == ModuleType.KAIXIN_XIONGBAO) {
			intent.setClass(context, WebViewActivity.class);
			// The page address ends with the user's watch id as a query value, so this branch
			// needs a non-null user.
			intent.putExtra("webUrl", "http://watch.toycloud.com/xzydwatchh5/?watchid=" + user.getWatchId());
			context.startActivity(intent);
		}
	}

}

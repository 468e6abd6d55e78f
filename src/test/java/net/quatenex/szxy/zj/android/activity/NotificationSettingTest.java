/*
 * Checks that the settings screen shows its default preferences and that the user's changes
 * survive into a second SettingActivity. The test clicks list rows by position to flip sound and
 * shake and to open the check-interval dialog. It moves that dialog's seek bar, then builds the
 * screen again and reads the stored values back.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.CheckBoxPreference;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.quatenex.szxy.zj.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

	/**
	 * findPreference and getListView on a PreferenceActivity are deprecated, hence the
	 * suppression.
	 */
	@SuppressWarnings("deprecation")
	@Test
	public void preferencesShowDefaultsAndKeepWhatTheUserSets() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((CheckBoxPreference) setting.findPreference("new_msg_sound")).isChecked());
		assertFalse(((CheckBoxPreference) setting.findPreference("new_msg_shake")).isChecked());
		assertFalse(((CheckBoxPreference) setting.findPreference("cache_clean")).isChecked());
		ListView list = setting.getListView();
		// rows: category, sound, shake, check interval, category, cache clean
		list.performItemClick(null, 1, 1);
		// Clicking rows 1 and 2 turns sound off and shake on, as the second screen asserts.
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 3, 3);
		// Row 3 opens the interval dialog, which starts at the 2-minute default.
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView interval = (TextView) dialog.findViewById(R.id.textView);
		assertEquals("当前检测时间：2分钟", interval.getText().toString());
		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.seekBar);
		// Progress 4 gives the 5-minute label.
		seekBar.setProgress(4);
		// setProgress makes no touch, so the listener's stop-tracking callback is called directly
		// to update the label.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		assertEquals("当前检测时间：5分钟", interval.getText().toString());
		dialog.dismiss();

		// A fresh activity must read the values back from storage, which proves they were kept and
		// not just shown.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBoxPreference) again.findPreference("new_msg_sound")).isChecked());
		assertTrue(((CheckBoxPreference) again.findPreference("new_msg_shake")).isChecked());
		again.getListView().performItemClick(null, 3, 3);
		assertEquals("当前检测时间：5分钟",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView)).getText().toString());
	}
}

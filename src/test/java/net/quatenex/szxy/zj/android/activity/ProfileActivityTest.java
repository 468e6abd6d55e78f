/*
 * Tests the profile screen reached from the frame's fourth tab, and the watch bind screen. The
 * profile test works in order. It reads the five rows, uploads a head photo through an album pick
 * and a crop result, edits sex and e-mail through SubContentActivity, then checks the account the
 * server keeps and the password screen. Results are handed back with receiveResult as the system
 * would, and the test polls wherever an upload or save runs in the background. The watch test
 * checks serial validation and that the bound serial is stored and comes back with a new login.
 */
package net.quatenex.szxy.zj.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.entity.Account;
import net.quatenex.szxy.zj.android.entity.LoginedUser;
import net.quatenex.szxy.zj.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.zj.android.util.HttpUtils;
import net.quatenex.szxy.zj.android.util.SzxyHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab's profile: details, head photo, sex and e-mail; and the watch bind screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest extends AppTestSupport {

	@Test
	public void profileShowsAndHeadPhotoSexAndEmailChange() throws Exception {
		// The logged-in user is kept for its account id, used to query the server below.
		final LoginedUser user = login("wangfang", "wf123456");
		FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
		frame.findViewById(R.id.tabBtn4).performClick();
		final ListView head = (ListView) frame.findViewById(R.id.szListView1);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return head.getChildCount() == 1;
			}
		});
		// The single row of the tab's first list opens the profile.
		head.getChildAt(0).findViewById(R.id.btn).performClick();
		Intent started = shadowOf(frame).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
		final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, started).setup().get();
		final ListView rows = (ListView) profile.findViewById(R.id.profileListView);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Row 0 holds the photo and rows 1 to 4 the values read below.
				return rows.getChildCount() == 5;
			}
		});
		assertEquals("wangfang", text(rows.getChildAt(1), R.id.t2));
		assertEquals("女", text(rows.getChildAt(2), R.id.t2));
		assertEquals("未知", text(rows.getChildAt(3), R.id.t2));
		assertEquals("13800000001", text(rows.getChildAt(4), R.id.t2));
		// the rows without an arrow show the value at the right, beside its label and not over it
		for (int row : new int[] { 1, 4 }) {
			// Each value's left edge must lie past its label's right edge.
			assertTrue(rows.getChildAt(row).findViewById(R.id.t2).getLeft() > rows.getChildAt(row).findViewById(R.id.t1).getRight());
		}

		// head photo: the album gives a picture, the crop writes the square one where it is asked to
		rows.getChildAt(0).findViewById(R.id.btn).performClick();
		// External storage starts unmounted, so the first tap only shows the SD-card toast.
		// Mounting it lets the second tap open the photo menu.
		assertEquals("没有安装SD卡时不能使用图片、语音等功能，请安装SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		rows.getChildAt(0).findViewById(R.id.btn).performClick();
		assertEquals(View.VISIBLE, profile.findViewById(R.id.editPhotoBg).getVisibility());
		profile.findViewById(R.id.localPicBtn).performClick();
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A 320-pixel square JPEG in the cache directory plays the album's picture.
		File picked = jpeg(new File(app.getCacheDir(), "album.jpg"), 320);
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		// The crop is started on the very uri the album returned.
		assertEquals(Uri.fromFile(picked), crop.intent.getData());
		// Writes a 160-pixel picture to the path the crop intent names as EXTRA_OUTPUT, before
		// reporting success with an empty intent.
		final File cropped = jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 160);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "头像已上传".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The uploaded bytes must equal the cropped file byte for byte.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.headIcon(user.getAccountId()));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				ImageView photo = (ImageView) rows.getChildAt(0).findViewById(R.id.rightIcon2);
				return photo.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 60;
			}
		});

		// sex: empty and wrong values are refused, "男" is saved and shown
		rows.getChildAt(2).findViewById(R.id.btn).performClick();
		IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		// open hands over a parcelled copy of the intent, not the object that was started.
		SubContentActivity sex = open(asked);
		assertEquals("女", ((EditText) sex.findViewById(R.id.contentEditText)).getText().toString());
		// The empty value and "male" are refused with different toasts. Only the accepted value is
		// then saved and handed back.
		save(sex, "");
		assertEquals("请输入性别", ShadowToast.getTextOfLatestToast());
		save(sex, "male");
		assertEquals("请输入正确性别", ShadowToast.getTextOfLatestToast());
		back(profile, asked, save(sex, "男"));
		assertEquals("男", text(rows.getChildAt(2), R.id.t2));
		// only the sex changed, so the server's e-mail stays empty
		assertTrue(HttpUtils.requestURLPost("http://127.0.0.1:18080/android/profileV2.htm",
				Collections.singletonMap("accountId", user.getAccountId()), user.getAccountId()).contains("\"email\":\"\""));

		rows.getChildAt(3).findViewById(R.id.btn).performClick();
		asked = shadowOf(profile).getNextStartedActivityForResult();
		SubContentActivity email = open(asked);
		save(email, "");
		assertEquals("请输入邮箱地址", ShadowToast.getTextOfLatestToast());
		back(profile, asked, save(email, "wangfang@school.cn"));
		assertEquals("wangfang@school.cn", text(rows.getChildAt(3), R.id.t2));

		Account kept = SzxyHttpUtils.getAccount(user).getValue();
		// After the save, the server's account holds sex 1 together with the new e-mail.
		assertEquals(1, kept.getSex());
		assertEquals("wangfang@school.cn", kept.getEmail());

		// the password change opened from here can go back
		shadowOf(profile).clearNextStartedActivities();
		profile.findViewById(R.id.btnPassword).performClick();
		BindActivity change = Robolectric.buildActivity(BindActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, change.findViewById(R.id.returnBtn).getVisibility());
	}

	@Test
	public void watchBindRefusesBadSerialsAndKeepsTheBoundOne() throws Exception {
		login("zhangwei", "zw123456");
		// ProfileActivity row 5 is hidden by getCount, so the screen is started by its own intent
		Intent intent = new Intent(app, WatchBindActivity.class).setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		final WatchBindActivity screen = Robolectric.buildActivity(WatchBindActivity.class, intent).setup().get();
		save(screen, "");
		assertEquals("请输入手表序列号", ShadowToast.getTextOfLatestToast());
		// Fourteen digits, and fifteen characters ending in a letter, are both refused. Fifteen
		// digits pass below.
		save(screen, "86012345678901");
		assertEquals("请输入正确的手表序列号", ShadowToast.getTextOfLatestToast());
		save(screen, "86012345678901x");
		assertEquals("请输入正确的手表序列号", ShadowToast.getTextOfLatestToast());

		// save returns the screen itself, so the result code read here is the one it set after the
		// server answered.
		assertEquals(Activity.RESULT_OK, shadowOf(save(screen, "860123456789012")).getResultCode());
		assertEquals("860123456789012", ApplicationConfigHelper.getLastLoginedUserInfo(app).getWatchId());
		// The serial comes back from a new login, not only from the local last-user record.
		assertEquals("860123456789012", login("zhangwei", "zw123456").getWatchId());
	}

	/** Starts the asked SubContentActivity with the intent as the system hands it over: a copy, through a Parcel. */
	private SubContentActivity open(IntentForResult asked) {
		assertEquals(SubContentActivity.class.getName(), asked.intent.getComponent().getClassName());
		// The round trip writes the intent, rewinds the parcel to position 0 before reading, and
		// recycles the parcel once the copy exists.
		Parcel parcel = Parcel.obtain();
		asked.intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent handed = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return Robolectric.buildActivity(SubContentActivity.class, handed).setup().get();
	}

	/** Types the value and presses 保存; when the value passes, waits for the server's answer. */
	private Activity save(final Activity screen, String value) throws Exception {
		// The reset keeps the wait below from matching a toast left by an earlier call.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.contentEditText)).setText(value);
		screen.findViewById(R.id.rightBtn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A toast ends the wait for a refused value, and the visible prompt banner ends it
				// once the server has answered.
				return ShadowToast.getTextOfLatestToast() != null
						|| screen.findViewById(R.id.promptText).getVisibility() == View.VISIBLE;
			}
		});
		return screen;
	}

	/** Hands the finished SubContentActivity's result to the profile, as the system does. */
	private void back(ProfileActivity profile, IntentForResult asked, Activity sub) {
		shadowOf(profile).receiveResult(asked.intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		// Runs pending main-looper work so that the list shows the new value before the caller
		// reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static File jpeg(File file, int size) throws Exception {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < size; i++) {
			// Draws a red diagonal over a black square of the given size.
			image.setRGB(i, i, 0xff0000);
		}
		// Creates the directory first, since the crop's output path may point to one that does not
		// exist yet.
		file.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", file);
		return file;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}

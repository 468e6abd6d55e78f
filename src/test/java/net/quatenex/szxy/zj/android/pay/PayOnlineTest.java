/*
 * Opens the payment screen from the first entry of TestActivity's container while logged in. It
 * waits for the price to load and checks the price, the discount line, the yearly period and the
 * prompt. It then checks that paying requires the box to be ticked and that a confirmed payment
 * ends in the renewal-failed toast.
 */
package net.quatenex.szxy.zj.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.concurrent.Callable;

import net.quatenex.szxy.zj.android.AppTestSupport;
import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.TestActivity;
import net.quatenex.szxy.zj.android.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayOnlineTest extends AppTestSupport {

	@Test
	public void showsTheYearlyPriceRefusesAnUntickedBoxAndReportsTheUnpaidBill() throws Exception {
		// The login result is set as the current user before any activity is built, so the screens
		// can read it during setup.
		BaseActivity.setLoginedUser(login("zhangwei", "zw123456"));
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		((LinearLayout) test.findViewById(R.id.container)).getChildAt(0).performClick();
		Intent started = shadowOf(test).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
		final PayActivity pay = Robolectric.buildActivity(PayActivity.class, started).setup().get();
		// The price text is filled asynchronously; waiting until it is non-empty keeps the checks
		// below from reading blank views.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(pay, R.id.paymentText).length() > 0;
			}
		});
		// 8.5折 means 85 percent of the list price: 90.0 × 0.85 = 76.5.
		assertEquals("￥76.5", text(pay, R.id.paymentText));
		assertEquals("90.0元（8.5折）", text(pay, R.id.discountText));
		assertEquals("包年时间为：2025-09-01至2026-08-31", text(pay, R.id.payYearText));
		assertTrue(text(pay, R.id.payPromptText).contains("10元"));

		pay.findViewById(R.id.btnConfirmPay).performClick();
		// With the box unticked, pressing pay only raises a toast, and the toast is read at once
		// without waiting.
		assertEquals("请先勾选支付项目", ShadowToast.getTextOfLatestToast());
		((CheckBox) pay.findViewById(R.id.selectPayCheckBox)).setChecked(true);
		pay.findViewById(R.id.btnConfirmPay).performClick();
		// Once the box is ticked the payment attempt goes ahead and, in this test setup, ends with
		// the renewal-failed toast.
		assertEquals("续费失败，请重试", ShadowToast.getTextOfLatestToast());
	}

	private static String text(PayActivity pay, int id) {
		return ((TextView) pay.findViewById(id)).getText().toString();
	}
}

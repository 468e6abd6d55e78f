/*
 * A test screen that adds one button to the injected container at runtime; tapping it opens
 * PayActivity through BaseActivity's startActivity, which also plays the forward slide animation.
 */
package net.quatenex.szxy.zj.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.zj.android.activity.BaseActivity;
import net.quatenex.szxy.zj.android.pay.PayActivity;

public class TestActivity extends BaseActivity {

	@InjectView(R.id.container)
	private LinearLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		
		// This runs after setContentView, so the layout that holds R.id.container is in place
		// before the button is added to it.
		testPay();
	}
	
	private void testPay() {
		Button payBtn = new Button(this);
		payBtn.setText("测试支付");
		payBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TestActivity.this, PayActivity.class);
				startActivity(intent);
			}});
		container.addView(payBtn);
	}
}

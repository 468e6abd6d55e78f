/*
 * Shows the page whose address arrives in the webUrl intent extra, under a fixed title and with
 * JavaScript enabled. Links are followed inside this view, and the Back key moves back through
 * that page history before it leaves the screen.
 */
package net.quatenex.szxy.zj.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.enums.ModuleType;

/**
 * 网页
 */
public class WebViewActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private Button returnBtn;
	@InjectView(R.id.contentWebView)
	private WebView contentWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_content);
		title.setText(ModuleType.KAIXIN_XIONGBAO.getDescription());
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});
		contentWebView.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, clicked links would be handed to an external browser instead of
		// loading in this view.
		contentWebView.setWebViewClient(new WebViewClient());
		contentWebView.loadUrl(getIntent().getStringExtra("webUrl"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the screen only when the page history is empty.
		if (keyCode == KeyEvent.KEYCODE_BACK && contentWebView.canGoBack()) {
			contentWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

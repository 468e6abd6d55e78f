/*
 * Shows a version-info screen: a fixed title, a return button, a heading built from the app name
 * and the current version name, and a description for that version. The description is looked up
 * by version name in the map from EditionResource.
 */
package net.quatenex.szxy.zj.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.helper.LocalizationHelper;
import net.quatenex.szxy.zj.android.model.SystemConfigModel;
import net.quatenex.szxy.zj.android.resourse.EditionResource;

/**
 * 
 * 描述: 版本信息
 */
public class EditionActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private Button returnBtn;

	@InjectView(R.id.currentEdition)
	private TextView currentEdition;

	@InjectView(R.id.editionDescription)
	private TextView editionDescription;

	private SystemConfigModel systemConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edition);
		// Must be created before initWidgits, which reads the version name from it twice.
		systemConfig = SystemConfigModel.instance(this);
		initWidgits();
		
	}

	private void initWidgits() {
		
		// 标题
		title.setText("版本信息");
		
		// 返回键
		returnBtn.setVisibility(View.VISIBLE);
		// 返回按钮
		returnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPress();
			}
		});
		
		// 版本号等信息
		currentEdition.setText(LocalizationHelper.getAppName() + "Android版V" + systemConfig.getVersionName() + "主要更新");
		// If the map has no entry for this version name, the result is null and the description
		// view shows no text.
		String description = EditionResource.getVersionName2EditionDesMap().get(systemConfig.getVersionName());
		editionDescription.setText(description);
	}
	

}

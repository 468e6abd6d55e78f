/* Stand-in for the bigapple Android helper library: an Activity whose setContentView(int) fills the
 * @InjectView and @InjectParamThis fields (private and static ones too) declared in the class and its
 * superclasses up to AnActivity. */
package com.selmelia.andframe.bigapple.ioc;

import android.app.Activity;
import android.content.Context;

import java.lang.reflect.Field;

public class AnActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		inject();
	}

	private void inject() {
		for (Class<?> clazz = getClass(); clazz != AnActivity.class; clazz = clazz.getSuperclass()) {
			for (Field field : clazz.getDeclaredFields()) {
				try {
					InjectView injectView = field.getAnnotation(InjectView.class);
					if (injectView != null) {
						field.setAccessible(true);
						field.set(this, findViewById(injectView.value()));
					}
					InjectParamThis injectParamThis = field.getAnnotation(InjectParamThis.class);
					if (injectParamThis != null) {
						field.setAccessible(true);
						field.set(this, injectParamThis.value().getConstructor(Context.class).newInstance(this));
					}
				} catch (Exception e) {
					throw new RuntimeException("注入失败：" + clazz.getName() + "." + field.getName(), e);
				}
			}
		}
	}

}

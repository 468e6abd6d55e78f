/*
 * Builds a settings screen from the R.layout.setting preference resource and keeps its three check
 * boxes in step with values held by PreferenceModel. Each box starts from the stored value, or
 * from a default, and each toggle is written back through the one shared change listener. The seek
 * bar preference is only handed this activity as its context.
 */
package net.quatenex.szxy.zj.android.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import net.quatenex.szxy.zj.android.R;
import net.quatenex.szxy.zj.android.enums.Types;
import net.quatenex.szxy.zj.android.model.PreferenceModel;
import net.quatenex.szxy.zj.android.view.SeekBarPreference;

/**
 * 
 * 设置
 * 
 */
public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private CheckBoxPreference soundCheckBoxPre;
    private CheckBoxPreference shakeCheckBoxPre;
    private CheckBoxPreference cacheCleanCheckBoxPre;
    private SeekBarPreference seekBarPreference;

    private PreferenceModel preferenceModel;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and addPreferencesFromResource, because a window feature
        // cannot be requested once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.setting);

        preferenceModel = PreferenceModel.instance(this);
        soundCheckBoxPre = (CheckBoxPreference) findPreference("new_msg_sound");
        soundCheckBoxPre.setOnPreferenceChangeListener(this);
        // The second argument is the default used when nothing is stored: sound starts checked,
        // while shake and cache cleaning start unchecked.
        soundCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties("new_msg_sound",
                true, Types.BOOLEAN));
        shakeCheckBoxPre = (CheckBoxPreference) findPreference("new_msg_shake");
        shakeCheckBoxPre.setOnPreferenceChangeListener(this);
        shakeCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties("new_msg_shake",
                false, Types.BOOLEAN));
        
        seekBarPreference = (SeekBarPreference)findPreference("new_msg_speed");
        seekBarPreference.setContext(this);
        
        cacheCleanCheckBoxPre = (CheckBoxPreference) findPreference("cache_clean");
        cacheCleanCheckBoxPre.setOnPreferenceChangeListener(this);
        cacheCleanCheckBoxPre.setChecked((Boolean) preferenceModel.getSystemProperties(
                "cache_clean", false, Types.BOOLEAN));
    }

    /**
     * Only the three check boxes register this listener, so the cast below holds; the seek bar has
     * none here. Returning true lets the preference accept the new value as well.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ((CheckBoxPreference) preference).setChecked((Boolean) newValue);
        preferenceModel.saveSystemProperties(preference.getKey(), newValue, Types.BOOLEAN);
        return true;
    }

}

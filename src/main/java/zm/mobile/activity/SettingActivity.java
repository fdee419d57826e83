/*
 * Edits three preferences through SPhelper: two checkboxes whose preference key travels in the
 * view tag, and a radio group for the notification mode. MODE_IDS and MODES are parallel arrays
 * where index i maps a radio button to its ZMobileService mode, so both must keep the same order
 * and length.
 */
package zm.mobile.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import zm.mobile.service.ZMobileService;
import zm.mobile.util.SPhelper;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

/**
 * 设置：消息通知、通知方式、启动时检查更新，ZMobileService和MainActivity读取
 */
public class SettingActivity extends BaseTitleActivity implements
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private static final int[] MODE_IDS = { R.id.mode_notification_window,
			R.id.mode_notification, R.id.mode_window };

	private static final int[] MODES = { ZMobileService.NOTIFICATION_MODE_NOTIFICATION_WINDOW,
			ZMobileService.NOTIFICATION_MODE_NOTIFICATION, ZMobileService.NOTIFICATION_MODE_WINDOW };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		setTitle(R.string.setting);
		bind(R.id.notification, "notification");
		bind(R.id.update_soft_notification, "update_soft_notification");
		RadioGroup group = (RadioGroup) findViewById(R.id.notification_mode);
		// Defaults to notification-and-window; a stored value matching no entry leaves every
		// button unchecked.
		int mode = SPhelper.getInt(this, "notification_mode",
				ZMobileService.NOTIFICATION_MODE_NOTIFICATION_WINDOW);
		for (int i = 0; i < MODES.length; i++) {
			if (MODES[i] == mode) {
				group.check(MODE_IDS[i]);
			}
		}
		// Attached after the initial check so restoring the saved mode does not write it back.
		group.setOnCheckedChangeListener(this);
	}

	private void bind(int id, String key) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setTag(key);
		box.setChecked(SPhelper.getBoolean(this, key, false));
		// setChecked runs before the listener is set, so loading the value triggers no write.
		box.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Each toggle is saved at once under the key stored in the tag by bind.
		SPhelper.putBoolean(this, (String) button.getTag(), isChecked);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < MODE_IDS.length; i++) {
			if (MODE_IDS[i] == checkedId) {
				SPhelper.putInt(this, "notification_mode", MODES[i]);
			}
		}
	}
}

/*
 * Routes title bar clicks: the left button calls goBack, the right button calls onTitleBarAction,
 * and any other view is ignored.
 */
package zm.mobile.activity;

import android.view.View;

import zm.mobile.zts_zm_zh_cn_2013112700371.R;

class TitleButtonClickListener implements View.OnClickListener {
	final BaseTitleActivity activity;

	TitleButtonClickListener(BaseTitleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.title_left_btn:
			activity.goBack();
			break;
		case R.id.title_right_btn:
			activity.onTitleBarAction();
			break;
		default:
			break;
		}
	}
}

/*
 * Gives activities a custom title bar: the overridden setContentView routes every layout through
 * setContentViewWithTitleBar, which installs title_bar as the window's custom title. It then looks
 * up the title text and the left and right buttons and wires both buttons to one
 * TitleButtonClickListener. setTitle writes into that text view, so it only works after content
 * has been set, while goBack and onTitleBarAction are hooks for subclasses.
 */
package zm.mobile.activity;

import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import zm.mobile.zts_zm_zh_cn_2013112700371.R;

public class BaseTitleActivity extends BaseActivity {
	
	private LinearLayout titleContent;

	private TextView titleView;
	
	private View leftButton;

	private View rightButton;

	public void setContentViewWithTitleBar(int layoutResId, boolean title) {
		if (title) {
			// The window feature has to be requested before content is set, and setFeatureInt can
			// only follow it, hence this order around super.setContentView.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		}
		super.setContentView(layoutResId);
		if (title) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.title_bar);
		}
		// When title is false, these views must exist in the content layout itself; otherwise
		// setOnClickListener below throws on a null button.
		leftButton = findViewById(R.id.title_left_btn);
		titleContent = (LinearLayout) findViewById(R.id.title_content);
		rightButton = findViewById(R.id.title_right_btn);
		titleView = (TextView) findViewById(R.id.title);
		TitleButtonClickListener listener = new TitleButtonClickListener(
				this);
		leftButton.setOnClickListener(listener);
		rightButton.setOnClickListener(listener);
	}

	protected void goBack() {
		finish();
	}

	protected void onTitleBarAction() {

	}

	@Override
	public void setContentView(int layoutResId) {
		setContentViewWithTitleBar(layoutResId, true);
	}

	@Override
	public void setTitle(int resId) {
		// titleView stays null until content is set, so calling this earlier throws a
		// NullPointerException.
		titleView.setText(resId);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}
	
	
}

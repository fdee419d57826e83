/*
 * Shows the about screen: HTML text read from shared preferences under "about_content", or the
 * bundled about_content string when that value is empty, and an icon loaded from the file path
 * stored under "smallimagepath". Once the icon view holds a bitmap, its height is reset so that
 * the image keeps its aspect ratio when stretched across the screen width less two margins.
 */
package zm.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zm.mobile.util.SPhelper;
import zm.mobile.util.Utils;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

public class AboutActivity extends BaseTitleActivity {

	private TextView contentView;

	private ImageView iconView;

	protected void initViews() {
		contentView = (TextView) findViewById(R.id.content_textView);
		iconView = (ImageView) findViewById(R.id.icon_imageView);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		setTitle(R.string.about);
		initViews();
		// A stored empty string counts the same as a missing value, so either one falls back to
		// the bundled text.
		String content = SPhelper.getString(this, "about_content", "");
		if (TextUtils.isEmpty(content)) {
			content = getString(R.string.about_content);
		}
		contentView.setText(Html.fromHtml(content));
		
		// There are three cases: with no stored value the icon view keeps whatever the layout
		// declared, an empty string hides it, and a path gets decoded.
		String imgPath = SPhelper.getString(this, "smallimagepath", null);
		if(imgPath != null) {
			if(!imgPath.equals("")) {
				// decodeFile returns null when the file is missing or is not an image, which leads
				// to the delete branch.
				Bitmap bm = BitmapFactory.decodeFile(imgPath);
				if(bm != null) {
					iconView.setImageBitmap(bm);
					iconView.setVisibility(View.VISIBLE);
				} else {
					// The stored image cannot be decoded, so drop the file
					Utils.deleteFile(imgPath);
				}
			} else {
				iconView.setVisibility(View.GONE);
			}
		}
		// This runs even when no path was stored, so a bitmap set in the layout itself is also
		// resized.
		Drawable dr = iconView.getDrawable();
		if(dr != null) {
			if(dr instanceof BitmapDrawable) {
				Bitmap bm = ((BitmapDrawable) dr).getBitmap();
				if(bm != null) {
					int srcWidth = bm.getWidth();
					int srcHeight = bm.getHeight();
					
					Display display = getWindow().getWindowManager().getDefaultDisplay();
					int screenWidth = display.getWidth();
					
					// Scale the image height so that it fits the screen width minus both margins
					int margin = getResources().getDimensionPixelSize(R.dimen.about_image_margin);
					// The float cast avoids integer division. For example, a 720 px screen, a 20
					// px margin and a 340x170 image give scale = 680 / 340 = 2.0 and a height of
					// 340.
					float scale = (screenWidth - margin * 2) / (float)srcWidth;
					int height = (int)(srcHeight * scale);
					
					ViewGroup.LayoutParams params = iconView.getLayoutParams();
					// Only the height changes; the width stays as the layout sets it.
					params.height = height;
					iconView.setLayoutParams(params);
				}
			}
		}
	}

}

/*
 * Holds the root view and the title, content, time and icon views of one message list row built by
 * MessageAdapter.
 */
package zm.mobile.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MessageItemHolder {
	final MessageCenter.MessageAdapter adapter;
	View rootView;
	TextView titleView;
	TextView contentView;
	TextView timeView;
	ImageView iconView;

	MessageItemHolder(MessageCenter.MessageAdapter adapter) {
		this.adapter = adapter;
	}
}

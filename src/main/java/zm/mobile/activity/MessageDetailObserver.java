/*
 * Refreshes the MessageDetail activity whenever the observed data set changes; invalidation is
 * ignored.
 */
package zm.mobile.activity;

import android.database.DataSetObserver;

class MessageDetailObserver extends DataSetObserver {
	final MessageDetail activity;

	MessageDetailObserver(MessageDetail activity) {
		this.activity = activity;
	}

	@Override
	public void onChanged() {

		activity.refresh();

	}

	@Override
	public void onInvalidated() {

	}
}

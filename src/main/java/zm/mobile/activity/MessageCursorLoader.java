/*
 * CursorLoader for the MessageCenter message list that can hold back reloads triggered by content
 * changes.
 */
package zm.mobile.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.CursorLoader;
import android.widget.ListView;

class MessageCursorLoader extends CursorLoader {

	final MessageCenter.MessageListFrament fragment;

	MessageCursorLoader(MessageCenter.MessageListFrament fragment, Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		this.fragment = fragment;
	}

	@Override
	public void onContentChanged() {
		// before API 11, skip reloads while the list is in multiple choice mode
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// A skipped change is dropped, not queued, so the list stays stale until a later
			// change arrives outside multiple choice mode.
			if (fragment.listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
				super.onContentChanged();
			}
		} else {
			super.onContentChanged();
		}
	}
}

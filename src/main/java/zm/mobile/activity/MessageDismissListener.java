/*
 * When a MessageCenter dialog is dismissed, this resets the selection count to zero; before API 11
 * it also clears the list's checked items.
 */
package zm.mobile.activity;

import android.content.DialogInterface;
import android.os.Build;

class MessageDismissListener implements DialogInterface.OnDismissListener {
	final MessageCenter messageCenter;

	MessageDismissListener(MessageCenter messageCenter) {
		this.messageCenter = messageCenter;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			messageCenter.listView.clearChoices();
		}
		messageCenter.updateSelection(0);
	}
}

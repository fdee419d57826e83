/*
 * Dialog click listener whose handler does nothing for any button.
 */
package zm.mobile.activity;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}

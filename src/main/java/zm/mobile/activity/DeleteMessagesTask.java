/*
 * Deletes the messages checked in the MessageCenter list off the UI thread. The checked ids are
 * captured when the task is built. Each id's notification is cancelled, and one provider delete
 * call receives all ids joined by commas. Afterwards the list leaves choice mode and the progress
 * dialog closes.
 */
package zm.mobile.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import zm.mobile.provider.DataProvider;

class DeleteMessagesTask extends AsyncTask<Void, Void, Void> {

	final MessageCenter messageCenter;
	final int count;
	final ProgressDialog progressDialog;
	final long[] checkedListIds;

	DeleteMessagesTask(MessageCenter messageCenter, int count, ProgressDialog progressDialog) {
		this.messageCenter = messageCenter;
		this.count = count;
		this.progressDialog = progressDialog;
		// Read in the constructor, so later changes to the list's checks do not change what is
		// deleted.
		this.checkedListIds = messageCenter.listView.getCheckedItemIds();
	}

	@Override
	protected Void doInBackground(Void... params) {

		return deleteSelected(params);
	}

	protected Void deleteSelected(Void... params) {

		StringBuilder sb = new StringBuilder();
		NotificationManager nm = (NotificationManager) messageCenter.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// count must not exceed checkedListIds.length; for checked ids 3, 7 and 9 the loop builds
		// "3,7,9".
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			long noticeId = checkedListIds[i];
			sb.append(noticeId);
			// Notification ids are ints, so each message id is narrowed to its low 32 bits.
			nm.cancel((int) noticeId);
		}

		String ids = sb.toString();

		// the provider takes the comma-separated ids as the only selection argument
		messageCenter.getContentResolver().delete(DataProvider.URI_MESSAGE, null, new String[] { ids });
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		messageCenter.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		progressDialog.dismiss();
	}

}

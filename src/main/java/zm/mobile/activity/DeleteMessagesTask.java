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

	DeleteMessagesTask(MessageCenter messageCenter, int count, ProgressDialog progressDialog) {
		this.messageCenter = messageCenter;
		this.count = count;
		this.progressDialog = progressDialog;
	}

	@Override
	protected Void doInBackground(Void... params) {

		return deleteSelected(params);
	}

	protected Void deleteSelected(Void... params) {

		StringBuilder sb = new StringBuilder();
		long[] checkedListIds = messageCenter.listView.getCheckedItemIds();
		NotificationManager nm = (NotificationManager) messageCenter.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			long noticeId = checkedListIds[i];
			sb.append(noticeId);
			nm.cancel((int) noticeId);
		}

		String ids = sb.toString();

		messageCenter.listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		// the provider takes the comma-separated ids as the only selection argument
		messageCenter.getContentResolver().delete(DataProvider.URI_MESSAGE, null, new String[] { ids });

		progressDialog.dismiss();
		return null;
	}

}

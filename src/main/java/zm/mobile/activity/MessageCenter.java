/*
 * Lists stored messages newest first through a loader-fed fragment and lets the user open one or
 * select several for deletion. The fragment inflates the list, builds the activity's inner
 * MessageAdapter and hands the ListView back through the shared listView field, so the activity's
 * click and title-bar handlers work only once the fragment has created its view. A tap opens the
 * message unless the list is in multi-choice mode, where it only refreshes the title count. The
 * title-bar action asks for confirmation, and the positive button runs DeleteMessagesTask behind a
 * progress dialog.
 */
package zm.mobile.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import zm.mobile.provider.DataProvider;
import zm.mobile.provider.Message;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

/**
 * 消息中心：列出消息，点击查看，长按后多选删除
 */
public class MessageCenter extends BaseTitleActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		DialogInterface.OnClickListener {

	/**
	 * Set by MessageListFrament.onCreateView and null before that; every handler here reads it.
	 */
	ListView listView;

	/**
	 * 按通知同样的方式打开消息：客户消息在MessageDetail，其它在MainActivity
	 */
	static void openMessage(Context context, int id, String type) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.putExtra("id", id);
		intent.setClass(context, Message.MESSAGE_TYPE_CUSTOMER.equals(type)
				? MessageDetail.class : MainActivity.class);
		// CLEAR_TOP reuses an existing instance of the target activity and closes the activities
		// above it, instead of stacking another copy; the target reads the message through the
		// "id" extra.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_center);
		// Starts with nothing selected: the default title and a hidden delete button.
		updateSelection(0);
	}

	/**
	 * For example, count 3 shows the "selected" string formatted with 3 and reveals
	 * title_right_btn; 0 restores the message-center title and hides the button with INVISIBLE, so
	 * it keeps its layout space.
	 */
	void updateSelection(int count) {
		if (count > 0) {
			setTitle(getString(R.string.selected, count));
		} else {
			setTitle(R.string.message_center);
		}
		findViewById(R.id.title_right_btn).setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In multi-choice mode the ListView toggles the row's checked state before calling this,
		// so a tap only refreshes the count.
		if (listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
			updateSelection(listView.getCheckedItemIds().length);
			return;
		}
		Cursor cursor = (Cursor) parent.getItemAtPosition(position);
		// CursorAdapter uses the cursor's _id as the row id, so it is narrowed to int for the
		// extra; the TYPE column picks the screen.
		openMessage(this, (int) id, cursor.getString(cursor.getColumnIndex(Message.MessageColumns.TYPE)));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The long-pressed row becomes the first checked item; returning true consumes the press
		// so onItemClick is not fired for it.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setItemChecked(position, true);
		updateSelection(listView.getCheckedItemIds().length);
		return true;
	}

	@Override
	protected void onTitleBarAction() {
		// CursorAdapter reports stable ids, which getCheckedItemIds needs; with no selection the
		// button does nothing.
		int count = listView.getCheckedItemIds().length;
		if (count == 0) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(getString(R.string.confirm_delete, count));
		builder.setPositiveButton(R.string.ok, this);
		builder.setNegativeButton(R.string.cancel, new NoOpDialogClickListener());
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.prompt),
				getString(R.string.deleting));
		// The task receives this activity, the checked count and the progress dialog; the dismiss
		// listener is attached before execute so it is in place when the dialog closes.
		progressDialog.setOnDismissListener(new MessageDismissListener(this));
		new DeleteMessagesTask(this, listView.getCheckedItemIds().length, progressDialog).execute();
	}

	/**
	 * Keeps the looked-up child views in a holder stored as the view tag, so bindView on recycled
	 * rows skips findViewById.
	 */
	class MessageAdapter extends CursorAdapter {

		MessageAdapter(Context context) {
			// No cursor and flags 0: no auto-requery, and rows appear only once the loader's
			// cursor is swapped in.
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
			MessageItemHolder holder = new MessageItemHolder(this);
			holder.rootView = view;
			holder.titleView = (TextView) view.findViewById(R.id.title);
			holder.contentView = (TextView) view.findViewById(R.id.summary);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.iconView = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			MessageItemHolder holder = (MessageItemHolder) view.getTag();
			holder.titleView.setText(cursor.getString(cursor.getColumnIndex(Message.MessageColumns.TITLE)));
			holder.contentView.setText(cursor.getString(cursor.getColumnIndex(Message.MessageColumns.SUMMARY)));
			holder.timeView.setText(DateFormat.format("yyyy-MM-dd kk:mm",
					cursor.getLong(cursor.getColumnIndex(Message.MessageColumns.WHEN))));
			// Any non-zero READ value counts as read.
			boolean read = cursor.getInt(cursor.getColumnIndex(Message.MessageColumns.READ)) != 0;
			holder.iconView.setImageResource(read ? R.drawable.message_read : R.drawable.message_unread);
		}
	}

	/**
	 * Must be hosted by MessageCenter, or the cast in onCreateView fails.
	 */
	public static class MessageListFrament extends Fragment implements
			LoaderManager.LoaderCallbacks<Cursor> {

		ListView listView;

		private MessageAdapter adapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			MessageCenter activity = (MessageCenter) getActivity();
			listView = (ListView) inflater.inflate(R.layout.message_list, container, false);
			// MessageAdapter is a non-static inner class, so it needs an enclosing activity
			// instance.
			adapter = activity.new MessageAdapter(activity);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(activity);
			listView.setOnItemLongClickListener(activity);
			activity.listView = listView;
			return listView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// initLoader reuses an existing loader with id 0 rather than querying again; it runs
			// here because onCreateLoader calls getActivity.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Null projection and selection: all columns of every message, WHEN descending.
			return new MessageCursorLoader(this, getActivity(), DataProvider.URI_MESSAGE, null, null,
					null, Message.MessageColumns.WHEN + " desc");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// swapCursor does not close the old cursor; the loader owns the cursors it delivers.
			adapter.swapCursor(cursor);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's reference before the loader closes its cursor.
			adapter.swapCursor(null);
		}
	}
}

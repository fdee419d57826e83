/*
 * Pops up new messages one page per id in the "ids" extra, with a counter such as 2/5, and the
 * open button jumps to the full message and closes the window. Each MessageFragment queries its
 * own row by _id, fills title and summary and closes its cursor. MessagePagerAdapter supplies the
 * pages and exposes currentId, which onClick reads.
 */
package zm.mobile.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import zm.mobile.provider.DataProvider;
import zm.mobile.provider.Message;
import zm.mobile.zts_zm_zh_cn_2013112700371.R;

/**
 * 新消息弹出窗口，逐页显示ZMobileService给出的消息
 */
public class MessageWindow extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept as strings because they feed the selection argument; onClick parses the one it opens.
	 */
	ArrayList<String> messageIds;

	ViewPager viewPager;

	private MessagePagerAdapter adapter;

	private TextView pageView;

	/**
	 * Parameterised selection on _id; callers close the returned cursor.
	 */
	static Cursor queryMessage(Context context, String id) {
		return context.getContentResolver().query(DataProvider.URI_MESSAGE, null,
				Message.MessageColumns._ID + " = ?", new String[] { id }, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_window);
		messageIds = getIntent().getStringArrayListExtra("ids");
		pageView = (TextView) findViewById(R.id.page);
		viewPager = (ViewPager) findViewById(R.id.pager);
		adapter = new MessagePagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateCurrentPage(position);
			}
		});
		findViewById(R.id.open).setOnClickListener(this);
		// onPageSelected is not called for the first page, so the counter is set by hand: with
		// three ids it shows 1/3.
		updateCurrentPage(0);
	}

	void updateCurrentPage(int position) {
		// Positions are zero-based, hence the +1.
		pageView.setText((position + 1) + "/" + messageIds.size());
	}

	@Override
	public void onClick(View v) {
		String id = adapter.currentId;
		Cursor cursor = queryMessage(this, id);
		// If the row is gone nothing opens, but the window still finishes.
		if (cursor.moveToFirst()) {
			MessageCenter.openMessage(this, Integer.parseInt(id),
					cursor.getString(cursor.getColumnIndex(Message.MessageColumns.TYPE)));
		}
		cursor.close();
		finish();
	}

	public static class MessageFragment extends Fragment {

		String messageId;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Read from the fragment arguments, which are kept when the fragment is recreated.
			messageId = getArguments().getString("id");
			View view = inflater.inflate(R.layout.message_fragment, container, false);
			Cursor cursor = queryMessage(getActivity(), messageId);
			if (cursor.moveToFirst()) {
				((TextView) view.findViewById(R.id.title)).setText(
						cursor.getString(cursor.getColumnIndex(Message.MessageColumns.TITLE)));
				((TextView) view.findViewById(R.id.summary)).setText(
						cursor.getString(cursor.getColumnIndex(Message.MessageColumns.SUMMARY)));
			}
			cursor.close();
			return view;
		}
	}
}

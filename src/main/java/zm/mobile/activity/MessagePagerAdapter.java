/*
 * Supplies ViewPager pages for MessageWindow, one MessageFragment per entry in messageIds, each
 * receiving its id through the "id" argument. It records the pager's primary page in
 * currentPosition and currentId. After each data set change it has the window update for the
 * pager's current item.
 */
package zm.mobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import zm.mobile.util.Logger;

class MessagePagerAdapter extends FragmentPagerAdapter {

    public MessagePagerAdapter(MessageWindow messageWindow, FragmentManager fm) {
        super(fm);
        this.messageWindow = messageWindow;
    }

    @Override
    public int getCount() {
        return messageWindow.messageIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        MessageWindow.MessageFragment fragment = new MessageWindow.MessageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("id", messageWindow.messageIds.get(position));
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        messageWindow.updateCurrentPage(messageWindow.viewPager.getCurrentItem());
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        Logger.d("MessageWindow", "setPrimaryItem..............");
        if (object != null) {
            // The pager reports the page in view here, so these fields follow the page the user
            // currently sees.
            currentId = ((MessageWindow.MessageFragment) object).messageId;
            currentPosition = position;
        }
    }

    /**
     * Zero and null until the pager first reports a primary item.
     */
    int currentPosition;
    String currentId;

    final MessageWindow messageWindow;
}

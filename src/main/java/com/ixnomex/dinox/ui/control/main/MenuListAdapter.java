package com.ixnomex.dinox.ui.control.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.manager.cloudMessage.CloudMessageManager;
import com.ixnomex.dinox.manager.interfaces.ICloudMessageManager;
import com.ixnomex.dinox.ui.component.AlwaysMarqueeTextView;
import com.ixnomex.dinox.ui.component.NumberIndicatorsView;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MenuItemData> mMenuItems;
    private NumberIndicatorsView mShowUnreadMessageView;

    public MenuListAdapter(Context context, List<MenuItemData> items) {
        mContext = context;
        mMenuItems = items;
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public MenuItemData getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.menu_list_item, null);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.menu_item_icon);
        AlwaysMarqueeTextView txtTitle = (AlwaysMarqueeTextView) convertView.findViewById(R.id.menu_item_title);

        // Position 3 carries the unread badge. Every bind of that row registers another listener,
        // and the field points at the last bound view.
        if(3==position) {
            mShowUnreadMessageView = (NumberIndicatorsView) convertView.findViewById(R.id.menu_list_show_unread_message_view);
            mShowUnreadMessageView.setStyle(1);
            setShowMessageView();
            CloudMessageManager.getInstance().registerUnreadMessageCountChangedListener(new ICloudMessageManager.OnUnreadMessageCountChangedListener() {

                @Override
                public void onUnreadMessageCountChanged() {

                    // Posting to the view runs the update on the UI thread whatever thread sent
                    // the change.
                    mShowUnreadMessageView.post(new Runnable() {

                        @Override
                        public void run() {
                            setShowMessageView();
                        }
                    });
                }
            });
        }

        MenuItemData menuItemData = getItem(position);
        imgIcon.setImageResource(menuItemData.getIcon());
        txtTitle.setText(menuItemData.getTitle());

        if (menuItemData.isSelected()) {
            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_background_pressed));
            txtTitle.setTextColor(mContext.getResources().getColor(R.color.list_item_title_pressed));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
            txtTitle.setTextColor(mContext.getResources().getColor(R.color.list_item_title));
        }

        convertView.invalidate();

        return convertView;
    }

    // set show message view
    private void setShowMessageView() {

        int count = CloudMessageManager.getInstance().getUnreadMessageCount();

        if (count == 0) {
            mShowUnreadMessageView.setVisibility(View.GONE);
        } else {
            mShowUnreadMessageView.setNum(count);
            mShowUnreadMessageView.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Serves an expandable list in which each group view shows a group's date and each child row hosts
 * a four-column GridView fed by a nested ThumbnailAdapter over the group's thumbnail list.
 * Thumbnails load through the shared ImageLoader at a quarter of the screen width, which is also
 * each cell's height. The grid's height is computed from its row count because it sits inside a
 * list row. Grid taps go to the listener; edit mode and selection are read from the fragment on
 * every bind.
 */
package com.ixnomex.dinox.ui.control.images;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.entity.Image;
import com.ixnomex.dinox.entity.ImagesGroup;

import java.io.File;
import java.util.List;

/**
 * The pictures list: one date header per ImagesGroup, and under it one child, a grid of the
 * group's thumbnails. A video thumbnail carries the video mark; in edit mode a selected thumbnail
 * carries the selection mark.
 */
public class ImagesExpandableListAdapter extends BaseExpandableListAdapter {

    public interface OnImageItemClickedListener {
        /**
         * childPosition is the cell's position in the grid, and selectedBk is that cell's
         * selection mark, so the caller can toggle it without rebinding.
         */
        void onImageItemClicked(int groupPosition, int childPosition, ImageView selectedBk);
    }

    /**
     * Also divides the screen width to give the cell size.
     */
    private static final int COLUMNS = 4;

    private final PictureVideoFragment mFragment;
    private final List<ImagesGroup> mGroupList;
    private final LayoutInflater mInflater;
    /**
     * Screen width divided by COLUMNS, for example 1080 / 4 = 270 px; used both as the cell height
     * and as the decode size.
     */
    private final int mThumbnailSize;
    /**
     * When null, grid taps are ignored.
     */
    private OnImageItemClickedListener mListener;

    public ImagesExpandableListAdapter(PictureVideoFragment fragment, List<ImagesGroup> groupList) {
        mFragment = fragment;
        mGroupList = groupList;
        mInflater = LayoutInflater.from(fragment.getActivity());
        mThumbnailSize = fragment.getResources().getDisplayMetrics().widthPixels / COLUMNS;
    }

    public void setOnImageItemClickedListener(OnImageItemClickedListener listener) {
        mListener = listener;
    }

    @Override
    public int getGroupCount() {
        return mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count comes from the group's child list.
        return mGroupList.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected as list items; taps are handled by the grid inside them.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.images_listview_date_info_layout, parent, false);
        }
        TextView dateText = (TextView) convertView.findViewById(R.id.images_date_textview);
        dateText.setText(mGroupList.get(groupPosition).getDateInfo());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.images_listview_thumbnail_layout, parent, false);
        }
        // The grid shows the group's whole thumbnail list, whatever childPosition is.
        final List<Image> images = mGroupList.get(groupPosition).getThumbnailList();
        GridView gridView = (GridView) convertView.findViewById(R.id.images_listview_image_gridview);
        gridView.setNumColumns(COLUMNS);
        // A new adapter on each bind, so a reused row shows this group's thumbnails.
        gridView.setAdapter(new ThumbnailAdapter(images));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    ImageView selectedBk = (ImageView) view.findViewById(R.id.images_thumbnail_item_selected_bg_imageview);
                    mListener.onImageItemClicked(groupPosition, position, selectedBk);
                }
            }
        });
        // A grid inside a list row does not grow by itself, so it is given the height of its rows
        // and of the spacing between them.
        int rows = (images.size() + COLUMNS - 1) / COLUMNS;
        ViewGroup.LayoutParams lp = gridView.getLayoutParams();
        // Spacing is counted only between rows; an empty list gives 0 rows and height 0.
        lp.height = rows * mThumbnailSize + Math.max(0, rows - 1) * gridView.getVerticalSpacing();
        gridView.setLayoutParams(lp);
        return convertView;
    }

    private class ThumbnailAdapter extends BaseAdapter {
        private final List<Image> mImages;

        ThumbnailAdapter(List<Image> images) {
            mImages = images;
        }

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.images_listview_thumbnail_item_layout, parent, false);
                // Fixes each cell at mThumbnailSize tall, matching the grid-height calculation in
                // getChildView.
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mThumbnailSize));
            }
            Image image = mImages.get(position);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.images_thumbnail_item_imageview);
            ImageView selectedBk = (ImageView) convertView.findViewById(R.id.images_thumbnail_item_selected_bg_imageview);
            ImageView videoBk = (ImageView) convertView.findViewById(R.id.images_thumbnail_item_video_bg_imageview);

            // The loader clears the view first, so a null path leaves the cell blank.
            ImageLoader.getInstance().loadImage(thumbnail, thumbnailPathOf(image), mThumbnailSize);
            videoBk.setVisibility(image.getType() == Image.ImageType.VIDEO ? View.VISIBLE : View.GONE);
            // The mark shows only in edit mode; leaving edit mode hides marks without clearing the
            // images' selection.
            selectedBk.setVisibility(mFragment.isEditStatus() && image.isSelected() ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    /** The thumbnail file, or for a picture without one the picture itself. */
    static String thumbnailPathOf(Image image) {
        // A thumbnail path counts only if the file exists; otherwise a picture falls back to its
        // full image, which the loader decodes down to the cell size, and a video gets null.
        String path = image.getThumbnailPath();
        if (path != null && new File(path).exists()) {
            return path;
        }
        return image.getType() == Image.ImageType.PICTURE ? image.getImagePath() : null;
    }
}

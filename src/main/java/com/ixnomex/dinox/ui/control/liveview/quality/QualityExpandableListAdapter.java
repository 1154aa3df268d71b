/*
 * Feeds a list of QualityGroupInfo groups to an ExpandableListView. Each group row shows the group
 * name, its current value, a fold icon and a divider. Each child row shows one option's name and a
 * radio image selected from that child's own flag. Rows are recycled through convertView and
 * rebound on every call. The adapter keeps the caller's list, not a copy, so edits to groups or
 * children appear once the list redraws.
 */
package com.ixnomex.dinox.ui.control.liveview.quality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnomex.dinox.R;

import java.util.List;

/**
 * 
 * 清晰度控件自定义ExpandableListView适配器
 * 
 */
public class QualityExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Positions index straight into this list and each group's child list, so an out-of-range
	 * position throws instead of returning null.
	 */
	private List<QualityGroupInfo> mGroupList;

	public QualityExpandableListAdapter(Context context,
			List<QualityGroupInfo> data) {
		mContext = context;
		mGroupList = data;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupList.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions; hasStableIds returns false, so the list does not rely on them to
		// track items across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the root layout's XML layout params are not
			// applied; the list supplies its own.
			convertView = mLayoutInflater.inflate(
					R.layout.quality_list_childitem_layout, null);
		}

		bindChildView(convertView, groupPosition, childPosition, isLastChild);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupList.get(groupPosition).getChild().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.quality_list_groupitem_layout, null);
		}

		bindGroupView(convertView, groupPosition, isExpanded);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 设置ListView子项的显示属性
	 * 
	 * @param view
	 * @param groupPosition
	 * @param childPosition
	 * @param isLastChild
	 */
	private void bindChildView(View view, int groupPosition,
			int childPosition, boolean isLastChild) {
		QualityGroupInfo group = mGroupList.get(groupPosition);
		QualityChildInfo child = group.getChild().get(childPosition);

		TextView leftText = (TextView) view
				.findViewById(R.id.quality_custom_list_left_textview);
		leftText.setText(child.getValueName());

		ImageView radioImageView = (ImageView) view
				.findViewById(R.id.quality_custom_list_radio_imgaview);
		// The radio reflects each child's isSelected; the group's selectedIndex is not consulted
		// here.
		radioImageView.setSelected(child.isSelected());
	}

	/**
	 * 设置ListView分组的显示属性
	 * 
	 * @param view
	 * @param groupPosition
	 */
	private void bindGroupView(View view, int groupPosition, boolean isExpanded) {
		QualityGroupInfo group = mGroupList.get(groupPosition);

		ImageView fold = (ImageView) view
				.findViewById(R.id.custom_quality_unfold_imageview);
		TextView line = (TextView) view
				.findViewById(R.id.custom_quality_list_group_divider);

		// 展开或折叠状态
		if (isExpanded) {
			fold.setBackgroundResource(R.drawable.list_put_open);
			line.setVisibility(View.GONE);

		} else {
			fold.setBackgroundResource(R.drawable.list_put_away);
			line.setVisibility(View.VISIBLE);
		}

		// The last group never shows a divider, even when collapsed; with four groups that is
		// position 3.
		if (groupPosition == (mGroupList.size() - 1)) {
			line.setVisibility(View.GONE);
		}

		TextView leftText = (TextView) view
				.findViewById(R.id.quality_custom_list_left_textview);
		// A trailing space separates the name from the value text beside it.
		leftText.setText(group.getGroupName() + " ");

		TextView rightText = (TextView) view
				.findViewById(R.id.quality_custom_list_right_textview);
		rightText.setText(group.getValueName());
	}

}

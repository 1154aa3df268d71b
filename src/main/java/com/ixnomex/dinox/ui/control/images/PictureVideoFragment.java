/*
 * Shows the device's local pictures and videos as date groups in an expandable list, with an edit
 * mode for selecting, sharing and deleting them. onStart runs LoadThumbnailTask: the images
 * manager loads local images on a background thread, then the selection restore and the group
 * rebuild are posted to the UI thread, and onPostExecute refreshes the adapter, expands every
 * group and shows or hides the empty-state text. Selection is held twice, as each Image's selected
 * flag and as mSelectedImages, and the tap handler, clear and restore keep the two in step.
 * mIsEditStatus decides whether a tap opens the full-screen viewer or toggles a selection.
 */
package com.ixnomex.dinox.ui.control.images;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.entity.Image;
import com.ixnomex.dinox.entity.ImagesGroup;
import com.ixnomex.dinox.manager.images.ImagesManager;
import com.ixnomex.dinox.ui.control.main.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PictureVideoFragment extends BaseFragment {

	private final String TAG = "PictureVideoFragment";

	private View mRootView;
	private FrameLayout mMenuButton;
	private TextView mTitleTextView;
	private ImageView mEditOrCancelButton;

	/**
	 * True while in edit mode; the Edit/Cancel button flips it, and it decides what an image tap
	 * does.
	 */
	private boolean mIsEditStatus;
	/**
	 * Shared by reference with the adapter, so it is only cleared and refilled in place on the UI
	 * thread, followed by notifyDataSetChanged.
	 */
	private final ArrayList<ImagesGroup> mImagesThumbnailGroupList = new ArrayList<ImagesGroup>();
	private ExpandableListView mExpandableListView;
	private ImagesExpandableListAdapter mExpandableListAdapter;

	private ImagesManager mImagesManager;
	
	private TextView mNoImagesTexeView;
	// Toolbar layout on footer of listview
	private LinearLayout mToolbarLayout;
	private View mFooterView;
	private Button mShareButton;
	private Button mDeleteButton;
	/**
	 * Mirrors the Image objects whose selected flag is set; restoreImagesSelectStatus swaps it for
	 * a new list of the reloaded instances.
	 */
	private List<Image> mSelectedImages = new LinkedList<Image>();
	private AlertDialog mDeleteDialog;

	/**
	 * Constructor
	 */
	public PictureVideoFragment() {
		super();
	}

	/**
	 * Create a new instance of PictureVideoFragment.
	 */
	public static PictureVideoFragment newInstance() {
		return new PictureVideoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.setFragmentIndex(PICTURE_FRAGMENT);

		mImagesManager = ImagesManager.getInstance();

		// Each newly created view starts outside edit mode, whatever state the fragment had
		// before.
		mIsEditStatus = false;
		// Inflate the layout for this fragment
		mRootView = inflater.inflate(R.layout.picture_video_fragment,
				container, false);

		// findViews must run first because initFragment and setListeners use its views, and
		// initFragment must create the adapter before setListeners attaches the image click
		// listener to it.
		findViews(mRootView);
		initFragment();
		setListeners();

		return mRootView;
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();
		// The images are reloaded on every start; the three null arguments are ignored by the
		// task.
		new LoadThumbnailTask().execute(null, null, null);
	}

	@Override
	public void onResume() {
		Log.e(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");

		// Unsets the selected flags on the listed images so the selection does not outlive this
		// view.
		ClearImagesSelectStatus();
		ImageLoader.getInstance().release();
		super.onDestroyView();
	}

	private void findViews(View rootView) {
		// The menu button belongs to the host activity's layout, not this fragment's; edit mode
		// hides it.
		mMenuButton = getMainActivity().getLeftMenuLayout();

		mTitleTextView = (TextView) mRootView
				.findViewById(R.id.images_title_textview);
		mEditOrCancelButton = (ImageView) mRootView
				.findViewById(R.id.image_right_button);
		mExpandableListView = (ExpandableListView) mRootView
				.findViewById(R.id.images_listview);

		// Add a footer for the toolbar
		mFooterView = LayoutInflater.from(getActivity()).inflate(
				R.layout.images_list_footer_view, null);
		// The footer gives the toolbar room at the end of the list so the last thumbnails are not
		// covered.
		mExpandableListView.addFooterView(mFooterView);

		mToolbarLayout = (LinearLayout) mRootView
				.findViewById(R.id.images_toolbar_layout);
		mShareButton = (Button) mRootView
				.findViewById(R.id.images_manager_share_btn);
		mDeleteButton = (Button) mRootView
				.findViewById(R.id.images_manager_delete_btn);

		// Dialog
		mDeleteDialog = BuildDeleteImageDialog.buildDeleteImageDialog(getActivity(), 
				new OnDeleteImageListener() {
					
			@Override
			public void onDeleteImage() {
				onDeleteComfirmButtonClicked();
			}
		});
		
		mNoImagesTexeView = (TextView) mRootView
				.findViewById(R.id.images_no_images_textview);
	}

	private void initFragment() {
		mExpandableListAdapter = new ImagesExpandableListAdapter(this
				,mImagesThumbnailGroupList);
		mExpandableListView.setAdapter(mExpandableListAdapter);
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming the click stops groups from collapsing, so the groups expanded after
				// loading stay open.
				return true; // Always disable group expand or close
			}
		});

		mEditOrCancelButton.setVisibility(View.VISIBLE);
		mEditOrCancelButton.setBackgroundResource(R.drawable.images_edit_btn_selector);
		mEditOrCancelButton.setEnabled(true);

		mToolbarLayout.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
		// Negative top padding equal to the toolbar height pulls the hidden footer out of the
		// list; entering edit mode resets it to 0.
		mFooterView.setPadding(0, -
				(int)getResources().getDimension(R.dimen.images_toolbar_height), 0, 0);
		enableToolbarBtns(false);
	}
	
	private void enableToolbarBtns(boolean enable) {
		mShareButton.setEnabled(enable);
		mDeleteButton.setEnabled(enable);
	}

	private void setListeners() {

		mEditOrCancelButton.setOnClickListener((new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnEditCancelButtonClicked();
			}
		}));

		mShareButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				onShareButtonClicked();				
			}
			
		});
		
		mDeleteButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View view) {
				onDeleteButtonClicked();				
			}
			
		});
		
		mExpandableListAdapter
				.setOnImageItemClickedListener(new ImagesExpandableListAdapter.OnImageItemClickedListener() {

					@Override
					public void onImageItemClicked(int groupPosition,
							int childPosition, ImageView selectedBk) {
						onImageItemClickedListener(groupPosition, childPosition,selectedBk);
					}
				});
	}

	/**
	 * In edit mode the selection count is appended, e.g. 3 selected gives the title followed by
	 * "(3)"; otherwise only the title is shown.
	 */
	public void setTitleText(boolean isEditStatus, int count) {

		String title = getResources().getString(R.string.kImageManage);
		if( isEditStatus )
			mTitleTextView.setText(title+"("+count+")");
		else
			mTitleTextView.setText(title);
	}

	@Override
	public void doExit() {
	}

	/**
	 * Entering edit mode starts the count at 0, swaps in the cancel icon, hides the menu and shows
	 * the toolbar and footer. Leaving it clears the selection and redraws so the check marks
	 * disappear, then hides everything again.
	 */
	private void OnEditCancelButtonClicked() {
		if (!mIsEditStatus) {
			// 进入图片编辑管理界面
			mIsEditStatus = true;
			setTitleText( true, 0);
			mEditOrCancelButton.setBackgroundResource(R.drawable.images_cancel_btn_selector);
			mMenuButton.setVisibility(View.INVISIBLE);
			
			mToolbarLayout.setVisibility(View.VISIBLE);
			mFooterView.setVisibility(View.VISIBLE);
			mFooterView.setPadding(0, 0, 0, 0);
		} else {
			// 退出图片编辑管理界面
			ClearImagesSelectStatus();
			mExpandableListAdapter.notifyDataSetChanged();
			
			mMenuButton.setVisibility(View.VISIBLE);
			setTitleText(false, 0);
			mEditOrCancelButton.setBackgroundResource(R.drawable.images_edit_btn_selector);
			
			mToolbarLayout.setVisibility(View.GONE);
			mFooterView.setVisibility(View.GONE);
			// Here the footer's measured height is used, rather than the toolbar dimension used in
			// initFragment.
			mFooterView.setPadding(0, -mFooterView.getHeight(), 0, 0);
			
			enableToolbarBtns(false);
			mIsEditStatus = false;
		}
	}

	private void onShareButtonClicked() {
		
		ArrayList<Uri> listImages = new ArrayList<Uri>();
		boolean hasVideo = false;
		if( mImagesThumbnailGroupList != null && mImagesThumbnailGroupList.size() > 0) { 
			for( ImagesGroup imagesGroups : mImagesThumbnailGroupList ) {
				if( imagesGroups != null && imagesGroups.getThumbnailList().size() > 0) {
					for( Image image : imagesGroups.getThumbnailList() ) {
						if( image != null && image.isSelected() && !TextUtils.isEmpty(image.getImagePath()) ) {
							Uri uri = Uri.parse("file://"+image.getImagePath());
							listImages.add(uri);
							
							if( image.getType() == Image.ImageType.VIDEO) {
								hasVideo = true;
							}
						}
					}
				}
			}
		}
		
		if( !listImages.isEmpty() ) {
			// This action string has the same value as Intent.ACTION_SEND_MULTIPLE.
			Intent shareIntent = new Intent("android.intent.action.SEND_MULTIPLE");
			
			if( hasVideo == false ) {
				shareIntent.setType("image/*");			
			} else {
				shareIntent.setType("application/octet-stream");
			}
			
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listImages);
			
			startActivity(shareIntent);
		} 
		
	}
	
	private void onDeleteButtonClicked() {
		mDeleteDialog.show();
	}

	/**
	 * This runs from the delete dialog's confirm button. The manager deletes the images flagged as
	 * selected. The local selection is then cleared, the groups are rebuilt, the title count is
	 * reset to 0 and Share and Delete are disabled.
	 */
	private void onDeleteComfirmButtonClicked() {
		mImagesManager.deleteSelectedImages();
		mSelectedImages.clear();
		updateImageGroupList();
		mExpandableListAdapter.notifyDataSetChanged();
		setTitleText(true, 0);
		enableToolbarBtns(false);
		
		// If the delete left no groups, this call takes the exit branch because edit mode is still
		// on, and the empty-state text is shown.
		if( mImagesThumbnailGroupList.isEmpty() ) {
			OnEditCancelButtonClicked();
			mNoImagesTexeView.setVisibility(View.VISIBLE);
		}
	}
	
	private void onImageItemClickedListener(int groupPosition,
			int childPosition, ImageView selectedView) {
		ImagesGroup group = mImagesThumbnailGroupList.get(groupPosition);
		if (!this.isEditStatus()) {

			// Index of the image across all groups
			int totalIndex = 0;
			// Turns the group and child position into one index across all groups. For example,
			// with groups of 4 and 6 images, a tap on group 2, child 1 gives 4 + 6 + 1 = 11, which
			// is passed to the viewer as "current_image_index".
			for (int i = 0; i < groupPosition; i++) {
				totalIndex += mImagesThumbnailGroupList.get(i).getGroupSize();
			}
			totalIndex += childPosition;

			Bundle bundle = new Bundle();
			bundle.putInt("current_image_index", totalIndex);
			Intent intent = new Intent(getActivity(), ImagesViewActivity.class);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		} else {
			// Toggles the tapped image: its flag, its entry in mSelectedImages and the visibility
			// of its check overlay change together.
			Image selectImage = group.getThumbnailList().get(childPosition);
			if (!selectImage.isSelected()) {
				selectImage.setSelected(true);
				mSelectedImages.add(selectImage);
				selectedView.setVisibility(View.VISIBLE);
			} else {
				selectImage.setSelected(false);
				mSelectedImages.remove(selectImage);
				selectedView.setVisibility(View.GONE);
			}
			// Share and Delete are enabled only while at least one image is selected.
			enableToolbarBtns((mSelectedImages.size() > 0) ? true : false);
			setTitleText(true, mSelectedImages.size());
		}
	}

	public boolean isEditStatus() {
		return mIsEditStatus;
	}
	
	private void ClearImagesSelectStatus() {
		if (!mSelectedImages.isEmpty()) {
			Iterator<Image> iter = mSelectedImages.iterator();
			while (iter.hasNext()) {
				Image image = iter.next();
				image.setSelected(false);
			}
			mSelectedImages.clear();
		}
	}

	/**
	 * After a reload the manager may return new Image objects, so each old selection is looked up
	 * by date and name, the match is flagged and kept, and images no longer found drop out. For
	 * example, with three selected and one removed, two remain selected.
	 */
	private void restoreImagesSelectStatus() {
		if (!mSelectedImages.isEmpty()) {
			List<Image> newSelectedImageList = new LinkedList<Image>();
			Iterator<Image> iter = mSelectedImages.iterator();
			while (iter.hasNext()) {
				Image oldImage = iter.next();
				Image image = mImagesManager.getImage(oldImage.getDate(),
						oldImage.getName());
				if (image != null) {
					image.setSelected(true);
					newSelectedImageList.add(image);
				}
			}
			mSelectedImages = newSelectedImageList;
		}
	}

	/**
	 * Runs on the AsyncTask thread; only loadLocalImages runs here, and the rest is posted to the
	 * UI thread. Both runnables are queued before this returns, so they run ahead of
	 * onPostExecute.
	 */
	private boolean loadThumbnailsInBackground() {
		mImagesManager.loadLocalImages();
		// The selection list is also changed by taps, so it is restored on the UI thread.
		getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				restoreImagesSelectStatus();
			}
		});
		updateImageGroupList();
		return true;
	}

	private void updateImageGroupList() {

		// Runs on the UI thread because the adapter reads this list there. Groups follow the
		// manager's date order, and dates with a null or empty image list get no group.
		getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mImagesThumbnailGroupList.clear();
				List<String> dateList = mImagesManager.getDateList();
				if (dateList != null && !dateList.isEmpty()) {
					Iterator<String> iter = dateList.iterator();
					while (iter.hasNext()) {
						String date = iter.next();
						List<Image> thumbnailList = mImagesManager
								.getImageListForDate(date);
						if (thumbnailList != null && !thumbnailList.isEmpty()) {
							ImagesGroup group = new ImagesGroup(date,
									thumbnailList);
							mImagesThumbnailGroupList.add(group);
						}
					}
				}
			}
		});
	}
	 
	private class LoadThumbnailTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			return loadThumbnailsInBackground();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is the Boolean returned by loadThumbnailsInBackground.
			boolean isSuccess = ((Boolean) result).booleanValue();
			if (isSuccess) {
				if( mImagesThumbnailGroupList.isEmpty() )
					mNoImagesTexeView.setVisibility(View.VISIBLE);
				else
					mNoImagesTexeView.setVisibility(View.INVISIBLE);
				mExpandableListAdapter.notifyDataSetChanged(); // update the
																// items.
				for( int i=0; i<mExpandableListAdapter.getGroupCount(); ++i )
					mExpandableListView.expandGroup(i);
				
			} else {
				mNoImagesTexeView.setVisibility(View.VISIBLE);
			}
		}
	}
}

/*
 * Shows every picture and recording that ImagesManager holds, one per page, and can share, delete
 * or play the shown one. onCreate joins the date groups, in the order getDateList returns them,
 * into one flat list. That list backs the pager, so a list index is a page position. Playing a
 * recording lays a full-size SurfaceView over the pager, and FilePlayBusiness starts only once
 * that surface exists. stopVideo takes the surface down and clears mPlaySurface, which
 * onBackPressed reads as the sign that a recording is playing. Page changes, onPause and delete
 * all stop play first.
 */
package com.ixnomex.dinox.ui.control.images;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnomex.dinox.R;
import com.ixnomex.dinox.business.images.FilePlayBusiness;
import com.ixnomex.dinox.entity.Image;
import com.ixnomex.dinox.manager.images.ImagesManager;
import com.ixnomex.dinox.ui.component.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the local pictures and recordings one at a time, starting at the extra
 * "current_image_index" (the index across all date groups, in the order of the pictures list).
 * A swipe goes to the next or previous one. A recording shows its thumbnail and a play button,
 * which plays it through FilePlayBusiness on a surface over the page; a tap on the surface, back,
 * or the end of the file stops it. Back, share and delete act on the one shown.
 */
public class ImagesViewActivity extends Activity {

    /**
     * Intent extra holding the page to open on, as an index into the flattened list.
     */
    private static final String CURRENT_IMAGE_INDEX = "current_image_index";

    /**
     * Filled once in onCreate and shrunk only by deleteCurrentImage; list positions and pager
     * positions stay in step.
     */
    private final List<Image> mImages = new ArrayList<Image>();
    private ViewPager mViewPager;
    private ImagesPagerAdapter mPagerAdapter;
    private TextView mTitleText;
    private ViewGroup mViewPagerLayout;
    private AlertDialog mDeleteDialog;

    /**
     * One player for every play on this screen; each playVideo stops it before starting a new
     * file.
     */
    private final FilePlayBusiness mFilePlayBusiness = new FilePlayBusiness();
    /**
     * Non-null only while a play surface is attached to mViewPagerLayout.
     */
    private SurfaceView mPlaySurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_view_activity);

        // A null date list, or a null list for one date, is skipped, so the pager may end up with
        // no pages.
        ImagesManager manager = ImagesManager.getInstance();
        List<String> dates = manager.getDateList();
        if (dates != null) {
            for (String date : dates) {
                List<Image> list = manager.getImageListForDate(date);
                if (list != null) {
                    mImages.addAll(list);
                }
            }
        }

        mTitleText = (TextView) findViewById(R.id.image_view_title);
        mViewPagerLayout = (ViewGroup) findViewById(R.id.images_viewpager_layout);
        mViewPager = (ViewPager) findViewById(R.id.images_viewpager);
        mPagerAdapter = new ImagesPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Leaving a page ends any recording playing over it, so its surface does not cover
                // the newly shown page.
                stopVideo();
                updateTitle();
            }
        });

        findViewById(R.id.image_view_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.image_view_share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareCurrentImage();
            }
        });
        // Built once; on confirm, deleteCurrentImage reads the page shown at that moment, not when
        // the dialog opened.
        mDeleteDialog = BuildDeleteImageDialog.buildDeleteImageDialog(this, new OnDeleteImageListener() {
            @Override
            public void onDeleteImage() {
                deleteCurrentImage();
            }
        });
        findViewById(R.id.image_view_delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no valid page there is nothing to delete, so the dialog stays closed.
                if (getCurrentImage() != null) {
                    mDeleteDialog.show();
                }
            }
        });

        // The listeners are already set; only the move to a starting page is skipped when there is
        // nothing to show.
        if (mImages.isEmpty()) {
            finish();
            return;
        }
        int index = getIntent().getIntExtra(CURRENT_IMAGE_INDEX, 0);
        // The extra is clamped into the list, e.g. 7 with 5 entries opens page 4 and -3 opens page
        // 0; false jumps there without scrolling.
        mViewPager.setCurrentItem(Math.max(0, Math.min(index, mImages.size() - 1)), false);
        // The title of the starting page is set here directly rather than left to the page-change
        // listener.
        updateTitle();
    }

    @Override
    protected void onPause() {
        stopVideo();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // The first back ends play and stays on this screen; only a back with nothing playing
        // leaves.
        if (mPlaySurface != null) {
            stopVideo();
        } else {
            super.onBackPressed();
        }
    }

    private Image getCurrentImage() {
        int index = mViewPager.getCurrentItem();
        // Gives null for a position outside the list, e.g. while the list is empty.
        return (index >= 0 && index < mImages.size()) ? mImages.get(index) : null;
    }

    private void updateTitle() {
        Image image = getCurrentImage();
        mTitleText.setText(image == null ? "" : image.getName());
    }

    private void shareCurrentImage() {
        Image image = getCurrentImage();
        if (image == null) {
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // Recordings are sent with a generic binary type and everything else as some image type.
        shareIntent.setType(image.getType() == Image.ImageType.VIDEO ? "application/octet-stream" : "image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image.getImagePath()));
        startActivity(shareIntent);
    }

    /** Deletes the shown file and its thumbnail; the screen closes after the last one. */
    private void deleteCurrentImage() {
        Image image = getCurrentImage();
        if (image == null) {
            return;
        }
        // Play ends before the file is removed, whichever page it was on.
        stopVideo();
        // Deletion goes through the manager's selected-images path, so the entry is marked
        // selected first.
        image.setSelected(true);
        ImagesManager.getInstance().deleteSelectedImages();
        // The position is read before removal and reused to choose the next page.
        int index = mViewPager.getCurrentItem();
        mImages.remove(index);
        if (mImages.isEmpty()) {
            finish();
            return;
        }
        mPagerAdapter.notifyDataSetChanged();
        // Stays at the same position, which now holds the following entry; deleting page 4 of 5
        // moves to page 3.
        mViewPager.setCurrentItem(Math.min(index, mImages.size() - 1), false);
        updateTitle();
    }

    private void playVideo(final Image image) {
        // Any earlier play and its surface go first, so at most one surface is ever added.
        stopVideo();
        // A missing file gives an error toast and no surface.
        if (!new File(image.getImagePath()).exists()) {
            CustomToast.toastShow(this, R.string.kErrorPlaybackException, Toast.LENGTH_SHORT);
            return;
        }
        mPlaySurface = new SurfaceView(this);
        mPlaySurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
            }
        });
        // The surface is captured so later callbacks can tell whether this play is still the
        // current one.
        final SurfaceView surface = mPlaySurface;
        mPlaySurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // If stopVideo or another playVideo has replaced mPlaySurface before the surface
                // was created, nothing starts.
                if (surface != mPlaySurface) {
                    return;
                }
                // The end listener is set on the shared player for each play. Its call is moved to
                // the UI thread, and it is ignored if a newer surface or none is current.
                mFilePlayBusiness.SetFilePlayEndListener(new FilePlayBusiness.onFilePlayEndListener() {
                    @Override
                    public void onFilePlayEnd() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (surface == mPlaySurface) {
                                    stopVideo();
                                }
                            }
                        });
                    }
                });
                // If starting fails, the surface is removed again after the toast.
                if (!mFilePlayBusiness.startPlay(image.getImagePath(), holder)) {
                    CustomToast.toastShow(ImagesViewActivity.this, R.string.kErrorPlaybackException, Toast.LENGTH_SHORT);
                    stopVideo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // Playback waits for this: surfaceCreated runs only after the view is attached.
        mViewPagerLayout.addView(mPlaySurface, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void stopVideo() {
        // Called even when nothing plays, e.g. from every page change and onPause.
        mFilePlayBusiness.stop();
        if (mPlaySurface != null) {
            mViewPagerLayout.removeView(mPlaySurface);
            mPlaySurface = null;
        }
    }

    private class ImagesPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt on notifyDataSetChanged, so after a delete no page keeps
            // showing a removed entry.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; addView below attaches it, and destroyItem removes it.
            View page = LayoutInflater.from(ImagesViewActivity.this)
                    .inflate(R.layout.images_view_item_layout, container, false);
            final Image image = mImages.get(position);
            ImageView imageView = (ImageView) page.findViewById(R.id.images_view_imageview);
            View playButton = page.findViewById(R.id.images_view_play_btn);
            // The longer screen side is the size asked of the loader, e.g. 1920 on a 1080x1920
            // screen.
            int size = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            if (image.getType() == Image.ImageType.VIDEO) {
                // A recording shows its thumbnail, whose path comes from
                // ImagesExpandableListAdapter, together with a play button.
                ImageLoader.getInstance().loadImage(imageView,
                        ImagesExpandableListAdapter.thumbnailPathOf(image), size);
                playButton.setVisibility(View.VISIBLE);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVideo(image);
                    }
                });
            } else {
                ImageLoader.getInstance().loadImage(imageView, image.getImagePath(), size);
                playButton.setVisibility(View.GONE);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page view is the key object returned by instantiateItem.
            container.removeView((View) object);
        }
    }
}

/*
 * Drives the Pictures section of the running app under Robolectric. It writes captures and
 * recordings with the app's own CaptureBusiness and StreamSaver, so their files and thumbnails
 * match what the app produces. It then opens the section from the menu through AppRun and waits
 * for the list. The tests cover date grouping, playing a recording in the viewer, and selecting,
 * sharing and deleting in edit mode. The static helpers picture, recording and clearFolders are
 * also used by ImagesManagerTest. Files are dated with setLastModified after they are written, and
 * the folders are emptied before and after every test.
 */
package com.ixnomex.dinox.ui.control.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnomex.dinox.AppRun;
import com.ixnomex.dinox.R;
import com.ixnomex.dinox.base.LocalFileUtil;
import com.ixnomex.dinox.business.component.play.pc.JpegData;
import com.ixnomex.dinox.business.component.play.record.StreamSaver;
import com.ixnomex.dinox.business.createpicture.CaptureBusiness;
import com.ixnomex.dinox.ui.control.main.RootActivity;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {

    /**
     * One day in milliseconds; subtracting it puts an item into the group before today's.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    @After
    public void clean() {
        clearFolders();
    }

    /** Empties the capture, record and thumbnail folders. */
    public static void clearFolders() {
        // Only direct children are deleted; File.delete removes a directory only when it is empty,
        // as the folder.jpg directory in ImagesManagerTest is.
        for (File folder : new File[] {LocalFileUtil.getCaptureFolder(), LocalFileUtil.getRecordFolder(),
                LocalFileUtil.getThumbnailsFolder()}) {
            // listFiles gives null when the folder does not exist, which is treated as empty.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }
    }

    /** A picture as the player gives it. */
    private static JpegData jpeg() {
        // A real 64×48 JPEG, so thumbnail creation and image loading decode actual data.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3060a0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        JpegData jpeg = new JpegData();
        jpeg.jpegBuffer = out.toByteArray();
        // Size and dimensions are set to match the encoded buffer and the bitmap.
        jpeg.jpegSize = jpeg.jpegBuffer.length;
        jpeg.picWidth = 64;
        jpeg.picHeight = 48;
        return jpeg;
    }

    /** A capture as the app writes it: the JPEG and its thumbnail, dated time. */
    public static String picture(String name, long time) {
        String path = LocalFileUtil.getCaptureFileFullPath(name, true);
        assertTrue(CaptureBusiness.getInstance().createPicture(jpeg(), path));
        assertTrue(CaptureBusiness.getInstance().createThumbnailsPicture(jpeg(),
                LocalFileUtil.getThumbnailsFileFullPath(name, true)));
        // Must come after the writes, because writing sets the time to now; the manager groups and
        // sorts by this time.
        new File(path).setLastModified(time);
        return path;
    }

    /**
     * A recording as the record path writes it: its thumbnail, the stream header, then seconds of
     * stream data (at the player's rate).
     */
    public static String recording(String name, long time, int seconds) {
        // The thumbnail is written before the recording, in the same thumbnails folder as a
        // picture's.
        assertTrue(CaptureBusiness.getInstance().createThumbnailsPicture(jpeg(),
                LocalFileUtil.getThumbnailsFileFullPath(name, true)));
        String path = LocalFileUtil.getRecordFileFullPath(name, true);
        StreamSaver saver = new StreamSaver();
        // Starts the file with a 40-byte all-zero header.
        assertTrue(saver.StartSave(path, new byte[40], 40, null));
        byte[] data = new byte[1024];
        // Integer division drops a partial block, so the file holds whole 1024-byte blocks of
        // zeros, up to the given seconds of data at Player.BYTES_PER_SECOND.
        for (int i = 0; i < seconds * Player.BYTES_PER_SECOND / data.length; i++) {
            assertTrue(saver.InputData(data, data.length));
        }
        assertTrue(saver.StopSave());
        new File(path).setLastModified(time);
        return path;
    }

    private static PictureVideoFragment openPictures() {
        return openPictures(AppRun.start());
    }

    /** Menu, Pictures. */
    private static PictureVideoFragment openPictures(RootActivity root) {
        AppRun.chooseFromMenu(root, 3);
        return AppRun.shownSection(root, PictureVideoFragment.class);
    }

    /** The thumbnail grids shown in the list, top to bottom. */
    private static java.util.List<GridView> grids(ExpandableListView list) {
        java.util.List<GridView> grids = new java.util.ArrayList<GridView>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The list's children alternate between date headers without a grid and rows holding
            // one. Only rows currently laid out are counted, which is why callers wait on the
            // count.
            View grid = list.getChildAt(i).findViewById(R.id.images_listview_image_gridview);
            if (grid != null) {
                grids.add((GridView) grid);
            }
        }
        return grids;
    }

    /** The viewer's page of the recording (with the play button), or of the picture. */
    private static View page(ViewPager pager, boolean recording) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Only a recording's page shows the play button, so its visibility tells the two kinds
            // apart; if no laid-out page matches, an AssertionError is thrown.
            if ((page.findViewById(R.id.images_view_play_btn).getVisibility() == View.VISIBLE) == recording) {
                return page;
            }
        }
        throw new AssertionError("no page");
    }

    private static String dateText(ExpandableListView list, int child) {
        return ((TextView) list.getChildAt(child).findViewById(R.id.images_date_textview)).getText().toString();
    }

    private static int videoMark(GridView grid, int item) {
        return grid.getChildAt(item).findViewById(R.id.images_thumbnail_item_video_bg_imageview).getVisibility();
    }

    @Test
    public void browseGroupsCapturesAndRecordingsByDate() {
        RootActivity root = AppRun.start();
        View empty = openPictures(root).getView().findViewById(R.id.images_no_images_textview);
        // With all folders empty, the section shows its empty note.
        AppRun.waitFor("empty note", 20000, () -> empty.getVisibility() == View.VISIBLE);

        // Five pictures one second apart today and one recording a day earlier should make exactly
        // two groups.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            picture("SimNVR_1_" + i, now - i * 1000);
        }
        recording("SimNVR_1_c", now - DAY, 1);
        ((ListView) root.findViewById(R.id.menu_control_list)).performItemClick(null, 0, 0);
        View view = openPictures(root).getView();
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.images_listview);
        AppRun.waitFor("groups", 20000, () -> grids(list).size() == 2);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.images_no_images_textview).getVisibility());
        // Headers and grids alternate, so the date texts are children 0 and 2; %tF formats the
        // date as yyyy-MM-dd.
        assertEquals(String.format("%tF", now), dateText(list, 0));
        assertEquals(String.format("%tF", now - DAY), dateText(list, 2));
        GridView today = grids(list).get(0);
        GridView yesterday = grids(list).get(1);
        assertEquals(5, today.getChildCount());
        // The fifth thumbnail's bottom must fit within the grid's height.
        assertTrue(today.getChildAt(4).getBottom() <= today.getHeight());
        assertEquals(1, yesterday.getChildCount());
        // The video mark is hidden on a picture and shown on a recording.
        assertEquals(View.GONE, videoMark(today, 0));
        assertEquals(View.VISIBLE, videoMark(yesterday, 0));
        ImageView thumbnail = (ImageView) today.getChildAt(0).findViewById(R.id.images_thumbnail_item_imageview);
        // Thumbnails load asynchronously, so the test waits for the drawable.
        AppRun.waitFor("thumbnail", 20000, () -> thumbnail.getDrawable() != null);
    }

    @Test
    public void openARecordingPlayItToItsEndAndSwipeToAPicture() {
        long now = System.currentTimeMillis();
        picture("SimNVR_1_a", now);
        recording("SimNVR_1_c", now - DAY, 1);
        PictureVideoFragment fragment = openPictures();
        ExpandableListView list = (ExpandableListView) fragment.getView().findViewById(R.id.images_listview);
        AppRun.waitFor("groups", 20000, () -> grids(list).size() == 2);
        GridView yesterday = grids(list).get(1);
        // A click outside edit mode opens the viewer on that item.
        yesterday.performItemClick(yesterday.getChildAt(0), 0, 0);

        ImagesViewActivity viewer = AppRun.follow(fragment.getActivity(), ImagesViewActivity.class);
        TextView title = (TextView) viewer.findViewById(R.id.image_view_title);
        assertEquals("SimNVR_1_c.mp4", title.getText().toString());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.images_viewpager);
        ViewGroup layout = (ViewGroup) viewer.findViewById(R.id.images_viewpager_layout);
        // Play adds a SurfaceView as the layout's second child.
        page(pager, true).findViewById(R.id.images_view_play_btn).performClick();
        // Android creates the surface of the view the activity added
        SurfaceView surface = (SurfaceView) layout.getChildAt(1);
        // Robolectric's fake holder fires no callbacks by itself, so each registered callback is
        // invoked to start playback.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        long start = System.currentTimeMillis();
        // The surface is removed when playback ends, leaving one child.
        AppRun.waitFor("end of the recording", 20000, () -> layout.getChildCount() == 1);
        // Playback of the one-second recording must take at least 800 ms, so it cannot end early,
        // and no toast must have been shown.
        assertTrue(System.currentTimeMillis() - start >= 800);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Item 0 is the newer picture, since newer items come first.
        pager.setCurrentItem(0);
        AppRun.waitFor("picture", 20000, () -> ((ImageView) page(pager, false)
                .findViewById(R.id.images_view_imageview)).getDrawable() != null);
        assertEquals("SimNVR_1_a.jpg", title.getText().toString());
    }

    @Test
    public void selectShareAndDeleteInEditMode() {
        long now = System.currentTimeMillis();
        String kept = picture("SimNVR_1_a", now);
        String gone = picture("SimNVR_1_b", now - DAY);
        String video = recording("SimNVR_2_c", now - DAY, 1);
        PictureVideoFragment fragment = openPictures();
        View view = fragment.getView();
        ExpandableListView list = (ExpandableListView) view.findViewById(R.id.images_listview);
        AppRun.waitFor("groups", 20000, () -> grids(list).size() == 2);
        TextView title = (TextView) view.findViewById(R.id.images_title_textview);
        Button share = (Button) view.findViewById(R.id.images_manager_share_btn);
        Button delete = (Button) view.findViewById(R.id.images_manager_delete_btn);

        // Enters edit mode; the toolbar appears with share and delete disabled until something is
        // selected.
        view.findViewById(R.id.image_right_button).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.images_toolbar_layout).getVisibility());
        assertFalse(share.isEnabled() || delete.isEnabled());
        GridView today = grids(list).get(0);
        // A click toggles selection, and the title ends with the count: once gives (1), again
        // gives (0).
        today.performItemClick(today.getChildAt(0), 0, 0);
        assertTrue(title.getText().toString().endsWith("(1)"));
        today.performItemClick(today.getChildAt(0), 0, 0);
        assertTrue(title.getText().toString().endsWith("(0)"));
        assertFalse(share.isEnabled() || delete.isEnabled());
        // In edit mode a click selects rather than opening the viewer.
        assertNull(shadowOf(fragment.getActivity()).peekNextStartedActivity());

        GridView yesterday = grids(list).get(1);
        yesterday.performItemClick(yesterday.getChildAt(0), 0, 0);
        // Both of yesterday's items, a picture and a recording, are selected.
        yesterday.performItemClick(yesterday.getChildAt(1), 1, 1);
        assertTrue(title.getText().toString().endsWith("(2)"));
        assertEquals(View.VISIBLE, yesterday.getChildAt(0)
                .findViewById(R.id.images_thumbnail_item_selected_bg_imageview).getVisibility());
        share.performClick();
        Intent sent = shadowOf(fragment.getActivity()).getNextStartedActivity();
        // Both files are shared in one SEND_MULTIPLE intent with a generic type.
        assertEquals("android.intent.action.SEND_MULTIPLE", sent.getAction());
        assertEquals("application/octet-stream", sent.getType());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        delete.performClick();
        // Delete asks first; confirming it removes the files.
        AppRun.confirm();
        // Yesterday's group disappears with both its items.
        AppRun.waitFor("list rebuilt", 20000, () -> grids(list).size() == 1);
        // Only the selected files and their thumbnails are removed; today's picture stays.
        assertTrue(new File(kept).exists());
        assertFalse(new File(gone).exists() || new File(video).exists());
        assertFalse(new File(LocalFileUtil.getThumbnailsFileFullPath("SimNVR_1_b", false)).exists());
        assertFalse(new File(LocalFileUtil.getThumbnailsFileFullPath("SimNVR_2_c", false)).exists());
        // After the delete, the count is back to zero and both buttons are disabled again.
        assertTrue(title.getText().toString().endsWith("(0)"));
        assertFalse(share.isEnabled() || delete.isEnabled());
    }
}

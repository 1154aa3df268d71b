/*
 * Checks how ImagesManager lists the captures and recordings on disk, grouped by local date, and
 * how it deletes the ones marked selected. Each test writes real files through PicturesTest's
 * helpers and sets their modification times. It then calls loadLocalImages and reads the result
 * back through getDateList, getImageListForDate and getImage. The manager is a shared singleton,
 * so each test rebuilds its state from disk with loadLocalImages. The folders are emptied around
 * every test, so no test sees another's files.
 */
package com.ixnomex.dinox.manager.images;

import static com.ixnomex.dinox.ui.control.images.PicturesTest.picture;
import static com.ixnomex.dinox.ui.control.images.PicturesTest.recording;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnomex.dinox.base.LocalFileUtil;
import com.ixnomex.dinox.entity.Image;
import com.ixnomex.dinox.ui.control.images.PicturesTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** ImagesManager's rules: grouping the files on disk by date, and deleting the selected ones. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesManagerTest {

    /**
     * One instance serves every test; it holds whatever the last loadLocalImages or delete left,
     * which is why each test loads again after writing its files.
     */
    private final ImagesManager mManager = ImagesManager.getInstance();

    /**
     * Running before as well as after means leftovers from an aborted run are removed before the
     * first test writes anything.
     */
    @Before
    @After
    public void clean() {
        PicturesTest.clearFolders();
    }

    /** Local time of a day in March 2024. */
    private static long time(int day, int hour) {
        // getInstance uses the default time zone, so the date strings asserted below are local
        // dates. For example, time(4, 23) is 23:00 on 4 March and must land in "2024-03-04", not
        // the 5th.
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, which set() leaves alone, so each time is an
        // exact hour.
        calendar.clear();
        calendar.set(2024, Calendar.MARCH, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Keeps the manager's order; for a date with no group, getImageListForDate gives null and the
     * loop throws.
     */
    private List<String> names(String date) {
        List<String> names = new ArrayList<String>();
        for (Image image : mManager.getImageListForDate(date)) {
            names.add(image.getName());
        }
        return names;
    }

    @Test
    public void groupsByDateNewestFirst() throws Exception {
        // Three items on 5 March at 10:00, 12:00 and 11:00 check that pictures and recordings are
        // sorted together by time, not by kind or name.
        picture("a", time(5, 10));
        picture("b", time(5, 12));
        recording("c", time(5, 11), 1);
        picture("d", time(1, 9));
        recording("e", time(4, 23), 1);
        // not captures or recordings
        new File(LocalFileUtil.getCaptureFolder(), "notes.txt").createNewFile();
        new File(LocalFileUtil.getRecordFolder(), "x.jpg").createNewFile();
        new File(LocalFileUtil.getCaptureFolder(), "folder.jpg").mkdir();
        mManager.loadLocalImages();

        assertEquals(Arrays.asList("2024-03-05", "2024-03-04", "2024-03-01"), mManager.getDateList());
        // Newest first within a day: b at 12:00, c at 11:00, a at 10:00.
        assertEquals(Arrays.asList("b.jpg", "c.mp4", "a.jpg"), names("2024-03-05"));
        Image video = mManager.getImage("2024-03-05", "c.mp4");
        assertEquals(Image.ImageType.VIDEO, video.getType());
        assertEquals(LocalFileUtil.getRecordFileFullPath("c", false), video.getImagePath());
        assertEquals(LocalFileUtil.getThumbnailsFileFullPath("c", false), video.getThumbnailPath());
        assertEquals(Image.ImageType.PICTURE, mManager.getImage("2024-03-01", "d.jpg").getType());
        // A lookup needs both the right date and the name; d exists, but under 1 March.
        assertNull(mManager.getImage("2024-03-05", "d.jpg"));
        assertNull(mManager.getImage("2024-03-05", "x.jpg"));
        assertNull(mManager.getImage("2024-02-01", "a.jpg"));
        // An unknown date gives null, not an empty list.
        assertNull(mManager.getImageListForDate("2024-02-01"));

        // a capture added while the list is shown goes to its date, in time order
        mManager.addImage(new Image(Image.ImageType.PICTURE, "f.jpg", "/f.jpg", null, "2024-03-05", time(5, 13)));
        // A date not yet listed (3 March) is inserted between 4 March and 1 March, not appended.
        mManager.addImage(new Image(Image.ImageType.PICTURE, "g.jpg", "/g.jpg", null, "2024-03-03", time(3, 8)));
        assertEquals(Arrays.asList("f.jpg", "b.jpg", "c.mp4", "a.jpg"), names("2024-03-05"));
        assertEquals(Arrays.asList("2024-03-05", "2024-03-04", "2024-03-03", "2024-03-01"),
                mManager.getDateList());
    }

    @Test
    public void deletesOnlyTheSelectedFilesWithTheirThumbnails() {
        String a = picture("a", time(5, 10));
        String b = picture("b", time(5, 12));
        String c = recording("c", time(5, 11), 1);
        String e = recording("e", time(4, 23), 1);
        mManager.loadLocalImages();
        // Selection lives on the Image objects, and one delete acts across dates (5 and 4 March).
        mManager.getImage("2024-03-05", "a.jpg").setSelected(true);
        mManager.getImage("2024-03-05", "c.mp4").setSelected(true);
        mManager.getImage("2024-03-04", "e.mp4").setSelected(true);
        mManager.deleteSelectedImages();

        for (String name : new String[] {"a", "c", "e"}) {
            // Each deleted item's thumbnail goes too, whether it was a picture or a recording.
            assertFalse(name, new File(LocalFileUtil.getThumbnailsFileFullPath(name, false)).exists());
        }
        assertFalse(new File(a).exists() || new File(c).exists() || new File(e).exists());
        assertTrue(new File(b).exists() && new File(LocalFileUtil.getThumbnailsFileFullPath("b", false)).exists());
        // 4 March held only e, so its group is dropped once e is deleted; empty dates are not
        // kept.
        assertEquals(Arrays.asList("2024-03-05"), mManager.getDateList());
        assertEquals(Arrays.asList("b.jpg"), names("2024-03-05"));

        // the disk says the same
        mManager.loadLocalImages();
        assertEquals(Arrays.asList("2024-03-05"), mManager.getDateList());
        assertEquals(Arrays.asList("b.jpg"), names("2024-03-05"));
    }
}

package com.ixnomex.dinox.manager.images;

import com.ixnomex.dinox.base.LocalFileUtil;
import com.ixnomex.dinox.entity.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The local captures and recordings, grouped by date (yyyy-MM-dd), newest date and newest file
 * first. Read from the worker that loads them and from the UI thread, so every method locks.
 */
public class ImagesManager {

    /**
     * Created on first use, under the class lock.
     */
    private static ImagesManager mSingleton = null;

    /**
     * Date to its images; dates in descending order.
     */
    private final TreeMap<String, List<Image>> mImagesMap = new TreeMap<String, List<Image>>(
            Collections.<String>reverseOrder());

    private static final Comparator<Image> NEWEST_FIRST = new Comparator<Image>() {
        @Override
        public int compare(Image lhs, Image rhs) {
            // Compares as longs, with no subtraction, so large time gaps cannot overflow.
            return Long.compare(rhs.getTime(), lhs.getTime());
        }
    };

    private ImagesManager() {
    }

    public synchronized static ImagesManager getInstance() {
        if (null == mSingleton) {
            mSingleton = new ImagesManager();
        }
        return mSingleton;
    }

    /**
     * Reads the capture (.jpg) and record (.mp4) folders again; the previous Image objects, with
     * their selection, are dropped.
     */
    public synchronized void loadLocalImages() {
        mImagesMap.clear();
        loadFolder(LocalFileUtil.getCaptureFolder(), LocalFileUtil.CAPTURE_FILE_EXTENSION,
                Image.ImageType.PICTURE);
        loadFolder(LocalFileUtil.getRecordFolder(), LocalFileUtil.RECORD_FILE_EXTENSION,
                Image.ImageType.VIDEO);
        for (List<Image> list : mImagesMap.values()) {
            Collections.sort(list, NEWEST_FIRST);
        }
    }

    private void loadFolder(File folder, String extension, Image.ImageType type) {
        // listFiles is null when the folder is missing or cannot be read; that folder then adds
        // nothing.
        File[] files = folder.listFiles();
        if (null == files) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (!file.isFile() || !name.endsWith(extension)) {
                continue;
            }
            // For example, "clip.mp4" with ".mp4" gives "clip", which names the thumbnail.
            String baseName = name.substring(0, name.length() - extension.length());
            long time = file.lastModified();
            Image image = new Image(type, name, file.getPath(),
                    LocalFileUtil.getThumbnailsFileFullPath(baseName, false),
                    String.format("%tF", time), time);
            putImage(image);
        }
    }

    private void putImage(Image image) {
        List<Image> list = mImagesMap.get(image.getDate());
        if (null == list) {
            list = new ArrayList<Image>();
            mImagesMap.put(image.getDate(), list);
        }
        list.add(image);
    }

    /**
     * Adds a new capture or recording to its date group.
     */
    public synchronized void addImage(Image image) {
        if (null == image) {
            return;
        }
        putImage(image);
        // Only the group that changed is sorted again. Collections.sort is stable, so equal times
        // keep the order they were added in.
        Collections.sort(mImagesMap.get(image.getDate()), NEWEST_FIRST);
    }

    /**
     * The dates that hold images, newest first; a copy.
     */
    public synchronized List<String> getDateList() {
        return new ArrayList<String>(mImagesMap.keySet());
    }

    /**
     * A copy of the date's images, newest first, or null for a date without images.
     */
    public synchronized List<Image> getImageListForDate(String date) {
        List<Image> list = mImagesMap.get(date);
        // The list is new, but it holds the same Image objects. Selecting one of them counts for
        // deleteSelectedImages.
        return (null == list) ? null : new ArrayList<Image>(list);
    }

    /**
     * The image of that date with that file name, or null.
     */
    public synchronized Image getImage(String date, String name) {
        // Returns the stored object itself, not a copy.
        List<Image> list = mImagesMap.get(date);
        if (null != list) {
            for (Image image : list) {
                if (image.getName().equals(name)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Deletes the file and thumbnail of every selected image and drops it from its group; a date
     * left without images is dropped too.
     */
    public synchronized void deleteSelectedImages() {
        // Entries are removed through the iterators, so the map and lists can change during the
        // loop without a ConcurrentModificationException.
        Iterator<Map.Entry<String, List<Image>>> groups = mImagesMap.entrySet().iterator();
        while (groups.hasNext()) {
            List<Image> list = groups.next().getValue();
            Iterator<Image> images = list.iterator();
            while (images.hasNext()) {
                Image image = images.next();
                if (image.isSelected()) {
                    new File(image.getImagePath()).delete();
                    if (null != image.getThumbnailPath()) {
                        new File(image.getThumbnailPath()).delete();
                    }
                    images.remove();
                }
            }
            if (list.isEmpty()) {
                groups.remove();
            }
        }
    }
}

/*
 * Keeps an in-memory list of favorites, each with its items, mirrored from the database. The
 * single instance loads every favorite and its items when getInstance first creates it. The public
 * change methods lock the list and reject bad arguments with an error code. They then call the
 * database and touch the list only if that call succeeds. Deleting devices removes matching items
 * from every favorite, then discards any favorite left empty from both the list and the database.
 */
package com.ixnomex.dinox.manager.favorite;

import android.text.TextUtils;

import com.ixnomex.dinox.base.constant.DeviceConstant;
import com.ixnomex.dinox.base.error.ErrorsManager;
import com.ixnomex.dinox.base.error.LastErrorCode;
import com.ixnomex.dinox.database.DBManager;
import com.ixnomex.dinox.database.bean.DBFavorite;
import com.ixnomex.dinox.database.bean.DBFavoriteItem;
import com.ixnomex.dinox.entity.Favorite;
import com.ixnomex.dinox.entity.FavoriteItem;
import com.ixnomex.dinox.manager.interfaces.IFavoriteManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @ClassName FavoriteManager
 * @Description 收藏夹的管理类
 */
public class FavoriteManager implements IFavoriteManager {

    /**
     * 单例对象
     */
    private static FavoriteManager mSingleton = null;

    /**
     * 缓存的收藏夹列表
     */
    private final ArrayList<Favorite> mFavoriteList = new ArrayList<>();

    /**
     * 私有构造函数
     */
    private FavoriteManager() {
        // The cache is loaded only here, at first use; afterwards each method keeps it in step by
        // hand rather than reloading from the database.
        getAllFavoriteFromDB();
    }

    /**
     * 获取单例的对象
     *
     * @return 返回单例的对象
     */
    public static synchronized IFavoriteManager getInstance() {
        // The method is synchronized, so two threads calling it at once still build one instance
        // and load the database once.
        if (mSingleton == null) {
            mSingleton = new FavoriteManager();
        }
        return mSingleton;
    }

    @Override
    public boolean addFavorite(Favorite favorite) {
        // Holding the list lock makes the check, the insert and the cache update one step, so two
        // concurrent adds cannot both pass the count or name check.
        synchronized (mFavoriteList) {
            // isFavoriteCanAdd has already recorded the matching error code when it returns false.
            if (!isFavoriteCanAdd(favorite)) {
                return false;
            }
            // Items are converted first so the favorite row and all its items go to the database
            // in a single insert call.
            ArrayList<DBFavoriteItem> dbItemList = new ArrayList<>();
            for (FavoriteItem item : favorite.getFavoriteItemList()) {
                DBFavoriteItem dbItem = item.getDBFavoriteItem();
                dbItemList.add(dbItem);
            }
            long favoriteID = DBManager.getInstance().insertFavorite(favorite.getDBFavorite(), dbItemList);
            // A negative id means the insert failed; the cache is left unchanged so it still
            // matches the database.
            if (favoriteID < 0) {
                // 数据库添加收藏夹失败
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_DB_INSERT_FAIL);
                return false;
            }
            // The new row id is copied to the favorite and every item, e.g. an insert returning 7
            // gives the favorite id 7 and each item favorite id 7.
            favorite.setDBId(favoriteID);
            for (FavoriteItem item : favorite.getFavoriteItemList()) {
                item.setFavoriteID(favoriteID);
            }
            mFavoriteList.add(favorite);
            return true;
        }
    }

    @Override
    public boolean deleteFavorite(long favoriteID) {
        synchronized (mFavoriteList) {
            // Ids below zero are rejected before the database is touched; zero is accepted.
            if (favoriteID < 0) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }
            boolean isSuccess = DBManager.getInstance().deleteFavorite(favoriteID);
            // On a failed database delete the cached entry is kept and no error code is set here.
            if (!isSuccess) {
                return false;
            }
            Iterator<Favorite> iterator = mFavoriteList.iterator();
            while (iterator.hasNext()) {
                Favorite f = iterator.next();
                // The scan stops at the first cached favorite with this id.
                if (f.getDBId() == favoriteID) {
                    iterator.remove();
                    break;
                }
            }
            return true;
        }
    }

    @Override
    public ArrayList<Favorite> getAllFavoriteWithClone() {
        synchronized (mFavoriteList) {
            // ArrayList.clone is shallow: callers may add to or remove from the copy, but its
            // Favorite objects are the same ones held in the cache.
            return (ArrayList<Favorite>) mFavoriteList.clone();
        }
    }

    /**
     * Not locked itself; addFavorite calls it while holding the list lock. Checks run in order:
     * null, empty name, count limit, duplicate name, and the first failure decides the error code.
     */
    @Override
    public boolean isFavoriteCanAdd(Favorite favorite) {
        if (favorite == null) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
            return false;
        }
        if (TextUtils.isEmpty(favorite.getName())) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_FAVORITE_NAME_NULL);
            return false;
        }
        // 收藏夹数量上限为32个
        if (mFavoriteList.size() >= DeviceConstant.MAX_FAVORITE_COUNT) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_FAVORITE_NUM_FULL);
            return false;
        }
        // Names are compared with equals, so only an exact, case-sensitive match counts as a
        // duplicate.
        if (isFavoriteNameExist(favorite.getName())) {
            ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_FAVORITE_NAME_EXIST);
            return false;
        }
        return true;
    }

    @Override
    public boolean deleteDeviceLocal(long deviceDBId) {
        synchronized (mFavoriteList) {
            if (deviceDBId < 0) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }
            // Item rows for this device are removed from the database before any cached favorite
            // is changed.
            boolean isSuccess = DBManager.getInstance().deleteFavoriteItemWithDeviceDBIdLocal(deviceDBId);
            if (!isSuccess) {
                return false;
            }
            Iterator<Favorite> iterator = mFavoriteList.iterator();
            while (iterator.hasNext()) {
                Favorite f = iterator.next();
                // Every favorite is visited because one device can appear in several favorites.
                f.removeFavoriteWithDeleteLocalDevice(deviceDBId);
            }
            // Favorites emptied by the removal above are dropped from the cache and the database.
            deleteNoItemFavorite();
            return true;
        }
    }

    @Override
    public boolean deleteDeviceEZVIZ(String deviceSerial) {
        synchronized (mFavoriteList) {
            // Both a null and an empty serial are rejected.
            if (TextUtils.isEmpty(deviceSerial)) {
                ErrorsManager.getInstance().setLastError(LastErrorCode.ERROR_PARAMETER_ERROR);
                return false;
            }
            boolean isSuccess = DBManager.getInstance().deleteFavoriteItemWithDeviceSerialNoEZVIZ(deviceSerial);
            if (!isSuccess) {
                return false;
            }
            Iterator<Favorite> iterator = mFavoriteList.iterator();
            while (iterator.hasNext()) {
                Favorite f = iterator.next();
                f.removeFavoriteWithDeleteEZVIZDevice(deviceSerial);
            }
            deleteNoItemFavorite();
            return true;
        }
    }

    @Override
    public boolean deleteAllEZVIZFavorite() {
        synchronized (mFavoriteList) {
            // Takes no argument, so there is no parameter check; only the database result can stop
            // it.
            boolean isSuccess = DBManager.getInstance().deleteAllFavoriteItemEZVIZ();
            if (!isSuccess) {
                return false;
            }
            Iterator<Favorite> iterator = mFavoriteList.iterator();
            while (iterator.hasNext()) {
                Favorite f = iterator.next();
                f.removeAllEZVIZFavoriteItem();
            }
            deleteNoItemFavorite();
            return true;
        }
    }

    /**
     * 从数据库中获取所有的收藏夹信息到缓存中
     */
    private void getAllFavoriteFromDB() {
        mFavoriteList.clear();
        ArrayList<DBFavorite> dbFavoriteList = DBManager.getInstance().queryAllFavorite();
        // A null result leaves the cache empty, since it was cleared above.
        if (dbFavoriteList == null) {
            return;
        }
        for (DBFavorite dbFavorite : dbFavoriteList) {
            Favorite favorite = new Favorite(dbFavorite);
            mFavoriteList.add(favorite);
            // One item query runs per favorite, keyed by that favorite's database id.
            ArrayList<DBFavoriteItem> dbItemList = DBManager.getInstance().queryFavoriteItemWithFavoriteDBId(favorite
                    .getDBId());
            for (DBFavoriteItem dbItem : dbItemList) {
                FavoriteItem f = new FavoriteItem(dbItem);
                favorite.addFavoriteItem(f);
            }
        }
    }

    /**
     * 通过检查目前缓存的收藏夹列表里面的所有收藏夹，将里面已经没有收藏项的收藏夹删除
     */
    private void deleteNoItemFavorite() {
        // Example: cache [A with 2 items, B with 0, C with 1] gives save list [A, C] and remove
        // list [B]; the cache becomes [A, C] and B's row is deleted.
        ArrayList<Favorite> tempSaveList = new ArrayList<>();
        ArrayList<Favorite> tempRemoveList = new ArrayList<>();
        Iterator<Favorite> iterator = mFavoriteList.iterator();
        while (iterator.hasNext()) {
            Favorite f = iterator.next();
            if (f.getFavoriteItemList().size() > 0) {
                tempSaveList.add(f);
                continue;
            }
            tempRemoveList.add(f);
        }
        // With nothing to remove the cache and database are left as they are.
        if (tempRemoveList.size() <= 0) {
            return;
        }
        // The cache is rebuilt from the kept favorites before the database rows of the removed
        // ones are deleted.
        recreateFavoriteMemoryList(tempSaveList);
        Iterator<Favorite> itemIterator = tempRemoveList.iterator();
        while (itemIterator.hasNext()) {
            Favorite f = itemIterator.next();
            DBManager.getInstance().deleteFavorite(f.getDBId());
        }
    }

    /**
     * 重新创建收藏夹在内存中的列表
     *
     * @param favoriteList 准备保存的列表，在该列表中将会缓存的添加到内存列表中
     */
    private void recreateFavoriteMemoryList(ArrayList<Favorite> favoriteList) {
        if (mFavoriteList != null) {
            // The contents are replaced in place, so the final list object itself stays the same
            // one that every method locks on.
            mFavoriteList.clear();
            mFavoriteList.addAll(favoriteList);
        }
    }

    /**
     * 检测收藏夹的名称在目前的缓存列表中是否存在相同的
     *
     * @param favoriteName 需要检测的名称
     * @return 如果存在相同的返回true，否则返回false
     */
    private boolean isFavoriteNameExist(String favoriteName) {
        Iterator<Favorite> iterator = mFavoriteList.iterator();
        while (iterator.hasNext()) {
            // The loop returns true on the first matching name and false after the whole list is
            // checked.
            Favorite f = iterator.next();
            if (f.getName().equals(favoriteName)) {
                return true;
            }
        }
        return false;
    }

}

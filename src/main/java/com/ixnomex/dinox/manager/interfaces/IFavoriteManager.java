/*
 * Declares a Favorite store with add, a pre-add check, and a cloned snapshot. Favorites can be
 * deleted by id, by EZVIZ serial number, by local device database id, or all EZVIZ ones at once.
 */
package com.ixnomex.dinox.manager.interfaces;

import com.ixnomex.dinox.entity.Favorite;

import java.util.ArrayList;

public interface IFavoriteManager {

    boolean addFavorite(Favorite favorite);

    boolean deleteFavorite(long favoriteId);

    /**
     * delete EZVIZ's favorite
     */
    boolean deleteDeviceEZVIZ(String deviceSerialNo);

    boolean deleteDeviceLocal(long deviceDBId);

    boolean deleteAllEZVIZFavorite();

    ArrayList<Favorite> getAllFavoriteWithClone();

    boolean isFavoriteCanAdd(Favorite favorite);
}

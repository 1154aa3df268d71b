/*
 * Declares WiFi record operations: list, add, validity check, modify, delete and lookup by integer
 * database id, plus looking up an id by WiFi name.
 */
package com.ixnomex.dinox.manager.interfaces;

import com.ixnomex.dinox.entity.WiFi;

import java.util.List;

/**
 * Contract for WiFi handling.
 */
public interface IWiFiManager {
    List<WiFi> getWifiList();
    Boolean addWifi(WiFi wifi);
    Boolean checkWifiInfoValid(WiFi wifi);
    Boolean modifyWifi(WiFi wifi);
    Boolean deleteWifi(int wifiDBId);
    WiFi getWifiById(int wifiDBId);
    int getWifiIdByWifiName(String wifiName);
}

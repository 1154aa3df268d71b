package com.ixnomex.dinox.manager.interfaces;

/**
 * Contract for WiFi handling. It declares no methods.
 */
public interface IWiFiManager {
}

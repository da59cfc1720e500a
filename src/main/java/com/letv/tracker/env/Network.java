/*
 * Holds the current network state as a ConnectivityManager type constant along with MAC, IP, bbsid
 * and Wi-Fi name strings. setActiveNetworkType is the only writer of activeNetType, and every
 * connection query and the type label are derived from it. The volatile fields let readers on
 * other threads see the latest write without locking.
 */
package com.letv.tracker.env;

import android.net.ConnectivityManager;

public class Network {

    /**
     * -1 means no type has been set. With -1, getNetworkType returns null and all four connection
     * checks return false.
     */
    private volatile int activeNetType = -1;

    private String macAdd;
    private volatile String ipAddress;
    private String bbsid;
    private volatile String wifiName;

    public void setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setMacAddress(final String macAdd) {
        this.macAdd = macAdd;
    }

    public String getMacAddress() {
        return macAdd;
    }

    public void setBBSID(final String BBSID) {
        this.bbsid = BBSID;
    }

    public String getBBSID() {
        return bbsid;
    }

    public void setWifiName(final String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiName() {
        return wifiName;
    }

    public boolean isWifiConnected() {
        return this.activeNetType == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isEthernetConnected() {
        return this.activeNetType == ConnectivityManager.TYPE_ETHERNET;
    }

    public boolean isMobileConnected() {
        return this.activeNetType == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Only mobile, Wi-Fi and Ethernet count as available; any other type constant makes this
     * return false.
     */
    public boolean isNetworkAvaiable() {
        return this.activeNetType == ConnectivityManager.TYPE_MOBILE ||
                this.activeNetType == ConnectivityManager.TYPE_WIFI ||
                this.activeNetType == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * Unset (-1) gives null, while any other unmatched constant gives "UNKNOWN", so callers can
     * tell "not yet known" apart from "unrecognised type".
     */
    public String getNetworkType() {
        switch (this.activeNetType) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            case -1:
                return null;
            default:
                return "UNKNOWN";
        }
    }

    public void setActiveNetworkType(final int type) {
        this.activeNetType = type;
    }

    /**
     * Returns the raw constant, including -1 when nothing has been set.
     */
    public int getLastActiveNetworkType() {
        return this.activeNetType;
    }
}

/*
 * Builds the trade text from the fields that are set; app_key is held apart and never goes into
 * toString.
 */
package com.letv.lepaysdk.model;

import android.text.TextUtils;

/**
 * A trade handed to LePayApi.doPay as an object: its toString is the trade text (key=value pairs
 * joined by '&', empty values left out) that the cashier reads; the app key signs it.
 */
public class LePayTradeInfo {
    private String service;
    private String ip;
    private String app_key;

    public void setService(String service) {
        this.service = service;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public String getApp_key() {
        return app_key;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Pairs are written in this fixed order, with '&' only between pairs that are written, and
        // values are not URL-encoded: service "a" with ip null gives "service=a".
        String[][] pairs = {{"service", service}, {"ip", ip}};
        for (String[] p : pairs) {
            if (!TextUtils.isEmpty(p[1])) {
                if (sb.length() > 0) sb.append('&');
                sb.append(p[0]).append('=').append(p[1]);
            }
        }
        return sb.toString();
    }
}

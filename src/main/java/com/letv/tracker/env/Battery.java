/*
 * Holds the battery readings as plain fields, set one by one and read back. Nothing here reads the
 * system, so each getter returns its default (0, false or null) until its setter has been called.
 */
package com.letv.tracker.env;

/** The battery as the last ACTION_BATTERY_CHANGED broadcast reported it (percent, charging, degrees). */
public class Battery {
    private int status;
    private boolean charging;
    private String temperature;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}

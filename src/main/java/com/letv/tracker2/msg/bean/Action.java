/*
 * Holds a name and a creation time that never change, plus an optional description that can be
 * set.
 */
package com.letv.tracker2.msg.bean;

/** An app's state change (run, ready, deactive, exit, login, logout) with its optional cause. */
public class Action {
    private final String name;
    private String des;
    private final long time;

    public Action(String name) {
        this.name = name;
        // Taken when the Action is created; RequestBuilder.buildAction reports it unchanged.
        this.time = System.currentTimeMillis();
    }

    public String getName() {
        return name;
    }

    public String getDes() {
        // Null until setDes is called; RequestBuilder.buildAction then leaves des out.
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public long getTime() {
        return time;
    }
}

/*
 * Holds the fields of a shared deep link for AppLinksCallback; only uid and token can be read
 * back, and the other three are write-only through their setters.
 */
package com.pelnovik.hezisdk.bean;

import java.util.HashMap;

/**
 * The share a deep link carried: who shared it (uid), its token and scheme, the invitation type and
 * the sharer's own fields (custome).
 */
public class HzSDKAppLinksBean {

    private String uid;
    private String token;
    private String invitation;
    private String scheme;
    /**
     * setCustome keeps the caller's map itself, not a copy, so later changes to that map show
     * through this bean.
     */
    private HashMap<String, String> custome;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setCustome(HashMap<String, String> custome) {
        this.custome = custome;
    }
}

// Stand-in for the JD Kepler SDK (com.kepler.jd), not served by a registry.
package com.kepler.jd.Listener;

/** The result of opening a JD page in the JD app: status and url. */
public interface OpenAppAction {
    void onStatus(int status, String url);
}

// Stand-in for Hyphenate IM 3.x (com.hyphenate): told when the IM session connects or is dropped.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);
}

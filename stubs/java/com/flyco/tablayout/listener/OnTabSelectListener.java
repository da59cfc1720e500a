// Stand-in for FlycoTabLayout 2.1 (com.flyco.tablayout.listener), not served by any registry: only the members this app calls.
package com.flyco.tablayout.listener;

/** Told when a tab is tapped: a new one (onTabSelect) or the current one again (onTabReselect). */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}

// Stand-in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2.RxPermissions), not served by any registry: only the members this app calls.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * Asks for runtime permissions from a FragmentActivity. Permissions already granted
 * ({@link ContextCompat#checkSelfPermission}) are answered at once; the others are asked for
 * through a headless {@link RxPermissionsFragment}, which answers from onRequestPermissionsResult.
 * Call on the main thread.
 */
public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final FragmentActivity mActivity;

    public RxPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Emits one {@link Permission} per name, in the order given, then completes. Nothing is
     * checked or asked until subscription.
     */
    public Observable<Permission> requestEach(final String... permissions) {
        if (permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("RxPermissions.requestEach requires at least one input permission");
        }
        return Observable.defer(() -> request(permissions));
    }

    private Observable<Permission> request(String[] permissions) {
        List<Observable<Permission>> results = new ArrayList<>(permissions.length);
        List<String> unrequested = new ArrayList<>();
        RxPermissionsFragment fragment = null;
        for (String name : permissions) {
            // Permissions revoked by device policy are requested like any others here. The library
            // answers them as denied without asking.
            if (isGranted(name)) {
                results.add(Observable.just(new Permission(name, true, false)));
                continue;
            }
            if (fragment == null) {
                fragment = getFragment();
            }
            results.add(fragment.subjectFor(name, unrequested));
        }
        if (!unrequested.isEmpty()) {
            fragment.requestPermissions(unrequested.toArray(new String[0]), RxPermissionsFragment.REQUEST_CODE);
        }
        return Observable.concat(results);
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}

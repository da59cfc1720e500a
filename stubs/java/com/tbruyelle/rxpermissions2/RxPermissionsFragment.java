// Stand-in for RxPermissions 0.10 (com.tbruyelle.rxpermissions2.RxPermissionsFragment), not served by any registry: the headless fragment the library asks through.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.subjects.AsyncSubject;

/**
 * A view-less fragment that makes the system permission request and hands each answer to the
 * subject waiting for that name. A name already waiting shares the pending request. The subjects
 * keep their answer, so a caller subscribing after it arrived still gets it.
 */
public class RxPermissionsFragment extends Fragment {

    static final int REQUEST_CODE = 42;

    /**
     * AsyncSubject replays the stored answer to late subscribers. The library keeps
     * PublishSubjects, so late subscribers there miss the answer.
     */
    private final Map<String, AsyncSubject<Permission>> mSubjects = new HashMap<>();

    public RxPermissionsFragment() {
        setRetainInstance(true);
    }

    /** The subject for a name; a new one also adds the name to {@code toRequest}. */
    AsyncSubject<Permission> subjectFor(String name, List<String> toRequest) {
        AsyncSubject<Permission> subject = mSubjects.get(name);
        if (subject == null) {
            subject = AsyncSubject.create();
            mSubjects.put(name, subject);
            toRequest.add(name);
        }
        return subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            AsyncSubject<Permission> subject = mSubjects.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted,
                    !granted && shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
        if (permissions.length == 0) {
            // The request was interrupted: everything still waiting counts as denied.
            for (Map.Entry<String, AsyncSubject<Permission>> e : mSubjects.entrySet()) {
                e.getValue().onNext(new Permission(e.getKey(), false, true));
                e.getValue().onComplete();
            }
            mSubjects.clear();
        }
    }
}

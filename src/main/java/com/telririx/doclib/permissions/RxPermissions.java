/*
 * Wraps runtime permission requests in a cold Observable that emits one Boolean and then
 * completes. Each subscription checks the given permissions and emits true at once when none is
 * missing. Otherwise it registers a one-shot launcher on the activity's result registry, launches
 * it for the missing permissions, and emits whether each of them was granted.
 */
package com.telririx.doclib.permissions;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Runtime permissions as an RxJava 2 Observable: one combined result (all granted?), then
 * complete.
 */
public class RxPermissions {

    /**
     * Gives each request its own registry key, so overlapping requests don't replace each other's
     * callback.
     */
    private static int requestCount;

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the permissions not granted yet are asked for, through the activity's permission
     * request; when all are granted already the result is true at once.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> emitter) {
                final List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                if (missing.isEmpty()) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                // A one-element holder: the callback is built before register returns the
                // launcher, yet it must reach that launcher to unregister it.
                final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
                launcher.add(activity.getActivityResultRegistry().register("RxPermissions" + (requestCount++),
                        new ActivityResultContracts.RequestMultiplePermissions(),
                        new ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> result) {
                                // Unregistering first frees the key, so the registry keeps no
                                // callback for a finished request.
                                launcher.get(0).unregister();
                                boolean granted = true;
                                for (String permission : missing) {
                                    // A permission absent from the result counts as denied. For
                                    // missing = [CAMERA, RECORD_AUDIO] with only CAMERA mapped to
                                    // true, granted ends false.
                                    granted &= Boolean.TRUE.equals(result.get(permission));
                                }
                                emitter.onNext(granted);
                                emitter.onComplete();
                            }
                        }));
                launcher.get(0).launch(missing.toArray(new String[0]));
            }
        });
    }
}

/*
 * Completion listener for a task that stops a remote display. On failure it passes an "unable to
 * stop" message to access$10200. If zzbs.get() is not null, it also reports a Status of 2202 to
 * onRemoteDisplaySessionError. On success it passes "remote display stopped" to access$10200. Both
 * paths finish by passing null to access$13500.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class zzaa implements OnCompleteListener<Void> {
    private final CastRemoteDisplayLocalService zzci;

    zzaa(CastRemoteDisplayLocalService service) {
        this.zzci = service;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        if (!task.isSuccessful()) {
            CastRemoteDisplayLocalService.access$10200(this.zzci, "Unable to stop the remote display, result unsuccessful");
            if (this.zzci.zzbs.get() != null) {
                ((CastRemoteDisplayLocalService.Callbacks) this.zzci.zzbs.get()).onRemoteDisplaySessionError(new Status(2202));
            }
        } else {
            CastRemoteDisplayLocalService.access$10200(this.zzci, "remote display stopped");
        }
        // Runs whether the stop succeeded or not.
        CastRemoteDisplayLocalService.access$13500(this.zzci, null);
    }
}

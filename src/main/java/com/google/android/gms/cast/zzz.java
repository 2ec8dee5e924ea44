/*
 * Runnable that captures a service and a NotificationSettings reference at construction and, when
 * run, hands that reference to access$11700 on the service.
 */
package com.google.android.gms.cast;

final class zzz implements Runnable {
    private final CastRemoteDisplayLocalService zzci;
    private final CastRemoteDisplayLocalService.NotificationSettings zzcm;

    zzz(CastRemoteDisplayLocalService castRemoteDisplayLocalService, CastRemoteDisplayLocalService.NotificationSettings notificationSettings) {
        this.zzci = castRemoteDisplayLocalService;
        this.zzcm = notificationSettings;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$11700(this.zzci, this.zzcm);
    }
}

/*
 * Runnable that, when run, passes the boolean captured at construction to
 * CastRemoteDisplayLocalService.access$11500, so that call can be queued and run later.
 */
package com.google.android.gms.cast;

final class zzw implements Runnable {
    private final CastRemoteDisplayLocalService zzci;
    private final boolean zzcj;

    zzw(CastRemoteDisplayLocalService castRemoteDisplayLocalService, boolean flag) {
        this.zzci = castRemoteDisplayLocalService;
        this.zzcj = flag;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$11500(this.zzci, this.zzcj);
    }
}

/*
 * Delayed check on CastRemoteDisplayLocalService: it logs the zzcd flag, and if zzcd is still
 * false, reports that the service was not started and calls stopSelf.
 */
package com.google.android.gms.cast;

final class zzu implements Runnable {
    private final CastRemoteDisplayLocalService zzci;

    zzu(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.zzci = castRemoteDisplayLocalService;
    }

    @Override
    public final void run() {
        // The 59 is only the builder's starting capacity; longer text still grows it.
        CastRemoteDisplayLocalService.access$10200(this.zzci, new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(this.zzci.zzcd).toString());
        if (!this.zzci.zzcd) {
            CastRemoteDisplayLocalService.access$10700(this.zzci, "The local service has not been been started, stopping it");
            this.zzci.stopSelf();
        }
    }
}

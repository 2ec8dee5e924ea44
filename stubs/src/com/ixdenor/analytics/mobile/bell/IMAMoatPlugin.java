// Stand-in for the viewability SDK's IMA plugin (com.ixdenor.analytics.mobile.bell).
package com.ixdenor.analytics.mobile.bell;

public class IMAMoatPlugin {

    final String partnerCode;

    public IMAMoatPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}

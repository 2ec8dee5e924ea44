// Stand-in for the Krux SDK's segments callback (com.krux.androidsdk.aggregator).
package com.krux.androidsdk.aggregator;

public interface KruxSegments {
    void getSegments(String segments);
}

// Stand-in for Conviva's client API (com.conviva.api 2.x): the platform interface.
package com.conviva.api.system;

public class SystemInterface {

    public boolean isInitialized() {
        return true;
    }
}

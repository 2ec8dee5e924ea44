// Stand-in for Conviva's client API (com.conviva.api 2.x): the platform services given to a Client.
package com.conviva.api;

import com.conviva.api.system.SystemInterface;

public class SystemFactory {

    public final SystemInterface systemInterface;
    public final SystemSettings settings;

    public SystemFactory(SystemInterface systemInterface, SystemSettings settings) {
        this.systemInterface = systemInterface;
        this.settings = settings;
    }
}

// Stand-in for Conviva's client API (com.conviva.api 2.x): customer key and gateway.
package com.conviva.api;

public class ClientSettings {

    public final String customerKey;
    public String gatewayUrl;

    public ClientSettings(String customerKey) {
        this.customerKey = customerKey;
    }
}

/*
 * Plain mutable holder that AuthInitModel.parseIDPS fills for each identity provider.
 */
package com.evrinor.mobile.akamaihelperlibrary.data;

public class IdentityProvider {
    public String url;
    public String fullLogo;
    public String displayName;
    public String name;
}

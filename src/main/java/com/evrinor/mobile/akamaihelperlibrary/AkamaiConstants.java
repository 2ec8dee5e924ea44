/*
 * Holds URL pieces whose toString returns the stored text; the base URL may be overridden by a
 * system property, which is read once when the enum is initialized.
 */
package com.evrinor.mobile.akamaihelperlibrary;

public enum AkamaiConstants {
    AKAMAI_BASE_URL(System.getProperty("spacego.akamai_base_url", "http://idp.securetve.com/rest/1.0/")),
    INIT("/init/"),
    IDENTITY("/identity/"),
    RESOURCE_ACCESS("/identity/resourceAccess/"),
    SLO("/slo/");

    private final String name;

    private AkamaiConstants(String s) { name = s; }

    public String toString() { return name; }
}

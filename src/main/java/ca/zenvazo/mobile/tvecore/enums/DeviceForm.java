package ca.zenvazo.mobile.tvecore.enums;

/**
 * Device form (phone, tablet, TV).
 */
public enum DeviceForm {
    /**
     * Constant names are mixed case, so name() and valueOf() use "Phone", "Tablet" and "TV".
     */
    Phone,
    Tablet,
    TV
}

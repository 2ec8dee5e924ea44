/*
 * value() returns the lowercase constant name, such as "portrait" or "landscape".
 */
package ca.zenvazo.lib.vidi.analytics.omniture;

public enum VideoOrientation {
    PORTRAIT,
    LANDSCAPE;

    public final String value() {
        return this.name().toLowerCase();
    }

}

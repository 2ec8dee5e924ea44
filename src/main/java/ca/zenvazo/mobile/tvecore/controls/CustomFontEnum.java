/*
 * Lists the only font, DEFAULT, so every index maps to it and getTypeface always returns
 * Typeface.DEFAULT.
 */
package ca.zenvazo.mobile.tvecore.controls;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Fonts a CustomTextView can take from its CustomFont attribute; the index is the enum's ordinal.
 */
public enum CustomFontEnum {
    DEFAULT;

    public int intValue() {
        return ordinal();
    }

    /**
     * An index with no font gives DEFAULT.
     */
    public static CustomFontEnum fromEnumIndex(int index) {
        final CustomFontEnum[] fonts = values();
        // Example: an index of 5 or -1 gives DEFAULT rather than throwing.
        return index >= 0 && index < fonts.length ? fonts[index] : DEFAULT;
    }

    public Typeface getTypeface(Context context) {
        return Typeface.DEFAULT;
    }
}

/*
 * Only getters are exposed, so neither value changes after construction; nulls pass through
 * unchecked.
 */
package ca.zenvazo.mobile.tvecore.data;

/**
 * About tab title paired with the text it shows. Both are fixed at construction.
 */
public class SettingsAboutTab {

    private String mTitle;
    private String mText;

    public SettingsAboutTab(String pTitle, String pText) {
        mTitle = pTitle;
        mText = pText;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText() {
        return mText;
    }
}

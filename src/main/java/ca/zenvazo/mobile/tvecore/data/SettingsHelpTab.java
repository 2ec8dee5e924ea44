/*
 * Pairs a help tab's display title with an FAQ index; both are set once in the constructor and
 * never changed.
 */
package ca.zenvazo.mobile.tvecore.data;

public class SettingsHelpTab {

    private String mTitle;
    private int mFAQIndex;


    public SettingsHelpTab(String pTitle, int pFAQIndex) {
        mTitle = pTitle;
        mFAQIndex = pFAQIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getFAQIndex() {
        return mFAQIndex;
    }
}

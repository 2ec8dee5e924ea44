/*
 * Adds a URL to a show page tab, and appends it to the parent's description in toString.
 */
package ca.zenvazo.mobile.tvecore.data;

public class ShowPageWebTab extends ShowPageTab {

    private String mUrl;

    public String getUrl() {
        return mUrl;
    }

    @Override
    public String toString() {
        return super.toString() + ", url: " + getUrl();
    }

    protected ShowPageWebTab(){
        super(null, null);
    }

}

/*
 * Plain holder for the featured space item, with no defaults: every field stays null until its
 * setter runs. The flag can be set but not read back. The image list sits beside separate tablet
 * and phone picture urls, and each has its own accessors.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.util.List;

/**
 * The promoted item of the featured space feed: texts, click action and its pictures.
 */
public class FeaturedSpaceItem {

    private String title;
    private String subtitle;
    private String flag;
    private ActionModel actionModel;
    /**
     * Filled and read only through its setter and getter; the list is stored as passed, not copied
     * here.
     */
    private List<Image> imageList;
    private String tabletPictureUrl;
    private String phonePictureUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public ActionModel getActionModel() {
        return actionModel;
    }

    public void setActionModel(ActionModel actionModel) {
        this.actionModel = actionModel;
    }

    public List<Image> getImageList() {
        return imageList;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public String getTabletPictureUrl() {
        return tabletPictureUrl;
    }

    public void setTabletPictureUrl(String tabletPictureUrl) {
        this.tabletPictureUrl = tabletPictureUrl;
    }

    public String getPhonePictureUrl() {
        return phonePictureUrl;
    }

    public void setPhonePictureUrl(String phonePictureUrl) {
        this.phonePictureUrl = phonePictureUrl;
    }
}

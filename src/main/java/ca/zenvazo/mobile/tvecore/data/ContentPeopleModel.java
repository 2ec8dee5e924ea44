/*
 * Plain serializable holder for one person tied to a piece of content, with name, alias, role and
 * images in public fields. The three-argument constructor starts an empty mutable image list,
 * while the no-argument one leaves every field at its default, so imageList is null.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentPeopleModel implements Serializable {

    public long id;
    public String firstName;
    public String lastName;
    public String alias;
    public String roleName;
    public List<Image> imageList;

    public ContentPeopleModel() {
    }

    public ContentPeopleModel(long id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        imageList = new ArrayList<>();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setImageList(List<Image> imageList) {
        this.imageList = imageList;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}

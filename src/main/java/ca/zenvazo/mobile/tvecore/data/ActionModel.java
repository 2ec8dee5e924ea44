/*
 * Serializable value pairing an action type with its Android-specific value; only the Android
 * value is exposed through a getter.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.io.Serializable;

public class ActionModel implements Serializable {

    private String type;
    private String valueAndroid;

    public String getValueAndroid() {
        return valueAndroid;
    }

    public ActionModel(String type, String valueAndroid) {
        this.type = type;
        this.valueAndroid = valueAndroid;
    }

}

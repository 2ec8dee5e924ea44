/*
 * Serializable flag saying whether authentication is required, plus the resource names involved.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.io.Serializable;
import java.util.List;

public class Authentication implements Serializable {

    public boolean required;
    public List<String> resources;

    public List<String> getResources() {
        return resources;
    }

}

/*
 * Holds the Authentication JSON block, which Gson fills with whether authentication is required
 * and a list of resource codes, each held in a Resources entry.
 */
package ca.zenvazo.lib.vidi.capi.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * JSON class
 */
public class CapiAuthentication implements Serializable {

    @SerializedName("Required")
    public boolean is_required;

    @SerializedName("Resources")
    public List<Resources> resources;

    public static class Resources implements Serializable {

        @SerializedName("ResourceCode")
        public final String resource_code = null;

        /**
         * Gson can still create Resources through this private constructor; resource_code then
         * takes its value from the ResourceCode key.
         */
        private Resources() {}

    }

}

// Stand-in for Conviva's client API (com.conviva.api 2.x): metadata of a session.
package com.conviva.api;

import java.util.Map;

public class ContentMetadata {

    public enum StreamType {
        /**
         * Conviva's StreamType also has UNKNOWN.
         */
        LIVE,
        VOD
    }

    public String assetName;
    public String viewerId;
    public String applicationName;
    public String streamUrl;
    public String defaultResource;
    public int duration;
    public int encodedFrameRate;
    public StreamType streamType;
    public Map<String, String> custom;
}

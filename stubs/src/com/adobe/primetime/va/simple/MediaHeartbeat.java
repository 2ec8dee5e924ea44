// Stand-in for Adobe Media Heartbeat (com.adobe.primetime.va.simple): keeps the calls it gets; sends nothing.
package com.adobe.primetime.va.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaHeartbeat {

    public enum Event {
        AdBreakStart,
        AdBreakComplete,
        AdStart,
        AdComplete,
        AdSkip,
        ChapterStart,
        ChapterComplete
    }

    public interface MediaHeartbeatDelegate {
        Double getCurrentPlaybackTime();

        MediaObject getQoSObject();
    }

    /**
     * One call made on the heartbeat: its name (the Event's name for trackEvent) and arguments.
     */
    public static final class TrackedCall {
        public final String name;
        public final MediaObject mediaObject;
        public final Map<String, String> data;

        TrackedCall(String name, MediaObject mediaObject, Map<String, String> data) {
            this.name = name;
            this.mediaObject = mediaObject;
            this.data = data;
        }
    }

    /**
     * Only stored and handed back here; Adobe's MediaHeartbeat asks its delegate for the playhead
     * and QoS object while it tracks, but this class never calls it.
     */
    private final MediaHeartbeatDelegate delegate;
    private final MediaHeartbeatConfig config;
    private static final List<TrackedCall> trackedCalls = new ArrayList<>();

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
        this.config = config;
    }

    public static MediaObject createMediaObject(String name, String mediaId, Double length, String streamType) {
        MediaObject mediaObject = new MediaObject();
        mediaObject.setValue("name", name);
        mediaObject.setValue("mediaId", mediaId);
        mediaObject.setValue("length", length);
        mediaObject.setValue("streamType", streamType);
        return mediaObject;
    }

    public static MediaObject createAdBreakObject(String name, Long position, Double startTime) {
        MediaObject mediaObject = new MediaObject();
        mediaObject.setValue("name", name);
        mediaObject.setValue("position", position);
        mediaObject.setValue("startTime", startTime);
        return mediaObject;
    }

    public static MediaObject createAdObject(String name, String adId, Long position, Double length) {
        MediaObject mediaObject = new MediaObject();
        mediaObject.setValue("name", name);
        mediaObject.setValue("adId", adId);
        mediaObject.setValue("position", position);
        mediaObject.setValue("length", length);
        return mediaObject;
    }

    public static MediaObject createChapterObject(String name, Long position, Double length, Double startTime) {
        MediaObject mediaObject = new MediaObject();
        mediaObject.setValue("name", name);
        mediaObject.setValue("position", position);
        mediaObject.setValue("length", length);
        mediaObject.setValue("startTime", startTime);
        return mediaObject;
    }

    public static MediaObject createQoSObject(Long bitrate, Double startupTime, Double fps, Long droppedFrames) {
        MediaObject mediaObject = new MediaObject();
        mediaObject.setValue("bitrate", bitrate);
        mediaObject.setValue("startupTime", startupTime);
        mediaObject.setValue("fps", fps);
        mediaObject.setValue("droppedFrames", droppedFrames);
        return mediaObject;
    }

    public void trackSessionStart(MediaObject mediaObject, Map<String, String> data) {
        track("trackSessionStart", mediaObject, data);
    }

    public void trackPlay() {
        track("trackPlay", null, null);
    }

    public void trackPause() {
        track("trackPause", null, null);
    }

    public void trackComplete() {
        track("trackComplete", null, null);
    }

    public void trackSessionEnd() {
        track("trackSessionEnd", null, null);
    }

    public void trackEvent(Event event, MediaObject mediaObject, Map<String, String> data) {
        track(event.name(), mediaObject, data);
    }

    public MediaHeartbeatDelegate getDelegate() {
        return delegate;
    }

    public MediaHeartbeatConfig getConfig() {
        return config;
    }

    /** Calls made on every heartbeat of the process, oldest first. */
    public static synchronized List<TrackedCall> getTrackedCalls() {
        return new ArrayList<>(trackedCalls);
    }

    private static synchronized void track(String name, MediaObject mediaObject, Map<String, String> data) {
        trackedCalls.add(new TrackedCall(name, mediaObject, data));
    }
}

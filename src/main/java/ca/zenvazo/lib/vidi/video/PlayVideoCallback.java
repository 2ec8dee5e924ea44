/*
 * Callback for playback outcomes: load errors, required authentication, denied location
 * permission, and load or start with duration.
 */
package ca.zenvazo.lib.vidi.video;

import ca.zenvazo.lib.shared.messaging.DialogMessage;

public interface PlayVideoCallback {

	public void onVideoPlaybackLoadError(int status, String description, DialogMessage dialogMessage);

	public void onVideoAuthenticationRequired();

	public void onLocationPermissionDenied();

	public void onVideoPlaybackStart(int videoDuration);

	public void onVideoPlaybackLoad(int videoDuration);

}

/*
 * Contract for a recorder that starts a sized part on a camera, takes audio samples and errors,
 * and stops.
 */
package com.norrorix.mv.store.utils.video;

import com.yixia.weibo.sdk.model.MediaObject.MediaPart;

public interface IMediaRecorder {

	public MediaPart startRecord(int videoWidth, int videoHeight, int cameraid);

	public void receiveAudioData(byte[] sampleBuffer, int len);

	public void onAudioError(int what, String message);

	public void stopRecord();

}

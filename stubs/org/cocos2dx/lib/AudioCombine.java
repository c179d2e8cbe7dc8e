// Stand-in for the cocos2d-x engine's native audio combiner: there is no native code, so a combine fails to start.
package org.cocos2dx.lib;

public class AudioCombine {

	private static final AudioCombine sInstance = new AudioCombine();

	public static AudioCombine getInstance() {
		return sInstance;
	}

	public void nativeStartCombine(String recorderPath, int channels, int bits, int sampleRate,
			String musicPath, String decodePath, int type, String outPath) {
		throw new UnsupportedOperationException("no native audio combiner");
	}

	public void nativeFeedCombineRecorderData(byte[] data, int length) {
	}

	public boolean nativeIsCombining() {
		return false;
	}

	public int nativeIsCombiningType() {
		return 0;
	}

	public void nativeCombineRecorderData() {
	}

	public void nativeStopCombine(boolean cancel) {
	}
}

package com.peltavel.lotuspond;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * The thunder sounds: each raw resource is loaded into a SoundPool under the index it was added
 * with, and played at the music stream's volume.
 */
public class SoundManager {
	private SoundPool soundPool;
	private final SparseIntArray sounds = new SparseIntArray();
	private Context context;

	public void initSounds(Context context) {
		this.context = context;
		// At most 4 sounds play at once.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}

	public void addSound(int index, int resId) {
		// load returns the sound ID at once, but the sound plays only after loading has finished.
		sounds.put(index, soundPool.load(context, resId, 1));
	}

	public void playSound(int index) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The cast must come before the division, or integer division gives 0 below full volume.
		// Volume 7 of 15 gives about 0.47.
		float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// An index never added gives ID 0 here.
		soundPool.play(sounds.get(index), volume, volume, 1, 0, 1f);
	}
}

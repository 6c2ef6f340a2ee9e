/*
 * Dispatches three audio-card broadcasts to one IAudioState listener: record a new sound, edit a
 * sound, and close the card. onReceive compares the action against each string in turn and calls
 * the matching callback, pulling from the intent any extra that callback needs.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

public class AudioStateBroadcastReceiver extends BaseBroadcastReceiver {
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction("com.renrovex.cinepic.action.ON_RECORD_NEW_SOUND_ACTION");
			addAction("com.renrovex.cinepic.action.ON_EDIT_SOUND_ACTION");
			addAction("com.renrovex.cinepic.action.ON_CLOSE_CARD_ACTION");
		}
	};
	private IAudioState mAudioListener;

	public AudioStateBroadcastReceiver(IAudioState listener) {
		mAudioListener = listener;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			// The branches mirror the three actions in sFilter; an action matching none of them is
			// ignored.
			if (intent.getAction().equals("com.renrovex.cinepic.action.ON_RECORD_NEW_SOUND_ACTION")) {

				LogUtil.d(getClass(), "ON_RECORD_NEW_SOUND_ACTION");
				mAudioListener.onRecordNewSound();
			} else if (intent.getAction().equals("com.renrovex.cinepic.action.ON_EDIT_SOUND_ACTION")) {

				LogUtil.d(getClass(), "ON_EDIT_SOUND_ACTION");
				// Defaults to false, so an edit request without the extra passes false to
				// onEditSound.
				boolean isFromRecorder = intent.getBooleanExtra("is_from_recorder", false);
				mAudioListener.onEditSound(isFromRecorder);
			} else if (intent.getAction().equals("com.renrovex.cinepic.action.ON_CLOSE_CARD_ACTION")) {

				LogUtil.d(getClass(), "ON_CLOSE_CARD_ACTION");
				// -111 is passed on when audio_button_id is absent.
				int btnId = intent.getIntExtra("audio_button_id", -111);
				mAudioListener.onCloseAudioCard(btnId);
			}

		}
	}

	public static interface IAudioState {
		public void onRecordNewSound();
		public void onEditSound(boolean isFromRecorder);
		public void onCloseAudioCard(int currentBtnId);
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

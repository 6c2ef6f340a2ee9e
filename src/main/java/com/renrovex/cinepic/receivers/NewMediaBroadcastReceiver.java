/*
 * Routes six broadcasts to INewMedia: three ask for new media (photo, video, audio file) and three
 * answer the capture preview's done, cancel and replay buttons. The action strings are private, so
 * senders must use the same literals, and onReceive tests each intent against the shared filter
 * before comparing actions.
 */
package com.renrovex.cinepic.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrovex.cinepic.utils.LogUtil;

/**
 * Requests for new media (photo, video, audio file) and the capture preview's done, cancel and
 * replay buttons. None of these actions carries extras.
 */
public class NewMediaBroadcastReceiver extends BaseBroadcastReceiver {
	private static final String TAKE_PHOTO = "com.renrovex.cinepic.broadcast.EDIT_TAKE_PHOTO_ACTION";
	private static final String MAKE_VIDEO = "com.renrovex.cinepic.broadcast.EDIT_MAKE_VIDEO_ACTION";
	private static final String PICK_AUDIO = "com.renrovex.cinepic.broadcast.EDIT_PICK_AUDIO_ACTION";
	private static final String DONE = "com.renrovex.cinepic.action.CAMERA_DONE_ACTION";
	private static final String CANCEL = "com.renrovex.cinepic.action.CAMERA_CANCEL_ACTION";
	private static final String REPLAY = "com.renrovex.cinepic.action.CAMERA_REPLAY_ACTION";

	/**
	 * The same object tests incoming intents in onReceive and, through getDefaultFilter, registers
	 * the receiver, so the set of actions checked and the set registered cannot drift apart.
	 */
	private static final IntentFilter sFilter = new IntentFilter() {
		{
			addAction(TAKE_PHOTO);
			addAction(MAKE_VIDEO);
			addAction(PICK_AUDIO);
			addAction(DONE);
			addAction(CANCEL);
			addAction(REPLAY);
		}
	};

	private INewMedia mNewMedia;

	public NewMediaBroadcastReceiver(INewMedia newMedia) {
		mNewMedia = newMedia;
	}

	@Override
	public void reset() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!checkIntent(intent, sFilter)) {
			return;
		}
		String action = intent.getAction();
		LogUtil.d(getClass(), "New media action: " + action);
		if (TAKE_PHOTO.equals(action)) {
			mNewMedia.onTakePhoto();
		} else if (MAKE_VIDEO.equals(action)) {
			mNewMedia.onMakeVideo();
		} else if (PICK_AUDIO.equals(action)) {
			mNewMedia.onPickAudio();
		} else if (DONE.equals(action)) {
			mNewMedia.onMediaDone();
		} else if (CANCEL.equals(action)) {
			mNewMedia.onMediaCancel();
		} else {
			// Nothing is compared here: any intent that passed the filter check and matched none
			// of the five actions above calls onMediaReplay.
			mNewMedia.onMediaReplay();
		}
	}

	public static interface INewMedia {
		public void onTakePhoto();

		public void onMakeVideo();

		public void onPickAudio();

		public void onMediaDone();

		public void onMediaCancel();

		public void onMediaReplay();
	}

	public static IntentFilter getDefaultFilter() {
		return sFilter;
	}
}

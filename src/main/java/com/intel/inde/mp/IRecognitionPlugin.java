package com.intel.inde.mp;

import com.intel.inde.mp.domain.Frame;
import com.intel.inde.mp.domain.MediaFormat;

/**
 * Plugin for frame-by-frame video recognition. The editor calls start once, then recognize for
 * each frame, then stop.
 */
public interface IRecognitionPlugin {
	/**
	 * Class defines input parameters for video recognition
	 */
	class RecognitionInput {
		/**
		 * Optional: may stay null when the caller supplies only the frame.
		 */
		private MediaFormat mediaFormat;
		private Frame frame;

		/**
		 * Sets mediaFormat of the input frame. Optional.
		 */
		public void setMediaFormat(MediaFormat mediaFormat) {
			this.mediaFormat = mediaFormat;
		}

		/**
		 * Gets mediaFormat of the input frame. Optional.
		 */
		public MediaFormat getMediaFormat() {
			return mediaFormat;
		}

		/**
		 * Sets the current frame of a video for recognizing
		 */
		public void setFrame(Frame frame) {
			this.frame = frame;
		}

		/**
		 * Gets the current frame of a video for recognizing
		 */
		public Frame getFrame() {
			return frame;
		}
	}

	/**
	 * Recognition output
	 */
	class RecognitionOutput {
		// Put in output results of recognition.
	}

	public interface RecognitionEvent {
		/**
		 * The event is initiated when recognition is complete
		 */
		void onContentRecognized(final IRecognitionPlugin plugin, final RecognitionOutput output);
	}

	/**
	 * The method is called by a video editor. The method prepares the plugin for operation, allocates resources for it.
	 */
	void start();

	/**
	 * The method is called by a video editor. The method frees the resources allocated in start.
	 */
	void stop();

	/**
	 * Recognition method has to be called by a video editor, when the new frame is received for processing.
	 * The method has to return the result of the recognition.
	 * @param input              the frame and its media format
	 * @return                        the result of image recognition
	 */
	RecognitionOutput recognize(final RecognitionInput input);
}

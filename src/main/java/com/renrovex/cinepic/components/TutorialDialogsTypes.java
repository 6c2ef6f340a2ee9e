package com.renrovex.cinepic.components;

import com.renrovex.cinepic.R;

/**
 * The one-time tutorial dialogs. Each is shown once; its "shown" flag is stored under name().
 */
public enum TutorialDialogsTypes {
    SELECT_BACKGROUND(R.string.tutorial_select_background_title, R.string.tutorial_select_background_text),
    DRAG_PINCH_BACKGROUND(R.string.tutorial_drag_pinch_background_title, R.string.tutorial_drag_pinch_background_text),
    VIDEO_TWO_SECONDS(R.string.tutorial_video_two_seconds_title, R.string.tutorial_video_two_seconds_text);

    /**
     * Resource ids of the dialog's title and body strings. Renaming a constant changes the key its
     * shown flag is stored under, so that dialog would show again.
     */
    public final int title;
    public final int text;

    TutorialDialogsTypes(int title, int text) {
        this.title = title;
        this.text = text;
    }
}

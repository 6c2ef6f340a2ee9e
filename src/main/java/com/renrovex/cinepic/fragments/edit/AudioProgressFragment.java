/*
 * Displays audio progress as a bar from 0 to 100 and a percentage label. The values come from an
 * AudioProgressBroadcastReceiver that init puts in the fragment model's receiver map with its
 * default filter. updateProgress clamps each value before showing it.
 */
package com.renrovex.cinepic.fragments.edit;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrovex.cinepic.R;
import com.renrovex.cinepic.fragments.BaseFragment;
import com.renrovex.cinepic.receivers.AudioProgressBroadcastReceiver;
import com.renrovex.cinepic.utils.TextUtils;

/**
 * @see com.renrovex.cinepic.receivers.AudioProgressBroadcastReceiver
 *      UI Updater
 */
public class AudioProgressFragment extends BaseFragment implements AudioProgressBroadcastReceiver.IProgressListener {
    public static final String TAG = "audio_progress_fragment";
    private TextView text;
    private ProgressBar bar;
    private int totalProgress;

    public static AudioProgressFragment newInstance() {
        return new AudioProgressFragment();
    }

    @Override
    protected void init() {
        mFragmentModel.layout = R.layout.f_audio_progress;
        mFragmentModel.receivers.put(new AudioProgressBroadcastReceiver(this),
                AudioProgressBroadcastReceiver.getDefaultFilter());
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        text = (TextView) view.findViewById(R.id.progress_text);
        bar = (ProgressBar) view.findViewById(R.id.progress);
        // Values from the receiver are treated as percentages, so the maximum is fixed at 100.
        bar.setMax(100);

        aq().id(text).typeface(TextUtils.getTypeface(aq().getContext(), "fonts/Roboto-Regular.ttf"));
    }

    @Override
    public void updateProgress(int progress) {
        // Clamps out-of-range values, e.g. -5 shows 0% and 130 shows 100%. bar and text are set in
        // onViewCreated, so this needs that to have run.
        if (progress < 0) progress = 0;
        else if (progress > 100)
            progress = 100;

        bar.setProgress(progress);
        text.setText(progress + "%");
    }
}

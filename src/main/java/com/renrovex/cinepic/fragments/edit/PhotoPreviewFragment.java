package com.renrovex.cinepic.fragments.edit;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.renrovex.cinepic.R;

import java.io.File;

/**
 * Shows the current edit photo under the cancel, replay and done buttons. Taps on those buttons go
 * to the broadcasts inherited from MediaPreviewFragment.
 */
public class PhotoPreviewFragment extends MediaPreviewFragment {
    public static final String TAG = "photo_preview_fragment";

    public static PhotoPreviewFragment newInstance() {
        return new PhotoPreviewFragment();
    }

    @Override
    protected void init() {
        super.init();
        mFragmentModel.layout = R.layout.f_edit_photo_preview;
        // These three ids match the cases handled by the inherited onClick.
        mFragmentModel.setClickIdsFor(this, R.id.camera_cancel, R.id.camera_replay, R.id.camera_done);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String path = mStorage.getCurrentEditPhoto();
        // If no photo path is stored, the image view is left as the layout defines it.
        if (path != null) {
            aq().id(R.id.photo_preview).getImageView().setImageURI(Uri.fromFile(new File(path)));
        }
    }
}

/*
 * Runs the shared edit screen for a project. It registers broadcast receivers whose callbacks land
 * in the methods here, answers fragments' state requests from mStorage, and starts camera, video
 * and audio-picker activities whose results come back through onActivityResult. A picked audio
 * file is converted to M4A in the songs folder, added to the song list file and set as the current
 * edit audio, with progress sent out as local broadcasts. The gallery panel is resized by changing
 * the height of a spacer view: onExpand handles dragging, and onFinishExpand settles it either at
 * the default height captured after the first resume or at a 250 px minimum.
 */
package com.renrovex.cinepic;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.renrovex.cinepic.adapters.items.AudioFileItem;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.fragments.FragmentNavigator;
import com.renrovex.cinepic.fragments.edit.PhotoPreviewFragment;
import com.renrovex.cinepic.fragments.edit.ToolNavigationFragment;
import com.renrovex.cinepic.receivers.EditPatternBroadcastReceiver;
import com.renrovex.cinepic.receivers.FragmentReadyForEditStateBroadcastReceiver;
import com.renrovex.cinepic.receivers.GalleryExpandBroadcastReceiver;
import com.renrovex.cinepic.receivers.LoadFramePatternReceiver;
import com.renrovex.cinepic.receivers.MoreActionsBroadcastReceiver;
import com.renrovex.cinepic.receivers.NewMediaBroadcastReceiver;
import com.renrovex.cinepic.receivers.PatternSwitchBroadcastReceiver;
import com.renrovex.cinepic.receivers.RenderBroadcastReceiver;
import com.renrovex.cinepic.receivers.ToolSwitchBroadcastReceiver;
import com.renrovex.cinepic.utils.AudioPlaybackManager;
import com.renrovex.cinepic.utils.DialogHelper;
import com.renrovex.cinepic.utils.FilePathResolver;
import com.renrovex.cinepic.utils.FileUtils;
import com.renrovex.cinepic.utils.M4AHelper;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseEditProjectActivity extends ShareActivity implements
        ToolSwitchBroadcastReceiver.IToolSwitch,
        FragmentReadyForEditStateBroadcastReceiver.ICurrentState,
        PatternSwitchBroadcastReceiver.IPatternSwitch,
        NewMediaBroadcastReceiver.INewMedia,
        GalleryExpandBroadcastReceiver.IExpand,
        LoadFramePatternReceiver.ITileSpacePattern,
        EditPatternBroadcastReceiver.IEditPattern,
        MoreActionsBroadcastReceiver.IMoreActions,
        RenderBroadcastReceiver.IRenderListener {

    /**
     * Request codes that onActivityResult switches on to tell the camera photo, camera video and
     * audio picker results apart.
     */
    private static final int PHOTO_CAMERA_REQUEST = 11111;
    private static final int VIDEO_CAMERA_REQUEST = 22222;
    public static final int AUDIO_FILE_REQUEST = 33333;
    /**
     * Optional lifecycle hooks set by a subclass; onResume and onPause call it only when it is
     * non-null.
     */
    protected Callback mCallback;

    /**
     * Spacer above the gallery. forceExpand shrinks it to 250 px before broadcasting the expanded
     * state, and forceCollapse restores its default height.
     */
    private View mGalleryTopMargin;
    /**
     * Stays -1 until the delayed runnable in onResume records the spacer's laid-out height;
     * forceCollapse animates back to this value.
     */
    private int mTopMarginDefaultHeight = -1;
    private ViewGroup.LayoutParams mTopMarginDefaultParams;
    /**
     * Combined conversion progress on a 0 to 100 scale, sent with each ON_CHANGE_PROGRESS
     * broadcast.
     */
    private int audioProgress = -1;
    /**
     * Set once an mp3_to_wav phase is reported, so the later wav_to_m4a progress fills only the
     * second half of the scale.
     */
    private boolean isFromMp3 = false;

    /**
     * Empty lifecycle hooks that a subclass overrides and assigns to mCallback so they run on
     * resume and pause.
     */
    public class Callback {

        void onResume() {
        }

        void onPause() {
        }
    }

    @Override
    protected void init() {
        super.init();
        // Each receiver is built with this activity as its listener and paired with its default
        // filter in the model's receiver map.
        mActivityModel.receivers.put(new ToolSwitchBroadcastReceiver(this), ToolSwitchBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new FragmentReadyForEditStateBroadcastReceiver(this), FragmentReadyForEditStateBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new PatternSwitchBroadcastReceiver(this), PatternSwitchBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new NewMediaBroadcastReceiver(this), NewMediaBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new GalleryExpandBroadcastReceiver(this), GalleryExpandBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new LoadFramePatternReceiver(this), LoadFramePatternReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new EditPatternBroadcastReceiver(this), EditPatternBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new MoreActionsBroadcastReceiver(this), MoreActionsBroadcastReceiver.getDefaultFilter());
        mActivityModel.receivers.put(new RenderBroadcastReceiver(this), RenderBroadcastReceiver.getDefaultFilter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGalleryTopMargin = aq().id(R.id.empty_area_space).getView();

        // Tool selections and the current edit media are cleared each time the screen is created.
        ToolNavigationFragment.resetStaticSelections();
        mStorage.resetCurrentEditMedia();
        // The whole edit state is cleared only when the launching intent has no id extra, so an
        // intent that carries an id keeps the stored state.
        if (getIntent() == null || getIntent().getStringExtra("id") == null) {
            mStorage.resetCurrentEditState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCallback != null) {
            mCallback.onResume();
        }
        // A playback manager is created on every resume, and onPause releases its player.
        AudioPlaybackManager.newInstance(mStorage, mHandler);

        // The height is read after 400 ms because a view reports a height only after layout. The
        // -1 check keeps the first values, so later resumes, perhaps mid-expansion, cannot
        // overwrite the default.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTopMarginDefaultHeight == -1) {
                    mTopMarginDefaultHeight = mGalleryTopMargin.getHeight();
                    mTopMarginDefaultParams = mGalleryTopMargin.getLayoutParams();
                }
            }
        }, 400);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCallback != null) {
            mCallback.onPause();
        }
        if (AudioPlaybackManager.getInstance() != null) {
            AudioPlaybackManager.getInstance().releasePlayer();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void sendCurrentEditState(String requesterFragmentTag) {
        // Each requester tag maps to one action and extra: the tool navigation and pattern
        // fragments get the current tool, and the pattern tool fragment gets the current pattern.
        // Any other tag leaves intent null, and nothing is sent.
        Intent intent = null;

        if (requesterFragmentTag.equals("tool_navigation_fragment")) {
            intent = new Intent("com.renrovex.cinepic.broadcast.CURRENT_TOOL_SELECTION_ACTION");
            intent.putExtra("edit_current_tool", mStorage.getCurrentEditTool());
        } else if (requesterFragmentTag.equals("pattern_tool_fragment")) {
            intent = new Intent("com.renrovex.cinepic.broadcast.CURRENT_PATTERN_SELECTION_ACTION");
            intent.putExtra("edit_current_pattern", mStorage.getCurrentEditPattern());
        } else if (requesterFragmentTag.equals("pattern_fragment")) {
            intent = new Intent("com.renrovex.cinepic.broadcast.CURRENT_STATE_TOOL_ACTION");
            intent.putExtra("edit_current_tool", mStorage.getCurrentEditTool());
        }

        if (intent != null) {
            // sendBroadcastSync delivers to the registered receivers before it returns, so the
            // requester gets its answer within this call.
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(intent);
        }
    }

    /**
     * Stores the newly selected edit tool.
     * @param toolTag New tool
     */
    @Override
    public void onSwitchTool(String toolTag) {
        mStorage.setCurrentEditTool(toolTag);
    }

    /**
     * Stores the selected pattern and shows its fragment.
     * @param patternTag Tag of the selected pattern.
     */
    @Override
    public void onSwitchPattern(String patternTag, boolean runVideo) {
        // Stored before the fragment is shown, so state requests answered by sendCurrentEditState
        // return the new pattern.
        mStorage.setCurrentEditPattern(patternTag);
        FragmentNavigator.showPatternFragment(this, patternTag, runVideo, false);
    }

    @Override
    public void onPickAudio() {
        // The chosen content comes back under AUDIO_FILE_REQUEST and is handled in onSongSelected.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        startActivityForResult(intent, AUDIO_FILE_REQUEST);
    }

    @Override
    public void onTakePhoto() {
        // Without the camera permission, the permission is requested first and the photo is taken
        // only if it is granted; a denial ends the action silently.
        if (!Assent.isPermissionGranted(Manifest.permission.CAMERA)) {
            Assent.requestPermissions(new AssentCallback() {
                @Override
                public void onPermissionResult(PermissionResultSet result) {
                    if (result.allPermissionsGranted()) {
                        takePhoto();
                    }
                }
            }, 70, Manifest.permission.CAMERA);
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        // The name uses whole seconds since the epoch, so a capture at 1700000000123 ms becomes
        // CP_1700000000.jpg in the photos folder.
        File mediaFile = new File(Constants.getPhotosPath(), "CP_" + System.currentTimeMillis() / 1000L + ".jpg");
        // Recorded for PhotoPreviewFragment, which shows this photo once the camera returns.
        mStorage.setCurrentEditPhoto(mediaFile.getPath());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is given this file URI as its output location.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
        startActivityForResult(intent, PHOTO_CAMERA_REQUEST);
    }

    @Override
    public void onMakeVideo() {
        // Same permission flow as onTakePhoto, ending in a video capture instead.
        if (!Assent.isPermissionGranted(Manifest.permission.CAMERA)) {
            Assent.requestPermissions(new AssentCallback() {
                @Override
                public void onPermissionResult(PermissionResultSet result) {
                    if (result.allPermissionsGranted()) {
                        makeVideo();
                    }
                }
            }, 70, Manifest.permission.CAMERA);
        } else {
            makeVideo();
        }
    }

    private void makeVideo() {
        // Named like photos but with a CP_video_ prefix and an .m4v extension; unlike takePhoto,
        // the path is not stored in mStorage.
        File mediaFile = new File(Constants.getPhotosPath(), "CP_video_" + System.currentTimeMillis() / 1000L + ".m4v");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
        startActivityForResult(intent, VIDEO_CAMERA_REQUEST);
    }

    @Override
    public void onMediaDone() {
        // The preview is removed first, and the gallery update is broadcast 400 ms later.
        closeMediaPreview();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(BaseEditProjectActivity.this).sendBroadcastSync(new Intent("com.renrovex.cinepic.broadcast.UPDATE_GALLERY_ACTION"));
            }
        }, 400);
    }

    @Override
    public void onMediaCancel() {
        closeMediaPreview();
    }

    @Override
    public void onMediaReplay() {
        closeMediaPreview();
        // Replay discards the preview and starts a new capture through the permission check, which
        // stores a new photo path.
        onTakePhoto();
    }

    private void closeMediaPreview() {
        // Does nothing when no fragment with the preview tag is attached, as after a video result.
        Fragment preview = getSupportFragmentManager().findFragmentByTag(PhotoPreviewFragment.TAG);
        if (preview != null) getSupportFragmentManager().beginTransaction().remove(preview).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_CAMERA_REQUEST:
                    Uri contentUri = (data != null) ? data.getData() : null;
                    // Any content URI returned by the camera is deleted; when data is null, a null
                    // URI is passed.
                    FileUtils.delete(getContentResolver(), contentUri);
                    // The photo is shown for review; its Done button calls onMediaDone.
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                            PhotoPreviewFragment.newInstance(), PhotoPreviewFragment.TAG).commit();
                    break;
                case VIDEO_CAMERA_REQUEST:
                    // Videos skip the preview and go straight to the gallery update path.
                    onMediaDone();
                    break;
                case AUDIO_FILE_REQUEST:
                    if (data != null) {
                        // A result with a null data intent is ignored.
                        onSongSelected(data.getData());
                    }
                    break;
            }
        }
    }

    private void onSongSelected(Uri uri) {
        AudioFileItem item;
        try {
            // The content URI is resolved to a file path. Any exception from resolving it or
            // building the item shows an error toast and stops the import.
            item = new AudioFileItem(new File(FilePathResolver.getPath(this, uri)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.error_cannot_load_audio, Toast.LENGTH_LONG).show();
            return;
        }

        if (FileUtils.isSupportedAudioFile(item.getFile())) {
            AudioFileItem finalItem = item;
            // The destination keeps the base name with an .m4a extension, so track.mp3 becomes
            // track.m4a in the songs folder. The duplicate check runs on this destination, not on
            // the source.
            File dstFile = new File(Constants.getSongsPath(), FileUtils.trimExtension(item.getFile().getName()) + ".m4a");

            if (songNotUnique(dstFile)) {
                DialogHelper.showAlertDialog(this, R.string.alert, R.string.song_already_listed, R.string.ok);
            } else {
                // The progress fragment is shown before conversion starts and is closed in
                // onComplete or onError.
                FragmentNavigator.showAudioProgressFragment(this);
                // Reset for each import, so an earlier mp3 conversion does not halve this one's
                // progress.
                isFromMp3 = false;
                M4AHelper.convertAudioTrackToM4A(aq().getContext(), item.getFile(), dstFile, new M4AHelper.ProgressListener() {
                    @Override
                    public void updateProgress(final int progress, String progressPhase) {
                        // Maps phase progress onto one 0 to 100 scale. For example, mp3_to_wav at
                        // 60 gives 30; wav_to_m4a at 60 gives 80 after an mp3 phase, or 60 without
                        // one. waveform_parse progress is used as is.
                        if (progressPhase.equals("waveform_parse")) {
                            audioProgress = progress;
                        }
                        if (progressPhase.equals("mp3_to_wav")) {
                            isFromMp3 = true;
                            audioProgress = progress / 2;
                        } else if (progressPhase.equals("wav_to_m4a")) {
                            if (!isFromMp3) {
                                audioProgress = progress;
                            } else {
                                audioProgress = progress / 2 + 50;
                            }
                        }
                        // Posted to the UI thread so the broadcast goes out there, whichever
                        // thread reports progress. audioProgress is read when the runnable runs,
                        // so it may already hold a later value.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.renrovex.cinepic.action.ON_CHANGE_PROGRESS_ACTION") {{
                                    putExtra("audio_progress", audioProgress);
                                }});
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        // The item now points to the converted file. Its text form goes into the
                        // song list file that songNotUnique reads, so the same destination is
                        // refused on the next import.
                        finalItem.setFile(dstFile);
                        FileUtils.writeStringToFile(finalItem.toString(), Constants.getSongListFilePath(), true);

                        // The converted file becomes the current edit audio before the progress
                        // fragment closes.
                        mStorage.setCurrentEditAudio(dstFile.getAbsolutePath());
                        FragmentNavigator.closeAudioProgressFragment(BaseEditProjectActivity.this);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Sent 500 ms after the progress fragment closes, with
                                // is_from_recorder set to false.
                                LocalBroadcastManager.getInstance(aq().getContext()).sendBroadcastSync(new Intent("com.renrovex.cinepic.action.ON_EDIT_SOUND_ACTION") {{
                                    putExtra("is_from_recorder", false);
                                }});
                            }
                        }, 500);
                    }

                    @Override
                    public void onError() {
                        if (dstFile != null) {
                            // Any partly written destination file is removed before the progress
                            // fragment closes and the import error is shown.
                            dstFile.delete();
                        }
                        FragmentNavigator.closeAudioProgressFragment(BaseEditProjectActivity.this);
                        DialogHelper.showAlertDialog(BaseEditProjectActivity.this, R.string.alert, R.string.file_cant_be_imported, R.string.ok);
                    }
                });
            }
        } else {
            // Files that FileUtils does not accept as audio get an alert, and no conversion
            // starts.
            DialogHelper.showAlertDialog(this, R.string.alert, R.string.not_supported_file_format, R.string.ok);
        }
    }

    /**
     * Checks whether the song list file already contains the given file.
     * @param fileToCheck File that we check.
     * @return True if a song with the same absolute path is already listed.
     */
    private boolean songNotUnique(File fileToCheck) {
        boolean result = false;
        ArrayList<AudioFileItem> songList = new ArrayList<>();
        String[] songLines = FileUtils.readFileAsString(Constants.getSongListFilePath()).split("\n");

        // Empty lines are skipped. Entries are inserted at the front, which reverses their order
        // but does not change the result.
        for (String songLine : songLines) {
            if (!songLine.equals("")) {
                songList.add(0, new AudioFileItem(songLine));
            }
        }

        // Returns true at the first entry whose file has the same absolute path as fileToCheck.
        // Entries without a file are ignored, and an empty list gives false.
        for (AudioFileItem song : songList) {
            if (song.getFile() != null && song.getFile().getAbsolutePath().equals(fileToCheck.getAbsolutePath())) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void onExpand(int delta) {
        int currentTopHeight = mGalleryTopMargin.getHeight();

        // A drag step that would take the height below 250 px is cancelled. For example, a height
        // of 300 with delta -80 would give 220, so the spacer stays at 300.
        if (currentTopHeight + delta < 250) {
            delta = 0;
        }

        // Fresh params replace the old ones on every step, and an expanding-state broadcast
        // follows.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, currentTopHeight + delta);
        mGalleryTopMargin.setLayoutParams(params);
        LocalBroadcastManager.getInstance(BaseEditProjectActivity.this).sendBroadcastSync(new Intent("com.renrovex.cinepic.action.GALLERY_EXPANDING_STATE_ACTION"));
    }

    @Override
    public void onFinishExpand() {
        int h = mGalleryTopMargin.getHeight();
        // On release, a spacer taller than half the screen collapses back to its default height;
        // otherwise it expands. On a 1920 px tall screen, a 1000 px spacer collapses and a 900 px
        // one expands.
        int middleBound = getResources().getDisplayMetrics().heightPixels / 2;

        if (h > middleBound) {
            forceCollapse();
        } else {
            forceExpand();
        }
    }

    @Override
    public void forceCollapse() {
        mGalleryTopMargin.clearAnimation();
        final int height = mGalleryTopMargin.getHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Interpolates from the starting height to mTopMarginDefaultHeight. On the last
                // frame, the saved default params are restored and a collapsed-state broadcast is
                // sent.
                mGalleryTopMargin.getLayoutParams().height = interpolatedTime == 1 ? mTopMarginDefaultHeight :
                        (int) (height + (mTopMarginDefaultHeight - height) * interpolatedTime);

                if (interpolatedTime == 1) {
                    mGalleryTopMargin.setLayoutParams(mTopMarginDefaultParams);
                    LocalBroadcastManager.getInstance(BaseEditProjectActivity.this).sendBroadcastSync(new Intent("com.renrovex.cinepic.action.GALLERY_COLLAPSED_STATE_ACTION"));
                }
                mGalleryTopMargin.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setInterpolator(new AccelerateInterpolator());
        // Duration is one ms per 6 px of travel: going from 300 to a 900 px default gives 600 / 6
        // = 100 ms.
        a.setDuration(Math.abs((mTopMarginDefaultHeight - height) / 6));
        mGalleryTopMargin.setAnimation(a);
        mGalleryTopMargin.animate();
    }

    @Override
    public void forceExpand() {
        mGalleryTopMargin.clearAnimation();
        final int height = mGalleryTopMargin.getHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // On the last frame, fresh 250 px params are set and an expanded-state
                    // broadcast is sent.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250);
                    mGalleryTopMargin.setLayoutParams(params);
                    LocalBroadcastManager.getInstance(BaseEditProjectActivity.this).sendBroadcastSync(new Intent("com.renrovex.cinepic.action.GALLERY_EXPANDED_STATE_ACTION"));
                } else {
                    // The spacer shrinks toward 250 px. With a height of 900, time 0.5 leaves 450;
                    // time 0.8 would leave 180, so the height is held at 250.
                    int newHeight = (int) (height * interpolatedTime);

                    // keep at least 250 px of top margin
                    if (height - newHeight < 250) {
                        newHeight = height - 250;
                    }
                    mGalleryTopMargin.getLayoutParams().height = height - newHeight;
                    mGalleryTopMargin.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setInterpolator(new AccelerateInterpolator());
        // Duration is height / 6 ms, so a 900 px spacer takes 150 ms.
        a.setDuration(height / 6);
        mGalleryTopMargin.setAnimation(a);
        mGalleryTopMargin.animate();
    }
}

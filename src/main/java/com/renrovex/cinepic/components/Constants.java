/*
 * Shared fixed strings for the app: Intent action names and extra keys, keys for saved editing
 * state, file-name patterns, and paths under external storage. Several path fields are built at
 * class load from getFilesPath by nesting format patterns, so they keep String.format placeholders
 * that callers fill in order: first a project string, then a tile number. The getter methods
 * compute storage paths on each call, and most of them also create their folders or the song list
 * file.
 */
package com.renrovex.cinepic.components;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * All members are static, and loading the class evaluates the path fields, which reads the
 * external storage root once and fixes it in those strings.
 */
public final class Constants {

    /**
     * Intent extras are looked up by exact key, so the sender and the reader must both use this
     * constant rather than a retyped value.
     */
    public static final String BUTTON_ID_EXTRA = "btn_id";

    /**
     * An IntentFilter matches an action only by exact string equality, so editing one of these
     * values disconnects any sender or receiver still using the old one.
     */
    public static final String PATTERN_SWITCHED_ACTION =
            "com.renrovex.cinepic.broadcast.PATTERN_SWITCHED_ACTION";
    public static final String TOOL_SWITCHED_ACTION =
            "com.renrovex.cinepic.broadcast.TOOL_SWITCHED_ACTION";
    public static final String CURRENT_PATTERN_SELECTION_ACTION =
            "com.renrovex.cinepic.broadcast.CURRENT_PATTERN_SELECTION_ACTION";
    public static final String CURRENT_TOOL_SELECTION_ACTION =
            "com.renrovex.cinepic.broadcast.CURRENT_TOOL_SELECTION_ACTION";
    public static final String CURRENT_STATE_TOOL_ACTION =
            "com.renrovex.cinepic.broadcast.CURRENT_STATE_TOOL_ACTION";
    public static final String FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION =
            "com.renrovex.cinepic.broadcast.FRAGMENT_READY_TO_GET_CURRENT_EDIT_STATE_ACTION";
    public static final String TABS_NEED_TO_COLLAPSE_ACTION =
            "com.renrovex.cinepic.broadcast.TABS_NEED_TO_COLLAPSE";
    public static final String SHADOW_NEED_TO_COLLAPSE_ACTION =
            "com.renrovex.cinepic.broadcast.SHADOW_NEED_TO_COLLAPSE_ACTION";
    public static final String SHADOW_NEED_TO_EXPAND_ACTION =
            "com.renrovex.cinepic.broadcast.SHADOW_NEED_TO_EXPAND_ACTION";
    public static final String EDIT_MAKE_VIDEO_ACTION =
            "com.renrovex.cinepic.broadcast.EDIT_MAKE_VIDEO_ACTION";
    public static final String EDIT_TAKE_PHOTO_ACTION =
            "com.renrovex.cinepic.broadcast.EDIT_TAKE_PHOTO_ACTION";
    public static final String EDIT_PICK_AUDIO_ACTION =
            "com.renrovex.cinepic.broadcast.EDIT_PICK_AUDIO_ACTION";
    public static final String CAMERA_FLIP_ACTION =
            "com.renrovex.cinepic.broadcast.CAMERA_FLIP_ACTION";
    public static final String CAMERA_FLASH_MODE_ACTION =
            "com.renrovex.cinepic.broadcast.CAMERA_FLASH_MODE_ACTION";
    /**
     * The short extra keys are placed between the action names and, unlike the actions, carry no
     * package prefix.
     */
    public static final String CAMERA_FLASH_MODE_EXTRA = "flash_mode";
    public static final String CAMERA_TIMER_ACTION =
            "com.renrovex.cinepic.broadcast.CAMERA_TIMER_ACTION";
    public static final String CAMERA_TAKE_SHOT_ACTION =
            "com.renrovex.cinepic.broadcast.CAMERA_TAKE_SHOT_ACTION";
    public static final String CAMERA_TIMER_MODE_EXTRA = "timer_mode";
    public static final String UPDATE_GALLERY_ACTION =
            "com.renrovex.cinepic.broadcast.UPDATE_GALLERY_ACTION";
    public static final String PATTERN_TAG_EXTRA = "pattern_tag";
    public static final String TOOL_TAG_EXTRA = "tool_tag";
    public static final String CANCEL_MEDIA_ACTION =
            "com.renrovex.cinepic.broadcast.CANCEL_MEDIA_ACTION";
    public static final String AUDIO_BUTTON_ID_EXTRA = "audio_button_id";
    public static final String CAMERA_RECORD_ACTION =
            "com.renrovex.cinepic.broadcast.CAMERA_RECORD_ACTION";
    public static final String RECORDER_FLAG_EXTRA = "is_from_recorder";
    public static final String EDIT_REQUESTER_TAG = "edit_requester_tag";
    /**
     * These action values leave out the broadcast segment, and some use an action segment instead.
     * They are told apart only by the full string, so a new value must not collide with an
     * existing one.
     */
    public static final String EDIT_TILE_VIDEO_ACTION =
            "com.renrovex.cinepic.edit_tile_video";
    public static final String EDIT_VIDEO_ACTION =
            "com.renrovex.cinepic.edit_video";
    public static final String EDIT_BACKGROUND_ACTION =
            "com.renrovex.cinepic.edit_background";
    public static final String EDIT_AUDIO_ACTION =
            "com.renrovex.cinepic.edit_audio";
    public static final String ON_EDIT_SOUND_ACTION =
            "com.renrovex.cinepic.action.ON_EDIT_SOUND_ACTION";
    public static final String ON_RECORD_NEW_SOUND_ACTION =
            "com.renrovex.cinepic.action.ON_RECORD_NEW_SOUND_ACTION";
    public static final String ON_CHANGE_PROGRESS_ACTION =
            "com.renrovex.cinepic.action.ON_CHANGE_PROGRESS_ACTION";
    public static final String PROGRESS_EXTRA = "audio_progress";
    public static final String EDIT_TILE_PHOTO_ACTION =
            "com.renrovex.cinepic.edit_tile_photo";
    public static final String ON_CLOSE_CARD_ACTION =
            "com.renrovex.cinepic.action.ON_CLOSE_CARD_ACTION";
    public static final String PATTERN_CHECK_SPACE_ACTION =
            "com.renrovex.cinepic.check_space";
    public static final String PATTERN_FILL_SPACE_ACTION =
            "com.renrovex.cinepic.space";
    public static final String DO_GALLERY_EXPAND_ACTION =
            "com.renrovex.cinepic.action.DO_GALLERY_EXPAND_ACTION";
    public static final String ON_STOP_GALLERY_EXPAND_ACTION =
            "com.renrovex.cinepic.action.ON_STOP_GALLERY_EXPAND_ACTION";
    public static final String ON_FORCE_GALLERY_COLLAPSE_ACTION =
            "com.renrovex.cinepic.action.ON_FORCE_GALLERY_COLLAPSE_ACTION";
    public static final String ON_FORCE_GALLERY_EXPAND_ACTION =
            "com.renrovex.cinepic.action.ON_FORCE_GALLERY_EXPAND_ACTION";
    /**
     * Whatever type is stored under this key must be read back with the same typed getter, because
     * a Bundle returns the default value when the types do not match.
     */
    public static final String GALLERY_EXPAND_DELTA_EXTRA = "gallery_expand_delta";
    public static final String CAMERA_DONE_ACTION =
            "com.renrovex.cinepic.action.CAMERA_DONE_ACTION";
    public static final String CAMERA_CANCEL_ACTION =
            "com.renrovex.cinepic.action.CAMERA_CANCEL_ACTION";
    public static final String CAMERA_REPLAY_ACTION =
            "com.renrovex.cinepic.action.CAMERA_REPLAY_ACTION";
    public static final String GALLERY_EXPANDING_STATE_ACTION =
            "com.renrovex.cinepic.action.GALLERY_EXPANDING_STATE_ACTION";
    public static final String GALLERY_EXPANDED_STATE_ACTION =
            "com.renrovex.cinepic.action.GALLERY_EXPANDED_STATE_ACTION";
    public static final String GALLERY_COLLAPSED_STATE_ACTION =
            "com.renrovex.cinepic.action.GALLERY_COLLAPSED_STATE_ACTION";
    /**
     * Render action names, plus keys for the render error, value and follow-up action extras.
     */
    public static final String RENDER_PROJECT_ACTION = "com.renrovex.cinepic.render_project";
    public static final String RENDER_PROJECT_WITH_POST_ACTION = "com.renrovex.cinepic.render_project_with_post_action";
    public static final String RENDER_PROJECT_ERROR = "render_project_error";
    public static final String RENDER_PROJECT_VALUE = "render_project_value";
    public static final String RENDER_POST_ACTION_EXTRA = "render_post_action_extra";

    public static final String TRIM_PREVIEW_ACTION = "com.renrovex.cinepic.trim_preview";

    /**
     * Keys for stored editor values such as the current project, the current selections and the
     * audio crop bounds. A renamed key no longer finds data saved under the old name.
     */
    public static final String CURRENT_PROJECT_ID = "current_project_id";
    public static final String ID = "id";
    public static final String EDIT_CURRENT_PATTERN = "edit_current_pattern";
    public static final String EDIT_CURRENT_TOOL = "edit_current_tool";
    public static final String EDIT_CURRENT_TILE_TAB = "edit_current_tile_tab";
    public static final String EDIT_CURRENT_VIDEO = "edit_current_video";
    public static final String EDIT_CURRENT_PHOTO = "edit_current_photo";
    public static final String EDIT_CURRENT_BACKGROUND = "current_background";
    public static final String EDIT_CURRENT_AUDIO = "edit_current_audio";
    public static final String EDIT_CURRENT_AUDIO_CROP_START = "edit_current_audio_crop_start";
    public static final String EDIT_CURRENT_AUDIO_CROP_END = "edit_current_audio_crop_end";
    public static final String EDIT_CURRENT_AUDIO_TAB = "edit_current_audio_tab";
    public static final String LAST_SEARCH_TRACK = "search_track";
    public static final String LAST_TRACK_LIST = "track_list";

    public static final String CACHE_RENDER_FRAME = "cache_render_frame";

    public static final String APP_NAME = "cinepic_app_name";

    /**
     * Each format takes one string argument. For example, String.format(CLIP_FORMAT, "7") gives
     * "cinepic_7.mp4", and CLIP_PREVIEW_FORMAT gives "cinepic_7.jpg" for the same id.
     */
    public static final String PROJECT_FORMAT = "cinepic_%s";
    public static final String CLIP_FORMAT = "cinepic_%s.mp4";
    public static final String CLIP_FORMAT_RENDER = "render_cinepic_%s.mp4";
    public static final String CLIP_FORMAT_RENDER_AUDIO = "render_audio_cinepic_%s.mp4";
    public static final String CLIP_PREVIEW_FORMAT = "cinepic_%s.jpg";

    /**
     * %d needs an integer argument, and passing a String throws IllegalFormatConversionException.
     * Tile 2 gives "tile_2".
     */
    public static final String TILE_DIR_FORMAT = "tile_%d";
    public static final String TILE_IMAGE = "image.jpg";
    public static final String TILE_IMAGE_BUF = "image-buf.jpg";
    public static final String TILE_VIDEO_TO_PREPARE = "video-buf.mp4";
    public static final String TILE_PREVIEW_VIDEO = "video.mp4";
    public static final String TILE_BUF_DIR = "buffer";

    public static final String DEFAULT_VIDEO = "tile.mp4";
    public static final String EMPTY_CLIP = "empty_clip.mp4";

    public static final String FRAMES = ".frames";
    /**
     * Computed once during class initialization from getFilesPath, so a storage root that changes
     * later is not reflected in these fields.
     */
    public static final String PATTERNS_DIR = new File(getFilesPath(), "patterns").getPath();
    public static final String TRIM_VIDEO_FRAMES_DIR = new File(getFilesPath(), "trim_frames").getPath();
    public static final String PROJECTS_DIR = new File(getFilesPath(), ".projects").getPath();
    public static final String PROJECTS_INFO = "info.json";

    /**
     * Takes two arguments: a frame number zero-padded to two digits and a trailing string. Frame 7
     * with ".jpg" gives ".frame-07.jpg". Frame 123 is not truncated and gives ".frame-123.jpg".
     */
    public static final String FRAME_FILE_NAME_FORMAT = ".frame-%02d%s";

    /**
     * Still contains the %s from PROJECT_FORMAT, so it is a pattern rather than a real folder
     * until it is formatted with a project string.
     */
    public static final String PROJECT_DIR = new File(PROJECTS_DIR, PROJECT_FORMAT).getPath();
    /**
     * Has no placeholder: the empty clip sits directly in the projects folder, apart from any
     * single project.
     */
    public static final String EMPTY_CLIP_PATH = new File(PROJECTS_DIR, EMPTY_CLIP).getPath();
    /**
     * Carries %s and then %d, so format it with the project string first and the tile number
     * second. Project "a1" with tile 3 gives .../.projects/cinepic_a1/tile_3/buffer. Swapping the
     * two arguments throws, because %d would receive a String.
     */
    public static final String TILE_BUF_DIR_FORMAT = new File(
            new File(PROJECT_DIR, TILE_DIR_FORMAT).getPath(), TILE_BUF_DIR).getPath();
    /**
     * Takes the same two arguments, and the result ends in buffer/.frames inside the tile folder.
     */
    public static final String TILE_BUF_DIR_FRAMES_FORMAT = new File(
            new File(PROJECT_DIR, TILE_DIR_FORMAT).getPath(), TILE_BUF_DIR + File.separator + FRAMES).getPath();
    /**
     * Takes one %s argument, the project string, and gives the cache_render_frame folder inside
     * that project.
     */
    public static final String CACHE_RENDER_DIR_FORMAT = new File(PROJECT_DIR, CACHE_RENDER_FRAME).getPath();
    /**
     * Uses the same %s-then-%d order as the buffer pattern but stops at the tile folder itself.
     */
    public static final String TILE_DIR_PATH_FORMAT = new File(new File(PROJECT_DIR, TILE_DIR_FORMAT).getPath()).getPath();

    public static final String FIRST_LAUNCH = "first_launch";
    public static final String START_OVER = "start_over";

    /**
     * Both store formats take the application id as their single %s. The first uses an http web
     * address, and the second uses the market scheme.
     */
    public static final String GOOGLE_PLAY_BASE_URL =
            "http://play.google.com/store/apps/details?id=%s";
    public static final String GOOGLE_PLAY_BASE_APP =
            "market://details?id=%s";
    public static final String SUPPORT_MAIL = "support@app.example";
    public static final String SUPPORT_URI = "http://app.example/";

    public static final String RATING = "rating";
    public static final String SHARE_ID = "share_id";

    /**
     * Action names for app-level commands. They follow the same exact-match rule as the broadcast
     * actions above.
     */
    public static final String ACTION_SHARE = "com.renrovex.cinepic.share";
    public static final String ACTION_RESET_PLAYBACK = "com.renrovex.cinepic.reset_playback";
    public static final String ACTION_PURCHASE = "com.renrovex.cinepic.purchase";
    public static final String ACTION_SHARE_DIALOG = "com.renrovex.cinepic.share_dialog";
    public static final String ACTION_START_OVER = "com.renrovex.cinepic.start_over";
    public static final String ACTION_REMOVE_WATERMARK = "com.renrovex.cinepic.remove_watermark";
    public static final String WATERMARK_SKU = "com.renrovex.cinepic.unlocked";
    public static final String ENCRYPTED_WATERMARK_DATA_1 = "audio_data";
    public static final String ENCRYPTED_WATERMARK_DATA_2 = "audio_source_data";

    /**
     * Joins the external storage root with Android/data/<package>/files using the platform
     * separator. Nothing is created on disk, and the storage root is queried again on every call.
     */
    public static String getFilesPath() {
        return Environment.getExternalStorageDirectory()
                + File.separator
                + "Android"
                + File.separator
                + "data"
                + File.separator
                + "com.renrovex.cinepic"
                + File.separator
                + "files";
    }


    /**
     * Uses the same prefix as getFilesPath plus a videos folder. Unlike the photo and audio
     * getters, it does not create the directory.
     */
    public static String getVideosPath() {
        return Environment.getExternalStorageDirectory()
                + File.separator
                + "Android"
                + File.separator
                + "data"
                + File.separator
                + "com.renrovex.cinepic"
                + File.separator
                + "files"
                + File.separator
                + "videos";
    }

    /**
     * File(File, String) resolves the child's leading separator against the storage root, giving
     * <root>/Cinepic/photos. mkdirs creates any missing folders on each call before the absolute
     * path is returned.
     */
    public static String getPhotosPath() {
        File file = new File(Environment.getExternalStorageDirectory(), File.separator + "Cinepic" + File.separator + "photos");
        file.mkdirs();
        return file.getAbsolutePath();
    }

    public static String getRecordsPath() {
        File file = new File(Environment.getExternalStorageDirectory(), File.separator + "Cinepic" + File.separator + "audio");
        file.mkdirs();
        return file.getAbsolutePath();
    }

    /**
     * Nested one level under the records folder, so mkdirs here also creates the audio folder when
     * it is missing.
     */
    public static String getSongsPath() {
        File file = new File(Environment.getExternalStorageDirectory(), File.separator + "Cinepic"
                + File.separator + "audio" + File.separator + "songs");
        file.mkdirs();
        return file.getAbsolutePath();
    }

    /**
     * Goes through getSongsPath, so the songs folder exists before the list file is created in it.
     */
    public static File getSongListFilePath() {
        File listFile = new File(getSongsPath(), "list");
        // createNewFile runs only when the file is absent. If it throws, the stack trace is
        // printed and the File is still returned, so callers can receive a path that does not
        // exist on disk.
        if (!listFile.exists()) {
            try {
                listFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return listFile;
    }
}

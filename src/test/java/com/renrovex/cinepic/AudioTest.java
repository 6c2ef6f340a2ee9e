/*
 * Robolectric tests that drive the audio tool of the project editor through its views, local
 * broadcasts and storage, with media codecs, extractor tracks and metadata supplied through
 * Robolectric shadows. setUp registers codecs that copy each input buffer to the output, so PCM
 * written by the pcm, wav and mp3 helpers comes out of a decode unchanged. Most tests first call
 * openAudioTool, which fills the editor and tool fields that list, card, pickAudio, editSound and
 * recordProgress read, so those helpers need it first. Work that runs off the main thread is
 * awaited with waitFor, which keeps draining the main looper, while delayed UI work is stepped
 * with idle. Results are checked through InternalStorage, the song list file, the current project,
 * toasts and the latest dialog.
 */
package com.renrovex.cinepic;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrovex.cinepic.adapters.items.AudioFileItem;
import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.components.InternalStorage;
import com.renrovex.cinepic.fragments.FragmentNavigator;
import com.renrovex.cinepic.fragments.edit.AudioEditFragment;
import com.renrovex.cinepic.fragments.edit.AudioToolFragment;
import com.renrovex.cinepic.fragments.edit.gallery.MusicGalleryFragment;
import com.renrovex.cinepic.fragments.edit.gallery.RecordGalleryFragment;
import com.renrovex.cinepic.search.ItunesSearchServer;
import com.renrovex.cinepic.utils.AudioPlaybackManager;
import com.renrovex.cinepic.utils.FileUtils;
import com.renrovex.cinepic.utils.M4AHelper;
import com.renrovex.cinepic.utils.ProjectUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Songs, import, recording, the audio card, the project's audio and music search. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private Context context;
    private InternalStorage storage;
    /**
     * Set by openAudioTool, or directly in progressFragmentClampsToTheBar; null before that.
     */
    private EditProjectActivity editor;
    /**
     * The audio tool fragment found by openAudioTool; every gallery and card helper reads it.
     */
    private AudioToolFragment tool;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Screen.host(RuntimeEnvironment.getApplication());
        // A fresh InternalStorage over the application context, through which the tests read back
        // what the screens stored, such as the current edit audio and its crop.
        storage = new InternalStorage(context);
        // The device's codecs: decoders and an AAC encoder that pass PCM through.
        ShadowMediaCodec.CodecConfig pass = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder("audio/mpeg", pass);
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", pass);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", pass);
    }

    /**
     * Advances the main looper clock by ms and runs the tasks that fall due, for posted or delayed
     * UI work.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, roughly 5 s, draining the main looper each round so
     * results posted from background threads are delivered; the last call is asserted, so a
     * timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Mono 16-bit little-endian PCM of seconds * rate samples: a sine scaled by (i % rate) / rate,
     * so the amplitude ramps up again each second and stays under 8000, inside a short. pcm(2,
     * 8000) gives 16000 samples, 32000 bytes.
     */
    private static byte[] pcm(int seconds, int rate) {
        ByteBuffer b = ByteBuffer.allocate(seconds * rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < seconds * rate; i++) b.putShort((short) (8000 * Math.sin(i / 8.0) * (i % rate) / rate));
        return b.array();
    }

    /**
     * Creates missing parent folders and replaces any existing content of the file.
     */
    private static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Prefixes 2000 Hz PCM from pcm with a 44-byte canonical WAV header.
     */
    private static File wav(File file, int seconds) throws Exception {
        byte[] data = pcm(seconds, 2000);
        ByteBuffer b = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size 36 + data length counts the file after its first 8 bytes; the fmt chunk
        // says format 1 (PCM), 1 channel, 2000 Hz, byte rate 4000 = 2000 × 2 bytes, block align 2,
        // 16 bits. wav(f, 20) writes 80000 data bytes, an 80044-byte file.
        b.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(2000).putInt(4000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data.length).put(data);
        return write(file, b.array());
    }

    /** An "mp3" whose samples the device's extractor reports as its one track. */
    private File mp3(String name, int seconds) throws Exception {
        // The file holds raw 8000 Hz PCM, not MPEG frames.
        byte[] data = pcm(seconds, 8000);
        File file = write(new File(context.getExternalCacheDir(), name), data);
        // The extractor reports the same bytes as one audio/mpeg track at 8000 Hz mono, and the
        // pass-through decoder from setUp turns them back into that PCM.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), data);
        return file;
    }

    private void openAudioTool() {
        // setup() takes the activity through create, start and resume; the idles give its posted
        // UI work time to run.
        editor = Robolectric.buildActivity(EditProjectActivity.class).setup().get();
        idle(500);
        editor.findViewById(R.id.tool_audio_btn).performClick();
        idle(1000);
        Fragment navigation = editor.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment");
        tool = (AudioToolFragment) navigation.getChildFragmentManager().findFragmentByTag(AudioToolFragment.TAG);
    }

    /**
     * Returns the gallery list of the first attached child page of the given class, or null when
     * none is attached.
     */
    private RecyclerView list(Class<?> page) {
        for (Fragment f : tool.getChildFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.gallery_recycler);
                // A forced 1080 × 1920 measure and layout makes the RecyclerView bind its visible
                // rows, so row can find view holders.
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                return list;
            }
        }
        return null;
    }

    /**
     * Only laid-out positions have a holder; any other position throws a NullPointerException
     * here.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View card() {
        Fragment card = tool.getChildFragmentManager().findFragmentByTag(AudioEditFragment.TAG);
        // Null both when the card fragment is absent and when it has no view, which is how the
        // tests check that the card closed.
        return card == null ? null : card.getView();
    }

    private void editSound(File audio) {
        storage.setCurrentEditAudio(audio.getAbsolutePath());
        // sendBroadcastSync runs the receivers before returning, so the card can be checked right
        // after this call with no idle.
        LocalBroadcastManager.getInstance(editor).sendBroadcastSync(new Intent(Constants.ON_EDIT_SOUND_ACTION));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogContent() {
        // The latest dialog must be a MaterialDialog, otherwise the cast throws.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static String songList() {
        return FileUtils.readFileAsString(Constants.getSongListFilePath());
    }

    private static void addSongs(File... files) {
        for (File f : files) {
            // Each file gets a 20000 ms duration whatever its real length, for example the 1 s
            // wavs in deletingASongRewritesTheList.
            ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
            // Each file is recorded in the song list file as its AudioFileItem string.
            FileUtils.writeStringToFile(new AudioFileItem(f).toString(), Constants.getSongListFilePath(), true);
        }
    }

    private void pickAudio(Uri uri) {
        // Called for its measure and layout of the music page before the menu item is chosen.
        list(MusicGalleryFragment.class);
        for (Fragment f : tool.getChildFragmentManager().getFragments())
            if (f instanceof MusicGalleryFragment) f.onContextItemSelected(new RoboMenuItem(R.id.library_i));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Hands the editor RESULT_OK with the chosen uri, as a picker would.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private List<Integer> recordProgress() {
        final List<Integer> progress = new ArrayList<>();
        // The receiver is never unregistered, so the list keeps growing for the rest of the test;
        // -1 marks a broadcast without the extra.
        LocalBroadcastManager.getInstance(editor).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                progress.add(intent.getIntExtra(Constants.PROGRESS_EXTRA, -1));
            }
        }, new IntentFilter(Constants.ON_CHANGE_PROGRESS_ACTION));
        return progress;
    }

    private static void drag(View view, float from, float to) {
        // Down at from, a move to to at 50 ms and up at 100 ms, all at y = 10; the tests drag the
        // waveform left (to < from) to move the crop later.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private List<Integer> crop() {
        // Crop start and end, in milliseconds.
        return Arrays.asList(storage.getCurrentEditAudioCropStart(), storage.getCurrentEditAudioCropEnd());
    }

    /**
     * Both ends included: steps(0, 50, 5) gives the 11 values 0, 5, …, 50.
     */
    private static List<Integer> steps(int from, int to, int step) {
        List<Integer> out = new ArrayList<>();
        for (int i = from; i <= to; i += step) out.add(i);
        return out;
    }

    // ---- the user's tasks

    @Test
    public void songRowsAndTapMakeTheEditAudioAndOpenTheCard() throws Exception {
        File first = wav(new File(Constants.getSongsPath(), "First_song.wav"), 20);
        addSongs(first, wav(new File(Constants.getSongsPath(), "Second_song.wav"), 20));
        openAudioTool();
        RecyclerView list = list(MusicGalleryFragment.class);
        // Read as two leading rows, the two songs and one more row; the songs start at position 2,
        // newest first, so row 3 is First_song.
        assertEquals(2 + 2 + 1, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.audio_picker_add_song), text(row(list, 0), R.id.audio_title));
        // The title is the file name with underscores as spaces and no extension.
        assertEquals("Second song", text(row(list, 2), R.id.audio_title));

        row(list, 3).performClick();
        idle(100);
        assertEquals(first.getAbsolutePath(), storage.getCurrentEditAudio());
        assertEquals("First song", text(card(), R.id.playback_track_name));
        // The chosen audio and its crop are the project's.
        assertEquals(first.getAbsolutePath(), ProjectUtils.getCurrentProject().getAudioPath());
        // 15000 ms is the end of the 15 s window starting at 0 in a 20 s song.
        assertEquals(15000, ProjectUtils.getCurrentProject().getAudioEnd());
        assertTrue(ProjectUtils.hasChanges());
    }

    @Test
    public void importConvertsToM4AListsTheSongAndOpensTheCard() throws Exception {
        openAudioTool();
        File mp3 = mp3("Imported_tune.mp3", 3);
        ShadowMediaMetadataRetriever.addMetadata(mp3.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(mp3.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged tune");
        pickAudio(Uri.fromFile(mp3));
        File song = new File(Constants.getSongsPath(), "Imported_tune.m4a");
        // The conversion finishes off the main thread, so this waits for the song list; the .mp3
        // name is kept with an .m4a extension in the songs folder.
        waitFor(() -> songList().contains("Imported_tune.m4a"));
        assertTrue(song.length() > 0);
        // A waveform file is written beside the converted song.
        assertTrue(M4AHelper.getWaveformFile(song).length() > 12);
        assertEquals(song.getAbsolutePath(), storage.getCurrentEditAudio());
        idle(600);
        assertNotNull(card());
        assertEquals(song.getAbsolutePath(), ProjectUtils.getCurrentProject().getAudioPath());
        assertEquals("Tagged tune", text(row(list(MusicGalleryFragment.class), 2), R.id.audio_title));
    }

    @Test
    public void importErrors() throws Exception {
        // A record the retriever cannot open is still listed.
        File bad = write(new File(Constants.getRecordsPath(), "CP_audio_1.m4a"), new byte[10]);
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IllegalArgumentException());
        openAudioTool();
        assertEquals(2 + 1 + 1, list(RecordGalleryFragment.class).getAdapter().getItemCount());
        pickAudio(Uri.parse("content://nowhere.example/audio/7"));
        assertEquals(context.getString(R.string.error_cannot_load_audio), ShadowToast.getTextOfLatestToast());
        pickAudio(Uri.fromFile(write(new File(context.getExternalCacheDir(), "notes.txt"), new byte[10])));
        assertEquals(context.getString(R.string.not_supported_file_format), dialogContent());

        // No track for the extractor: the conversion fails and leaves nothing behind.
        pickAudio(Uri.fromFile(write(new File(context.getExternalCacheDir(), "broken.mp3"), new byte[4000])));
        waitFor(() -> context.getString(R.string.file_cant_be_imported).equals(dialogContent()));
        // Neither the converted file nor its waveform file remains, and the song list stays empty.
        assertFalse(new File(Constants.getSongsPath(), "broken.m4a").exists());
        assertFalse(new File(Constants.getSongsPath(), "broken.m4a_wf").exists());
        assertEquals("", songList().trim());
    }

    @Test
    public void recordingListsTheRecordAndOpensTheCard() throws Exception {
        // RECORD_AUDIO must be granted before the record row is tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openAudioTool();
        row(list(RecordGalleryFragment.class), 0).performClick();
        View recorder = tool.getView().findViewById(R.id.record_card);
        assertEquals(View.VISIBLE, recorder.getVisibility());
        // What the device's microphone and AAC decoder give for the record.
        File record = new File(Constants.getRecordsPath()).listFiles((d, n) -> n.endsWith(".m4a"))[0];
        // Gives the record a 2 s, 8000 Hz mono track that the pass-through AAC decoder turns back
        // into that PCM.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(record.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1), pcm(2, 8000));

        tool.getView().findViewById(R.id.record_stop_btn).performClick();
        idle(300);
        assertEquals(View.GONE, recorder.getVisibility());
        // Records are named CP_audio_ followed by digits, and listed under a title starting
        // "Record ".
        assertTrue(record.getName().matches("CP_audio_\\d+\\.m4a"));
        assertEquals(record.getAbsolutePath(), storage.getCurrentEditAudio());
        assertNotNull(card());
        RecyclerView list = list(RecordGalleryFragment.class);
        assertEquals(2 + 1 + 1, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 2), R.id.audio_title).startsWith("Record "));
    }

    @Test
    public void audioCardWindowCropMuteAndClose() throws Exception {
        // 40 s leaves room for the 15 s window to move 5 s later.
        File song = wav(new File(Constants.getSongsPath(), "Long_song.wav"), 40);
        openAudioTool();
        editSound(song);
        final View card = card();
        waitFor(() -> card.findViewById(R.id.playback_area_layout).getVisibility() == View.VISIBLE);
        assertTrue(M4AHelper.getWaveformFile(song).exists());
        View waveform = card.findViewById(R.id.audio_waveform);
        // The window is three quarters of the waveform width, with integer division, and the
        // playback area is sized to it.
        int window = waveform.getWidth() * 3 / 4;
        assertEquals(window, card.findViewById(R.id.playback_area).getLayoutParams().width);

        // A third of the window is 5 s: the crop becomes 0:05-0:20, in storage and project.
        drag(waveform, 300, 300 - window / 3f);
        assertEquals(Arrays.asList(5000, 20000), crop());
        assertEquals("0:05", text(card, R.id.playback_start_time));
        assertEquals("0:20", text(card, R.id.playback_end_time));
        // The project's audio end follows the crop end.
        assertEquals(20000, ProjectUtils.getCurrentProject().getAudioEnd());

        // The touch muted the audio; the volume button unmutes it.
        assertTrue(AudioPlaybackManager.getInstance().isPlayerMute());
        View volume = card.findViewById(R.id.playback_vol_btn);
        volume.performClick();
        assertFalse(AudioPlaybackManager.getInstance().isPlayerMute());
        assertEquals(View.GONE, volume.getVisibility());

        Thread.sleep(1600); // the card ignores taps within 1.5 s of the last one
        card.findViewById(R.id.playback_close_btn).performClick();
        assertNull(card());
        assertNull(storage.getCurrentEditAudio());
        // Closing clears the project's audio path to an empty string, not null.
        assertEquals("", ProjectUtils.getCurrentProject().getAudioPath());

        // A close without a button id (-111) closes the card too.
        editSound(song);
        assertNotNull(card());
        LocalBroadcastManager.getInstance(editor).sendBroadcastSync(new Intent(Constants.ON_CLOSE_CARD_ACTION));
        assertNull(card());
    }

    @Test
    public void musicSearchAgainstTheStandIn() throws Exception {
        File folder = new File(context.getCacheDir(), "catalogue");
        byte[] preview = pcm(1, 8000);
        write(new File(folder, "Some Artist - Blue Song.m4a"), preview);
        write(new File(folder, "Other Band - Red Song.m4a"), preview);
        // The server is built over the catalogue folder, and its base URL goes into the static
        // sSearchBaseUrl, which finally resets so later tests see null.
        ItunesSearchServer server = new ItunesSearchServer(folder, 0).start();
        MusicSearchActivity.sSearchBaseUrl = server.getBaseUrl();
        try {
            MusicSearchActivity search = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
            RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list);
            EditText field = (EditText) search.findViewById(R.id.search_field);
            // A blank query leaves the progress view hidden.
            field.setText("  ");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            assertEquals(View.GONE, search.findViewById(R.id.search_progress).getVisibility());

            field.setText("blue");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals("blue", storage.getLastSearchTrack());
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Title and subtitle match the file name split at " - ".
            assertEquals("Blue Song", text(row(list, 0), R.id.title));
            assertEquals("Some Artist", text(row(list, 0), R.id.subtitle));

            row(list, 0).performClick();
            waitFor(search::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            // The result uri points to a file with the preview's bytes, outside the songs folder.
            File downloaded = new File(shadowOf(search).getResultIntent().getData().getPath());
            assertArrayEquals(preview, Files.readAllBytes(downloaded.toPath()));
            assertFalse(downloaded.getPath().startsWith(Constants.getSongsPath()));

            // The last query and results come back; a failed request keeps them.
            server.stop();
            MusicSearchActivity again = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
            EditText field2 = (EditText) again.findViewById(R.id.search_field);
            RecyclerView list2 = (RecyclerView) again.findViewById(R.id.search_list);
            assertEquals("blue", field2.getText().toString());
            assertEquals(1, list2.getAdapter().getItemCount());
            field2.setText("red");
            field2.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> again.getString(R.string.music_search_failed).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, list2.getAdapter().getItemCount());
        } finally {
            server.stop();
            MusicSearchActivity.sSearchBaseUrl = null;
        }
    }

    // ---- rules

    @Test
    public void progressMapsThePhasesOntoOneScale() throws Exception {
        openAudioTool();
        // Registered before the pick, so every progress broadcast of the import is collected.
        List<Integer> progress = recordProgress();
        pickAudio(Uri.fromFile(mp3("tune.mp3", 2)));
        waitFor(() -> songList().contains("tune.m4a"));
        // For the mp3: 0 to 50 by 5, then 0 to 100 by 10, then 50 to 100 by 5, 33 values in all.
        List<Integer> expected = steps(0, 50, 5);
        expected.addAll(steps(0, 100, 10));
        expected.addAll(steps(50, 100, 5));
        assertEquals(expected, progress);

        progress.clear();
        pickAudio(Uri.fromFile(wav(new File(context.getExternalCacheDir(), "plain.wav"), 2)));
        waitFor(() -> songList().contains("plain.m4a"));
        // For a wav: two runs of 0 to 100 by 10, 22 values.
        expected = steps(0, 100, 10);
        expected.addAll(steps(0, 100, 10));
        assertEquals(expected, progress);
    }

    @Test
    public void aListedSongIsNotImportedAgain() throws Exception {
        // Only the list entry exists; the song file itself is never created.
        addSongs(new File(Constants.getSongsPath(), "twice.m4a"));
        openAudioTool();
        List<Integer> progress = recordProgress();
        // Importing twice.wav would produce twice.m4a, which is already listed.
        pickAudio(Uri.fromFile(wav(new File(context.getExternalCacheDir(), "twice.wav"), 2)));
        idle(500);
        assertEquals(context.getString(R.string.song_already_listed), dialogContent());
        // No progress broadcasts: the import is rejected before any conversion starts.
        assertTrue(progress.isEmpty());
        assertEquals(1, songList().trim().split("\n").length);
    }

    @Test
    public void audioFileItemJsonRoundTripAndDefaults() {
        AudioFileItem item = new AudioFileItem(new File("/music/a.m4a"));
        // The JSON from toString parses back into the same path and the same string.
        AudioFileItem copy = new AudioFileItem(item.toString());
        assertEquals("/music/a.m4a", copy.getFile().getPath());
        assertEquals(item.toString(), copy.toString());

        // "{}" gives an empty path, the defaults below and a 0 ms duration.
        AudioFileItem empty = new AudioFileItem("{}");
        assertEquals("", empty.getFile().getPath());
        assertEquals(Arrays.asList("no title", "unknown artist", "0:00"),
                Arrays.asList(empty.getTitle(), empty.getArtist(), empty.getDurationDisplay()));
        assertEquals(0, empty.getDurationMills());
        assertNull(new AudioFileItem("").getFile());
        assertEquals("No Title", new AudioFileItem("not json").getTitle());
    }

    @Test
    public void progressFragmentClampsToTheBar() {
        // Only the editor is needed here, not the audio tool.
        editor = Robolectric.buildActivity(EditProjectActivity.class).setup().get();
        FragmentNavigator.showAudioProgressFragment(editor);
        idle(100);
        View view = editor.getSupportFragmentManager().findFragmentByTag("audio_progress_fragment").getView();
        // Pairs of the value sent and the value shown: -5 shows 0, 42 shows 42, 130 shows 100.
        for (int[] c : new int[][]{{-5, 0}, {42, 42}, {130, 100}}) {
            LocalBroadcastManager.getInstance(editor).sendBroadcastSync(
                    new Intent(Constants.ON_CHANGE_PROGRESS_ACTION).putExtra(Constants.PROGRESS_EXTRA, c[0]));
            assertEquals(c[1] + "%", text(view, R.id.progress_text));
            assertEquals(c[1], ((ProgressBar) view.findViewById(R.id.progress)).getProgress());
        }
    }

    @Test
    public void theWindowIsFifteenSecondsAndStaysInTheAudio() throws Exception {
        openAudioTool();
        editSound(wav(new File(Constants.getSongsPath(), "Short_song.wav"), 25));
        final View card = card();
        waitFor(() -> card.findViewById(R.id.playback_area_layout).getVisibility() == View.VISIBLE);
        View waveform = card.findViewById(R.id.audio_waveform);
        // The width product is divided as integers, then widened to float.
        float window = waveform.getWidth() * 3 / 4;

        // 2/15 of the 15 s window is 2 s, giving 2000–17000.
        drag(waveform, 400, 400 - window * 2 / 15);
        assertEquals(Arrays.asList(2000, 17000), crop());
        // Five windows left would pass the end, so the window stops at 25000 and starts at 10000.
        drag(waveform, 400, 400 - window * 5);
        assertEquals(Arrays.asList(10000, 25000), crop());
        assertEquals("0:25", text(card, R.id.playback_end_time));
        // Five windows right stops the window at 0, giving 0–15000.
        drag(waveform, 100, 100 + window * 5);
        assertEquals(Arrays.asList(0, 15000), crop());
    }

    @Test
    public void deletingASongRewritesTheList() throws Exception {
        File a = wav(new File(Constants.getSongsPath(), "a.wav"), 1);
        File b = wav(new File(Constants.getSongsPath(), "b.wav"), 1);
        File c = wav(new File(Constants.getSongsPath(), "c.wav"), 1);
        // A 12-byte waveform file for b, so the test can check that deletion removes it too.
        File bWave = write(M4AHelper.getWaveformFile(b), new byte[12]);
        addSongs(a, b, c);
        openAudioTool();
        // With the newest first from row 2, rows 2, 3 and 4 are c, b and a, so row 3 is b.
        row(list(MusicGalleryFragment.class), 3).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(b.exists());
        assertFalse(bWave.exists());
        // The remaining songs in the file's own order (the oldest first).
        assertEquals(new AudioFileItem(a) + "\n" + new AudioFileItem(c), songList().trim());
    }
}

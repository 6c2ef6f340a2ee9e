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
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

/** Issue 6: songs, import, recording, the audio card, the project's audio and music search. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    private Context context;
    private InternalStorage storage;
    private EditProjectActivity editor;

    @Before
    public void setUp() throws Exception {
        // The support library's LocalBroadcastManager outlives a test: a fresh one per test.
        java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        context = RuntimeEnvironment.getApplication();
        Screen.host(RuntimeEnvironment.getApplication());
        storage = new InternalStorage(context);
        // The device's codecs: a decoder and an AAC encoder that pass PCM through.
        ShadowMediaCodec.CodecConfig pass = new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                });
        ShadowMediaCodec.addDecoder("audio/mpeg", pass);
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", pass);
    }

    // ---- helpers

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", condition.call());
    }

    private static byte[] pcm(int seconds, int rate) {
        ByteBuffer b = ByteBuffer.allocate(seconds * rate * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < seconds * rate; i++) b.putShort((short) (8000 * Math.sin(i / 8.0) * (i % rate) / rate));
        return b.array();
    }

    private static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    private static File wav(File file, int seconds) throws Exception {
        byte[] data = pcm(seconds, 2000);
        ByteBuffer b = ByteBuffer.allocate(44 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(2000).putInt(4000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(data.length).put(data);
        return write(file, b.array());
    }

    /** An "mp3" whose samples the registered extractor reports as the file's one track. */
    private static File mp3(String name, int seconds) throws Exception {
        byte[] data = pcm(seconds, 8000);
        File file = write(new File(context().getExternalCacheDir(), name), data);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()),
                MediaFormat.createAudioFormat("audio/mpeg", 8000, 1), data);
        return file;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private AudioToolFragment openAudioTool() {
        editor = Robolectric.buildActivity(EditProjectActivity.class).setup().get();
        idle(500);
        editor.findViewById(R.id.tool_audio_btn).performClick();
        idle(1000);
        Fragment navigation = editor.getSupportFragmentManager().findFragmentByTag("tool_navigation_fragment");
        return (AudioToolFragment) navigation.getChildFragmentManager().findFragmentByTag(AudioToolFragment.TAG);
    }

    private static <T> T page(AudioToolFragment tool, Class<T> type) {
        for (Fragment f : tool.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static RecyclerView list(Fragment page) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.gallery_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AudioEditFragment card(AudioToolFragment tool) {
        return (AudioEditFragment) tool.getChildFragmentManager().findFragmentByTag(AudioEditFragment.TAG);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogContent() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static void addSongs(File... files) {
        for (File f : files) ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        for (File f : files) FileUtils.writeStringToFile(new AudioFileItem(f).toString(), Constants.getSongListFilePath(), true);
    }

    private void pickAudio(AudioToolFragment tool, Uri uri) {
        page(tool, MusicGalleryFragment.class).onContextItemSelected(new RoboMenuItem(R.id.library_i));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private List<Integer> recordProgress() {
        final List<Integer> progress = new ArrayList<>();
        LocalBroadcastManager.getInstance(editor).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                progress.add(intent.getIntExtra(Constants.PROGRESS_EXTRA, -1));
            }
        }, new IntentFilter(Constants.ON_CHANGE_PROGRESS_ACTION));
        return progress;
    }

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 10, 0));
    }

    private static List<Integer> steps(int from, int to, int step) {
        List<Integer> out = new ArrayList<>();
        for (int i = from; i <= to; i += step) out.add(i);
        return out;
    }

    // ---- jobs

    @Test
    public void songRowsAndTapMakeTheEditAudioAndOpenTheCard() throws Exception {
        File first = wav(new File(Constants.getSongsPath(), "First_song.wav"), 20);
        File second = wav(new File(Constants.getSongsPath(), "Second_song.wav"), 20);
        addSongs(first, second);
        AudioToolFragment tool = openAudioTool();
        RecyclerView list = list(page(tool, MusicGalleryFragment.class));

        assertEquals(2 + 2 + 1, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.audio_picker_add_song), text(row(list, 0), R.id.audio_title));
        assertEquals("Second song", text(row(list, 2), R.id.audio_title));
        row(list, 3).performClick();
        idle(100);

        assertEquals(first.getAbsolutePath(), storage.getCurrentEditAudio());
        assertNotNull(card(tool));
        assertEquals("First song", text(card(tool).getView(), R.id.playback_track_name));
        // The chosen audio and its crop are the project's (job 5).
        assertEquals(first.getAbsolutePath(), ProjectUtils.getCurrentProject().getAudioPath());
        assertEquals(15000, ProjectUtils.getCurrentProject().getAudioEnd());
        assertTrue(ProjectUtils.hasChanges());
    }

    @Test
    public void importConvertsToM4AListsTheSongAndOpensTheCard() throws Exception {
        AudioToolFragment tool = openAudioTool();
        pickAudio(tool, Uri.fromFile(mp3("Imported_tune.mp3", 3)));
        final File song = new File(Constants.getSongsPath(), "Imported_tune.m4a");
        waitFor(() -> FileUtils.readFileAsString(Constants.getSongListFilePath()).contains("Imported_tune.m4a"));

        assertTrue(song.length() > 0);
        assertTrue(new File(Constants.getSongsPath(), "Imported_tune.m4a_wf").length() > 12);
        assertEquals(song.getAbsolutePath(), storage.getCurrentEditAudio());
        idle(600);
        assertNotNull(card(tool));
        assertEquals(song.getAbsolutePath(), ProjectUtils.getCurrentProject().getAudioPath());
    }

    @Test
    public void importErrors() throws Exception {
        AudioToolFragment tool = openAudioTool();
        pickAudio(tool, Uri.parse("content://nowhere.example/audio/7"));
        idle(100);
        assertEquals(context.getString(R.string.error_cannot_load_audio), ShadowToast.getTextOfLatestToast());

        pickAudio(tool, Uri.fromFile(write(new File(context.getExternalCacheDir(), "notes.txt"), new byte[10])));
        idle(100);
        assertEquals(context.getString(R.string.not_supported_file_format), dialogContent());

        // No track for the extractor: the conversion fails and leaves nothing behind.
        pickAudio(tool, Uri.fromFile(write(new File(context.getExternalCacheDir(), "broken.mp3"), new byte[4000])));
        File song = new File(Constants.getSongsPath(), "broken.m4a");
        waitFor(() -> context.getString(R.string.file_cant_be_imported).equals(dialogContent()));
        assertFalse(song.exists());
        assertFalse(new File(Constants.getSongsPath(), "broken.m4a_wf").exists());
        assertEquals("", FileUtils.readFileAsString(Constants.getSongListFilePath()).trim());
    }

    @Test
    public void recordingListsTheRecordAndOpensTheCard() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioToolFragment tool = openAudioTool();
        row(list(page(tool, RecordGalleryFragment.class)), 0).performClick();
        idle(100);
        View recorder = tool.getView().findViewById(R.id.record_card);
        assertEquals(View.VISIBLE, recorder.getVisibility());

        tool.getView().findViewById(R.id.record_stop_btn).performClick();
        idle(300);
        assertEquals(View.GONE, recorder.getVisibility());
        File[] records = new File(Constants.getRecordsPath()).listFiles((d, n) -> n.endsWith(".m4a"));
        assertEquals(1, records.length);
        assertTrue(records[0].getName().matches("CP_audio_\\d+\\.m4a"));
        assertEquals(records[0].getAbsolutePath(), storage.getCurrentEditAudio());
        assertNotNull(card(tool));
        RecyclerView list = list(page(tool, RecordGalleryFragment.class));
        assertEquals(2 + 1 + 1, list.getAdapter().getItemCount());
        assertTrue(text(row(list, 2), R.id.audio_title).startsWith("Record "));
    }

    @Test
    public void audioCardWindowCropMuteAndClose() throws Exception {
        File song = wav(new File(Constants.getSongsPath(), "Long_song.wav"), 40);
        AudioToolFragment tool = openAudioTool();
        storage.setCurrentEditAudio(song.getAbsolutePath());
        LocalBroadcastManager.getInstance(editor).sendBroadcastSync(new Intent(Constants.ON_EDIT_SOUND_ACTION));
        final View cardView = card(tool).getView();
        waitFor(() -> cardView.findViewById(R.id.playback_area_layout).getVisibility() == View.VISIBLE);
        assertTrue(M4AHelper.getWaveformFile(song).exists());

        View waveform = cardView.findViewById(R.id.audio_waveform);
        int window = waveform.getWidth() * 3 / 4;
        assertTrue(window > 0);
        assertEquals(window, cardView.findViewById(R.id.playback_area).getLayoutParams().width);

        // A third of the window is 5 s: the crop becomes 0:05-0:20.
        drag(waveform, 300, 300 - window / 3f);
        assertEquals(5000, storage.getCurrentEditAudioCropStart());
        assertEquals(20000, storage.getCurrentEditAudioCropEnd());
        assertEquals("0:05", text(cardView, R.id.playback_start_time));
        assertEquals("0:20", text(cardView, R.id.playback_end_time));
        assertEquals(5000, ProjectUtils.getCurrentProject().getAudioStart());
        assertEquals(20000, ProjectUtils.getCurrentProject().getAudioEnd());

        // The touch muted the audio; the volume button unmutes it.
        assertTrue(AudioPlaybackManager.getInstance().isPlayerMute());
        View volume = cardView.findViewById(R.id.playback_vol_btn);
        assertEquals(View.VISIBLE, volume.getVisibility());
        volume.performClick();
        assertFalse(AudioPlaybackManager.getInstance().isPlayerMute());
        assertEquals(View.GONE, volume.getVisibility());

        Thread.sleep(1600); // the card ignores taps within 1.5 s of the last one
        cardView.findViewById(R.id.playback_close_btn).performClick();
        idle(100);
        assertNull(card(tool));
        assertNull(storage.getCurrentEditAudio());
        assertEquals("", ProjectUtils.getCurrentProject().getAudioPath());

        // A close without a button id (-111) closes the card too.
        storage.setCurrentEditAudio(song.getAbsolutePath());
        LocalBroadcastManager.getInstance(editor).sendBroadcastSync(new Intent(Constants.ON_EDIT_SOUND_ACTION));
        assertNotNull(card(tool));
        LocalBroadcastManager.getInstance(editor).sendBroadcastSync(new Intent(Constants.ON_CLOSE_CARD_ACTION));
        assertNull(card(tool));
    }

    @Test
    public void musicSearchAgainstTheStandIn() throws Exception {
        File folder = new File(context.getCacheDir(), "catalogue");
        byte[] preview = pcm(1, 8000);
        write(new File(folder, "Some Artist - Blue Song.m4a"), preview);
        write(new File(folder, "Other Band - Red Song.m4a"), preview);
        ItunesSearchServer server = new ItunesSearchServer(folder, 0).start();
        MusicSearchActivity.sSearchBaseUrl = server.getBaseUrl();
        try {
            final MusicSearchActivity search = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
            final RecyclerView list = (RecyclerView) search.findViewById(R.id.search_list);
            EditText field = (EditText) search.findViewById(R.id.search_field);

            field.setText("  ");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle(300);
            assertEquals(View.GONE, search.findViewById(R.id.search_progress).getVisibility());

            field.setText("blue");
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            assertEquals("blue", storage.getLastSearchTrack());
            assertTrue(storage.getLastTrackList().contains("Blue Song"));
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            View first = row(list, 0);
            assertEquals("Blue Song", text(first, R.id.title));
            assertEquals("Some Artist", text(first, R.id.subtitle));

            first.performClick();
            waitFor(search::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
            File downloaded = new File(shadowOf(search).getResultIntent().getData().getPath());
            assertArrayEquals(preview, java.nio.file.Files.readAllBytes(downloaded.toPath()));
            assertFalse(downloaded.getAbsolutePath().startsWith(Constants.getSongsPath()));

            // The last query and results come back; a failed request keeps them.
            server.stop();
            final MusicSearchActivity again = Robolectric.buildActivity(MusicSearchActivity.class).setup().get();
            final RecyclerView list2 = (RecyclerView) again.findViewById(R.id.search_list);
            assertEquals("blue", ((EditText) again.findViewById(R.id.search_field)).getText().toString());
            assertEquals(1, list2.getAdapter().getItemCount());
            ((EditText) again.findViewById(R.id.search_field)).setText("red");
            ((EditText) again.findViewById(R.id.search_field)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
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
        AudioToolFragment tool = openAudioTool();
        List<Integer> progress = recordProgress();
        pickAudio(tool, Uri.fromFile(mp3("tune.mp3", 2)));
        waitFor(() -> FileUtils.readFileAsString(Constants.getSongListFilePath()).contains("tune.m4a"));
        List<Integer> expected = steps(0, 50, 5);
        expected.addAll(steps(0, 100, 10));
        expected.addAll(steps(50, 100, 5));
        assertEquals(expected, progress);

        progress.clear();
        pickAudio(tool, Uri.fromFile(wav(new File(context.getExternalCacheDir(), "plain.wav"), 2)));
        waitFor(() -> FileUtils.readFileAsString(Constants.getSongListFilePath()).contains("plain.m4a"));
        expected = steps(0, 100, 10);
        expected.addAll(steps(0, 100, 10));
        assertEquals(expected, progress);
    }

    @Test
    public void aListedSongIsNotImportedAgain() throws Exception {
        AudioToolFragment tool = openAudioTool();
        File source = wav(new File(context.getExternalCacheDir(), "twice.wav"), 2);
        pickAudio(tool, Uri.fromFile(source));
        waitFor(() -> FileUtils.readFileAsString(Constants.getSongListFilePath()).contains("twice.m4a"));
        idle(600);
        List<Integer> progress = recordProgress();

        pickAudio(tool, Uri.fromFile(source));
        idle(500);
        assertEquals(context.getString(R.string.okay), dialogContent());
        assertTrue(progress.isEmpty());
        assertEquals(1, FileUtils.readFileAsString(Constants.getSongListFilePath()).trim().split("\n").length);
    }

    @Test
    public void audioFileItemJsonRoundTripAndDefaults() {
        AudioFileItem item = new AudioFileItem(new File("/music/a.m4a"));
        AudioFileItem copy = new AudioFileItem(item.toString());
        assertEquals("/music/a.m4a", copy.getFile().getPath());
        assertEquals(item.getTitle(), copy.getTitle());
        assertEquals(item.toString(), copy.toString());

        AudioFileItem empty = new AudioFileItem("{}");
        assertEquals("", empty.getFile().getPath());
        assertEquals("no title", empty.getTitle());
        assertEquals("unknown artist", empty.getArtist());
        assertEquals("0:00", empty.getDurationDisplay());
        assertEquals(0, empty.getDurationMills());
        assertNull(new AudioFileItem("").getFile());
        assertEquals("No Title", new AudioFileItem("not json").getTitle());
    }

    @Test
    public void progressFragmentClampsToTheBar() {
        editor = Robolectric.buildActivity(EditProjectActivity.class).setup().get();
        FragmentNavigator.showAudioProgressFragment(editor);
        idle(100);
        View view = editor.getSupportFragmentManager().findFragmentByTag("audio_progress_fragment").getView();
        int[][] cases = {{-5, 0}, {42, 42}, {130, 100}};
        for (int[] c : cases) {
            LocalBroadcastManager.getInstance(editor).sendBroadcastSync(
                    new Intent(Constants.ON_CHANGE_PROGRESS_ACTION).putExtra(Constants.PROGRESS_EXTRA, c[0]));
            assertEquals(c[1] + "%", text(view, R.id.progress_text));
            assertEquals(c[1], ((android.widget.ProgressBar) view.findViewById(R.id.progress)).getProgress());
        }
    }

    @Test
    public void theWindowIsFifteenSecondsAndStaysInTheAudio() throws Exception {
        File song = wav(new File(Constants.getSongsPath(), "Short_song.wav"), 25);
        AudioToolFragment tool = openAudioTool();
        storage.setCurrentEditAudio(song.getAbsolutePath());
        LocalBroadcastManager.getInstance(editor).sendBroadcastSync(new Intent(Constants.ON_EDIT_SOUND_ACTION));
        final View cardView = card(tool).getView();
        waitFor(() -> cardView.findViewById(R.id.playback_area_layout).getVisibility() == View.VISIBLE);
        View waveform = cardView.findViewById(R.id.audio_waveform);
        float window = waveform.getWidth() * 3 / 4;

        drag(waveform, 400, 400 - window * 2 / 15);
        assertEquals(Arrays.asList(2000, 17000), Arrays.asList(storage.getCurrentEditAudioCropStart(), storage.getCurrentEditAudioCropEnd()));
        drag(waveform, 400, 400 - window * 5);
        assertEquals(Arrays.asList(10000, 25000), Arrays.asList(storage.getCurrentEditAudioCropStart(), storage.getCurrentEditAudioCropEnd()));
        assertEquals("0:25", text(cardView, R.id.playback_end_time));
        drag(waveform, 100, 100 + window * 5);
        assertEquals(Arrays.asList(0, 15000), Arrays.asList(storage.getCurrentEditAudioCropStart(), storage.getCurrentEditAudioCropEnd()));
    }

    @Test
    public void deletingASongRewritesTheList() throws Exception {
        File a = wav(new File(Constants.getSongsPath(), "a.wav"), 1);
        File b = wav(new File(Constants.getSongsPath(), "b.wav"), 1);
        File c = wav(new File(Constants.getSongsPath(), "c.wav"), 1);
        File bWave = write(new File(Constants.getSongsPath(), "b.wav_wf"), new byte[12]);
        addSongs(a, b, c);
        AudioToolFragment tool = openAudioTool();
        RecyclerView list = list(page(tool, MusicGalleryFragment.class));

        row(list, 3).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle(100);
        assertFalse(b.exists());
        assertFalse(bWave.exists());
        // The remaining songs in list order (the newest first).
        assertEquals(new AudioFileItem(c).toString() + "\n" + new AudioFileItem(a).toString(),
                FileUtils.readFileAsString(Constants.getSongListFilePath()).trim());
    }
}

// Stand-in for the app's video renderer, which is not rebuilt here (the original composed the
// tiles into one frame with an outside media pack). This plain class only writes the project's
// clip from the project's own inputs: the samples of each video tile's segment, one after the
// other, as the video track, and the audio crop as the audio track, copied into an mp4 with
// MediaExtractor and MediaMuxer, so that the render result, the clips list, share and export run
// on a real file. It draws nothing: the frames are not composed and carry no watermark.
package com.renrovex.cinepic.render;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.renrovex.cinepic.model.Project;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public final class VideoRenderer {

    private VideoRenderer() {
    }

    /**
     * Writes the clip of the project into the given file; a failed render leaves no file.
     *
     * @throws IOException when a source cannot be read, or the project has neither a video tile
     *                     nor audio to write.
     */
    public static void render(Project project, File clip) throws IOException {
        List<MediaExtractor> videos = new ArrayList<>();
        List<Project.Tile> videoTiles = new ArrayList<>();
        MediaExtractor audio = null;
        MediaMuxer muxer = null;
        try {
            for (Integer order : project.getTileOrders()) {
                Project.Tile tile = project.getTile(order);
                // Tiles kept from a bigger pattern are not shown, so they are not rendered.
                if (order < project.getPattern().getTileCount() && tile.isVideo()) {
                    videos.add(open(tile.getPath(), "video/"));
                    videoTiles.add(tile);
                }
            }
            if (project.getAudioPath().length() > 0) audio = open(project.getAudioPath(), "audio/");
            if (videos.isEmpty() && audio == null) throw new IOException("Nothing to render: no video tile and no audio");

            clip.getParentFile().mkdirs();
            muxer = new MediaMuxer(clip.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoTrack = videos.isEmpty() ? -1 : muxer.addTrack(format(videos.get(0), "video/"));
            int audioTrack = audio == null ? -1 : muxer.addTrack(format(audio, "audio/"));
            muxer.start();

            long videoUs = 0;
            for (int i = 0; i < videos.size(); i++) {
                Project.Tile tile = videoTiles.get(i);
                videoUs += copy(videos.get(i), muxer, videoTrack, tile.getStart() * 1000L, tile.getEnd() * 1000L, videoUs);
            }
            if (audio != null) {
                long startUs = project.getAudioStart() * 1000L;
                long endUs = project.getAudioEnd() > project.getAudioStart() ? project.getAudioEnd() * 1000L : Long.MAX_VALUE;
                // With video the sound lasts as long as the pictures do.
                if (videoUs > 0) endUs = Math.min(endUs, startUs + videoUs);
                copy(audio, muxer, audioTrack, startUs, endUs, 0);
            }
            muxer.stop();
        } catch (IOException | RuntimeException e) {
            release(muxer);
            muxer = null;
            clip.delete();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            for (MediaExtractor extractor : videos) extractor.release();
            if (audio != null) audio.release();
            release(muxer);
        }
    }

    private static MediaExtractor open(String path, String mimePrefix) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(path);
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return extractor;
            }
        }
        extractor.release();
        throw new IOException("No " + mimePrefix + " track in " + path);
    }

    private static MediaFormat format(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; ; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) return format;
        }
    }

    /**
     * Copies the samples between startUs and endUs, shifted to begin at offsetUs.
     *
     * @return the length written, in microseconds.
     */
    private static long copy(MediaExtractor extractor, MediaMuxer muxer, int track, long startUs, long endUs, long offsetUs) {
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long lastUs = startUs;
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) break;
            long timeUs = Math.max(extractor.getSampleTime(), startUs);
            if (endUs > startUs && timeUs >= endUs) break;
            info.set(0, size, offsetUs + timeUs - startUs,
                    (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, buffer, info);
            lastUs = timeUs;
            if (!extractor.advance()) break;
        }
        return Math.max(endUs - startUs, lastUs - startUs);
    }

    private static void release(MediaMuxer muxer) {
        if (muxer == null) return;
        try {
            muxer.release();
        } catch (RuntimeException ignored) {
            // A muxer that never started cannot be stopped by release; nothing to keep.
        }
    }
}

package com.renrovex.cinepic.utils.async;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.renrovex.cinepic.adapters.items.VideoFileItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the videos the app recorded (saved beside its photos as .m4v) and the device camera's
 * videos, newest first, each with its duration read.
 */
public class VideoLoader extends AsyncTaskLoader<ArrayList<VideoFileItem>> {

    public VideoLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Every start loads again, as in ImagesLoader; no earlier result is delivered from a
        // cache.
        forceLoad();
    }

    @Override
    public ArrayList<VideoFileItem> loadInBackground() {
        ArrayList<VideoFileItem> videos = new ArrayList<>();
        // Same folders, filter and newest-first order as the image list, with video extensions
        // only.
        for (File file : ImagesLoader.listNewestFirst(new String[]{".m4v", ".mp4", ".3gp"})) {
            videos.add(new VideoFileItem(file));
        }
        return videos;
    }
}

package com.renrovex.cinepic.utils.async;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;

import com.renrovex.cinepic.components.Constants;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the photos the app took (Constants.getPhotosPath()) and the device camera's photos
 * (DCIM/Camera), newest first.
 */
public class ImagesLoader extends AsyncTaskLoader<ArrayList<File>> {

    public ImagesLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Callers only (re)start the loader, so every start loads.
        forceLoad();
    }

    @Override
    public ArrayList<File> loadInBackground() {
        return listNewestFirst(new String[]{".jpg", ".jpeg", ".png"});
    }

    /**
     * Files with one of the extensions from the app's photo folder and the camera folder, sorted
     * by modification time, newest first.
     */
    static ArrayList<File> listNewestFirst(final String[] extensions) {
        ArrayList<File> files = new ArrayList<>();
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Lower-casing lets ".JPG" match. Folders and hidden files (leading dot) are left
                // out.
                String name = file.getName().toLowerCase();
                if (!file.isFile() || name.startsWith(".")) {
                    return false;
                }
                for (String extension : extensions) {
                    if (name.endsWith(extension)) {
                        return true;
                    }
                }
                return false;
            }
        };
        File[] dirs = {new File(Constants.getPhotosPath()),
                new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + File.separator + "Camera")};
        for (File dir : dirs) {
            // listFiles gives null for a folder that is missing or unreadable; such a folder is
            // skipped.
            File[] found = dir.listFiles(filter);
            if (found != null) {
                Collections.addAll(files, found);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The sign is compared rather than casting the long difference to int, which could
                // overflow. Equal times fall back to descending names, so the order stays stable.
                long diff = b.lastModified() - a.lastModified();
                return diff > 0 ? 1 : (diff < 0 ? -1 : b.getName().compareTo(a.getName()));
            }
        });
        return files;
    }
}

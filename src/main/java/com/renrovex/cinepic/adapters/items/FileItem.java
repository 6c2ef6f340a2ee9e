package com.renrovex.cinepic.adapters.items;

import com.renrovex.cinepic.interfaces.IPath;

import java.io.File;

/**
 * Wraps a File with a drag flag; there is no constructor or setter for file, so subclasses assign
 * it directly.
 */
public class FileItem implements IPath {

    protected File file = null;
    protected boolean mDragged = false;

    public boolean isDragged() {
        return mDragged;
    }

    public void setDragged(boolean dragged) {
        this.mDragged = dragged;
    }

    @Override
    public File getFile() {
        return file;
    }
}

/*
 * A FileItem that also carries a selection flag, set when it is built and changeable afterwards.
 */
package com.renrovex.cinepic.adapters.items;

import java.io.File;

public class PhotoFileItem extends FileItem {

    private boolean mSelected = false;

    public PhotoFileItem(File file, boolean selected) {
        this.file = file;
        this.mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }
}

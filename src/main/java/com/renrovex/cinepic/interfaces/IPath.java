package com.renrovex.cinepic.interfaces;

import java.io.File;

/**
 * Something backed by a file.
 */
public interface IPath {
    File getFile();
}

/*
 * Hosts the app, sets up the projects screen MainActivity with native graphics, then prints its
 * visible texts and saves a drawing of it to target/editor.png through Screen.show.
 */
package com.renrovex.cinepic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the editor's projects screen under Robolectric (README: the editor's start command). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartEditor {

    @Test
    public void start() throws Exception {
        Screen.host(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screen.show(activity, "target/editor.png");
    }
}

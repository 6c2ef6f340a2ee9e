// Stand-in for the video-player-manager library's visibility_utils ListItem (not on Maven
// Central): a list row that reports how much of it shows and is activated when it shows most.
package com.volokh.danylo.visibility_utils.items;

import android.view.View;

public interface ListItem {
    int getVisibilityPercents(View view);

    void setActive(View newActiveView, int newActiveViewPosition);

    void deactivate(View currentView, int position);
}

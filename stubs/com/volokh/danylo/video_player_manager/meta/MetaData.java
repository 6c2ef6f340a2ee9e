// Stand-in for the video-player-manager library's MetaData (not on Maven Central): marks what a
// list item hands the manager about the row that plays.
package com.volokh.danylo.video_player_manager.meta;

public interface MetaData {
}

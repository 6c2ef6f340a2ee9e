/*
 * Reads one track from a search-result JSON object and can write it back with toJson. Missing
 * names become empty strings and missing URLs become null. toJson writes the same four keys, so
 * its output reads back into an equal item. The selected, loading and animated flags are never
 * written to JSON and start false on every parse.
 */
package com.renrovex.cinepic.adapters.items;

import org.json.JSONObject;

/**
 * One result of the iTunes-style search (fields trackName, artistName, artworkUrl100,
 * previewUrl). Selection, loading and animation are screen state and are not stored.
 */
public class ItunesTrackItem {
    private final String trackName;
    private final String artistName;
    private final String artworkUrl;
    private final String previewUrl;
    /**
     * These UI flags start false and are left out of toJson, so a reloaded list shows no selection
     * or loading state.
     */
    private boolean selected;
    private boolean loading;
    private boolean animated;

    public ItunesTrackItem(JSONObject json) {
        trackName = json.optString("trackName", "");
        artistName = json.optString("artistName", "");
        // A missing key gives null here, unlike the names, so callers must null-check the URL
        // getters.
        artworkUrl = json.optString("artworkUrl100", null);
        previewUrl = json.optString("previewUrl", null);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a missing URL stays missing and parses back as null.
            json.put("trackName", trackName).put("artistName", artistName)
                    .putOpt("artworkUrl100", artworkUrl).putOpt("previewUrl", previewUrl);
        } catch (org.json.JSONException e) {
            // On a JSONException the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}

package com.renrovex.cinepic;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renrovex.cinepic.adapters.holders.ItunesAudioViewHolder;
import com.renrovex.cinepic.adapters.items.ItunesTrackItem;
import com.renrovex.cinepic.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches an iTunes-style service for songs. Tapping a result downloads its preview into the
 * cache (outside the songs folder) and returns RESULT_OK with the file's Uri for import.
 */
public class MusicSearchActivity extends BaseActivity {
    /**
     * Base address of the search service, ending with "/"; null means
     * R.string.itunes_search_base_url. Runs and tests point it at this machine.
     */
    public static String sSearchBaseUrl = null;

    private final ArrayList<ItunesTrackItem> mTracks = new ArrayList<>();
    private RecyclerView mList;
    private EditText mField;
    private int mRequest = 0;
    private boolean mDownloading = false;

    private final RecyclerView.Adapter<ItunesAudioViewHolder> mAdapter = new RecyclerView.Adapter<ItunesAudioViewHolder>() {
        @Override
        public ItunesAudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItunesAudioViewHolder(parent, mItemClick);
        }

        @Override
        public void onBindViewHolder(ItunesAudioViewHolder holder, int position) {
            holder.bindData(mTracks.get(position));
        }

        @Override
        public int getItemCount() {
            return mTracks.size();
        }
    };

    @Override
    protected void init() {
        mActivityModel.layout = R.layout.a_music_search;
        mActivityModel.hasActionBar = true;
        mActivityModel.hasBack = true;
        mActivityModel.title = R.string.music_search_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mField = (EditText) findViewById(R.id.search_field);
        mList = (RecyclerView) findViewById(R.id.search_list);
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setAdapter(mAdapter);

        // The last query and its results come back.
        mField.setText(mStorage.getLastSearchTrack());
        try {
            String json = mStorage.getLastTrackList();
            if (json != null) mTracks.addAll(parseTracks(new JSONArray(json)));
        } catch (Exception e) {
            LogUtil.d(MusicSearchActivity.class, "Stored tracks unreadable: " + e);
        }
        mAdapter.notifyDataSetChanged();

        mField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String baseUrl() {
        return sSearchBaseUrl != null ? sSearchBaseUrl : getString(R.string.itunes_search_base_url);
    }

    private static ArrayList<ItunesTrackItem> parseTracks(JSONArray results) {
        ArrayList<ItunesTrackItem> tracks = new ArrayList<>();
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.optJSONObject(i);
            if (result != null && result.has("previewUrl")) tracks.add(new ItunesTrackItem(result));
        }
        return tracks;
    }

    /** An empty query searches nothing; a failed request keeps the list as it was. */
    private void search(final String query) {
        final String term = query.trim();
        if (term.isEmpty()) return;
        final int request = ++mRequest;
        final String url = baseUrl() + "search?media=music&entity=song&limit=50&term=";
        findViewById(R.id.search_progress).setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ItunesTrackItem> tracks = null;
                try {
                    String body = new String(get(url + URLEncoder.encode(term, "UTF-8")), "UTF-8");
                    tracks = parseTracks(new JSONObject(body).getJSONArray("results"));
                } catch (Exception e) {
                    LogUtil.d(MusicSearchActivity.class, "Search failed: " + e);
                }
                final ArrayList<ItunesTrackItem> found = tracks;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request != mRequest || isFinishing()) return;
                        findViewById(R.id.search_progress).setVisibility(View.GONE);
                        if (found == null) {
                            Toast.makeText(MusicSearchActivity.this, R.string.music_search_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        mTracks.clear();
                        mTracks.addAll(found);
                        mAdapter.notifyDataSetChanged();
                        JSONArray stored = new JSONArray();
                        for (ItunesTrackItem track : found) stored.put(track.toJson());
                        mStorage.setLastSearchTrack(term);
                        mStorage.setLastTrackList(stored.toString());
                    }
                });
            }
        }).start();
    }

    private final View.OnClickListener mItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = mList.getChildAdapterPosition(v);
            if (mDownloading || position < 0 || position >= mTracks.size()) return;
            download(mTracks.get(position));
        }
    };

    private void download(final ItunesTrackItem track) {
        mDownloading = true;
        for (ItunesTrackItem t : mTracks) t.setSelected(t == track);
        track.setLoading(true);
        mAdapter.notifyDataSetChanged();
        File cache = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        final File dir = new File(cache, "music_search");
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    String path = Uri.parse(track.getPreviewUrl()).getLastPathSegment();
                    String extension = path != null && path.lastIndexOf('.') > 0 ? path.substring(path.lastIndexOf('.')) : ".m4a";
                    String name = (track.getArtistName() + " - " + track.getTrackName()).replaceAll("[^\\w\\- ]", "_");
                    dir.mkdirs();
                    file = new File(dir, name + extension);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(get(track.getPreviewUrl()));
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    LogUtil.d(MusicSearchActivity.class, "Download failed: " + e);
                    if (file != null) file.delete();
                    file = null;
                }
                final File result = file;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDownloading = false;
                        track.setLoading(false);
                        if (result == null) {
                            track.setSelected(false);
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(MusicSearchActivity.this, R.string.music_search_download_failed, Toast.LENGTH_LONG).show();
                            return;
                        }
                        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(result)));
                        finish();
                    }
                });
            }
        }).start();
    }

    private static byte[] get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}

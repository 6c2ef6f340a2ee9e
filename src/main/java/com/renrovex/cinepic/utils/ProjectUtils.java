package com.renrovex.cinepic.utils;

import com.renrovex.cinepic.components.Constants;
import com.renrovex.cinepic.model.Pattern;
import com.renrovex.cinepic.model.Project;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Holds the current project and stores each project as info.json in its PROJECT_DIR folder. The
 * rendered clip (CLIP_FORMAT) and its cover (CLIP_PREVIEW_FORMAT) sit in the same folder.
 */
public final class ProjectUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static Project sProject;
    private static boolean sChanged;

    private ProjectUtils() {
    }

    /**
     * The project the editor works on; a new unsaved one until openProject names one.
     */
    public static Project getCurrentProject() {
        if (sProject == null) {
            sProject = new Project(String.valueOf(System.currentTimeMillis()));
            sChanged = false;
        }
        return sProject;
    }

    /**
     * Loads the project's info.json, or makes a new project when it has none (or no id is
     * given), and makes it current.
     */
    public static Project openProject(String id) {
        if (id == null) {
            id = String.valueOf(System.currentTimeMillis());
        }
        Project project = new Project(id);
        boolean changed = false;
        File info = new File(getProjectDir(id), Constants.PROJECTS_INFO);
        if (info.exists()) {
            try {
                JSONObject json = new JSONObject(FileUtils.readFileAsString(info));
                project.setPattern(Pattern.valueOf(json.optString("pattern", Pattern.FULL.name())));
                project.setBackgroundPath(json.optString("background", ""));
                project.setAudioPath(json.optString("audio", ""));
                project.setAudioCrop(json.optInt("audio_start", 0), json.optInt("audio_end", 0));
                JSONArray tiles = json.optJSONArray("tiles");
                for (int i = 0; tiles != null && i < tiles.length(); i++) {
                    JSONObject tile = tiles.getJSONObject(i);
                    project.setTile(tile.getInt("order"), tile.getString("path"),
                            tile.getInt("start"), tile.getInt("end"));
                }
                changed = json.optBoolean("changed", false);
            } catch (JSONException | IllegalArgumentException e) {
                LogUtil.d(ProjectUtils.class, "Unreadable project " + id + ": " + e);
            }
        }
        sProject = project;
        sChanged = changed;
        return project;
    }

    public static void saveProject() {
        Project project = getCurrentProject();
        try {
            JSONObject json = new JSONObject();
            json.put("id", project.getId());
            json.put("pattern", project.getPattern().name());
            json.put("background", project.getBackgroundPath());
            json.put("audio", project.getAudioPath());
            json.put("audio_start", project.getAudioStart());
            json.put("audio_end", project.getAudioEnd());
            json.put("changed", sChanged);
            JSONArray tiles = new JSONArray();
            for (Integer order : project.getTileOrders()) {
                Project.Tile tile = project.getTile(order);
                tiles.put(new JSONObject().put("order", order).put("path", tile.getPath())
                        .put("start", tile.getStart()).put("end", tile.getEnd()));
            }
            json.put("tiles", tiles);
            File dir = getProjectDir(project.getId());
            dir.mkdirs();
            OutputStream out = new FileOutputStream(new File(dir, Constants.PROJECTS_INFO));
            try {
                out.write(json.toString().getBytes(UTF8));
            } finally {
                out.close();
            }
        } catch (JSONException | IOException e) {
            LogUtil.d(ProjectUtils.class, "Project not saved: " + e);
        }
    }

    /**
     * Marks the current project as edited since its last render and saves it.
     */
    public static void markProjectChanged() {
        sChanged = true;
        saveProject();
    }

    public static boolean hasChanges() {
        return sChanged;
    }

    /**
     * Called once the current project's clip is rendered.
     */
    public static void clearChanges() {
        sChanged = false;
        saveProject();
    }

    public static File getProjectDir(String id) {
        return new File(String.format(Constants.PROJECT_DIR, id));
    }

    /**
     * @return the rendered clip, or a File with an empty path when the project has none.
     */
    public static File getClipById(String id) {
        File clip = new File(getProjectDir(id), String.format(Constants.CLIP_FORMAT, id));
        return clip.exists() ? clip : new File("");
    }

    /**
     * @return the clip's cover image, or a File with an empty path when there is none.
     */
    public static File getClipPreviewById(String id) {
        File preview = new File(getProjectDir(id), String.format(Constants.CLIP_PREVIEW_FORMAT, id));
        return preview.exists() ? preview : new File("");
    }

    /**
     * Removes the project's folder with its info, clip and cover.
     */
    public static void deleteProject(String id) {
        deleteRecursive(getProjectDir(id));
        if (sProject != null && sProject.getId().equals(id)) {
            sProject = null;
            sChanged = false;
        }
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}

// Stands in for the phone's media scanner (android.media.MediaScannerConnection.scanFile): enters each
// audio or video file, or those under a folder, into the media store with the tags and duration ffprobe
// reads, and calls the listener back on the main looper.
package phone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnection {
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        // Only these extensions count as media here; images and every other file, which a phone's
        // scanner also enters, get no row and a null uri.
        for (String pair : ("mp3=audio/mpeg m4a=audio/mp4 aac=audio/aac wav=audio/x-wav ogg=audio/ogg flac=audio/flac"
                + " amr=audio/amr wma=audio/x-ms-wma mp4=video/mp4 3gp=video/3gpp mkv=video/x-matroska"
                + " webm=video/webm avi=video/avi mov=video/quicktime").split(" ")) {
            TYPES.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
    }

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   OnScanCompletedListener callback) {
        // mimeTypes is ignored: the type always comes from the extension, where
        // MediaScannerConnection uses a given type and falls back to the extension only for a null
        // one.
        Handler main = new Handler(Looper.getMainLooper());
        for (String path : paths) {
            File file = new File(path);
            Uri uri = file.isDirectory() ? scanFolder(context, file) : enter(context, file);
            if (callback != null) {
                main.post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }

    /** Enters the audio and video files under the folder, hidden ones aside; a folder has no row, so null. */
    private static Uri scanFolder(Context context, File folder) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory() && !file.getName().startsWith(".")) {
                scanFolder(context, file);
            } else if (!file.getName().startsWith(".")) {
                enter(context, file);
            }
        }
        return null;
    }

    /** Enters or updates the row of one audio or video file; null for any other file. */
    private static Uri enter(Context context, File file) {
        String name = file.getName();
        String mime = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        if (mime == null || !file.isFile()) {
            return null;
        }
        boolean video = mime.startsWith("video/");
        // Tags and duration come from running ffprobe on the host; without it the report is empty,
        // so the title falls back to the file name and the duration is 0.
        JSONObject probe = probe(file);
        Map<String, String> tags = tags(probe);
        int duration = durationMs(probe);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("mime_type", mime);
        values.put("title", tags.containsKey("title") ? tags.get("title") : name.replaceFirst("\\.[^.]*$", ""));
        values.put("duration", duration);
        values.put("date_modified", file.lastModified() / 1000);
        if (!video) {
            // Every audio file is marked as music here, where a phone's scanner leaves out files
            // under folders it takes for ringtones, notifications, alarms or podcasts.
            values.put("is_music", 1);
            for (String tag : new String[]{"artist", "album", "composer"}) {
                if (tags.containsKey(tag)) {
                    values.put(tag, tags.get(tag));
                }
            }
            putNumber(values, "year", tags.get("date"));
            putNumber(values, "track", tags.get("track"));
        }
        ContentResolver resolver = context.getContentResolver();
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        long id = idOf(resolver, table, "_data=?", file.getAbsolutePath());
        Uri uri;
        if (id < 0) {
            uri = resolver.insert(table, values);
        } else {
            uri = ContentUris.withAppendedId(table, id);
            resolver.update(uri, values, null, null);
        }
        if (!video && tags.containsKey("genre") && uri != null) {
            Uri genres = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
            long genre = idOf(resolver, genres, "name=?", tags.get("genre"));
            if (genre < 0) {
                ContentValues row = new ContentValues();
                row.put("name", tags.get("genre"));
                genre = ContentUris.parseId(resolver.insert(genres, row));
            }
            ContentValues member = new ContentValues();
            member.put("audio_id", ContentUris.parseId(uri));
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genre), member);
        }
        return uri;
    }

    private static long idOf(ContentResolver resolver, Uri table, String selection, String arg) {
        Cursor cursor = resolver.query(table, new String[]{"_id"}, selection, new String[]{arg}, null);
        long id = cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1;
        if (cursor != null) {
            cursor.close();
        }
        return id;
    }

    private static void putNumber(ContentValues values, String column, String text) {
        String digits = text == null ? "" : text.replaceFirst("^\\s*(\\d+).*$", "$1");
        if (digits.matches("\\d+")) {
            values.put(column, Integer.parseInt(digits));
        }
    }

    /** ffprobe's report on the file; empty when it reads nothing. */
    static JSONObject probe(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json", "-show_format",
                    "-show_streams", file.getAbsolutePath()).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (InputStream in = process.getInputStream()) {
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                process.waitFor();
                return new JSONObject(json);
            }
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The length ffprobe reads, in milliseconds; 0 when it reads none. */
    static int durationMs(JSONObject probe) {
        JSONObject format = probe.optJSONObject("format");
        return format == null ? 0 : (int) Math.round(format.optDouble("duration", 0) * 1000);
    }

    /** The tags of the streams and the container, names in lower case. */
    private static Map<String, String> tags(JSONObject probe) {
        Map<String, String> tags = new HashMap<>();
        JSONArray streams = probe.optJSONArray("streams");
        for (int i = 0; streams != null && i < streams.length(); i++) {
            addTags(tags, streams.optJSONObject(i).optJSONObject("tags"));
        }
        JSONObject format = probe.optJSONObject("format");
        addTags(tags, format == null ? null : format.optJSONObject("tags"));
        return tags;
    }

    private static void addTags(Map<String, String> tags, JSONObject from) {
        for (Iterator<String> keys = from == null ? null : from.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            tags.put(key.toLowerCase(Locale.ROOT), from.optString(key));
        }
    }
}

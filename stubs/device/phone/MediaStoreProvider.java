// Stands in for the phone's media store (Android's MediaProvider on authority "media"): audio media,
// albums and artists derived from them, genres and playlists with their members, video media,
// kept in SQLite. Album art has no picture.
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final String UNKNOWN = MediaStore.UNKNOWN_STRING;
    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, title_key, artist,"
            + " artist_id, artist_key, album, album_id, album_key, duration, track, year, composer, date_added,"
            + " date_modified, is_music, is_alarm, is_notification, is_ringtone";
    // Path under the volume, table written, table or view read, column the number in the path selects.
    private static final String[][] PATHS = {
            {"audio/media", "audio", "audio", null},
            {"audio/media/#", "audio", "audio", "_id"},
            {"audio/albums", null, "albums", null},
            {"audio/albums/#", null, "albums", "_id"},
            {"audio/artists", null, "artists", null},
            {"audio/artists/#", null, "artists", "_id"},
            {"audio/genres", "genres", "genres", null},
            {"audio/genres/#", "genres", "genres", "_id"},
            {"audio/genres/#/members", "genre_map", "genre_members", "genre_id"},
            {"audio/playlists", "playlists", "playlists", null},
            {"audio/playlists/#", "playlists", "playlists", "_id"},
            {"audio/playlists/#/members", "playlist_map", "playlist_members", "playlist_id"},
            {"video/media", "video", "video", null},
            {"video/media/#", "video", "video", "_id"},
    };
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "*/" + PATHS[i][0], i);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String file = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER,"
                        + " mime_type TEXT, title TEXT, duration INTEGER, date_added INTEGER, date_modified INTEGER";
                db.execSQL("CREATE TABLE audio (" + file + ", title_key TEXT, artist TEXT, artist_id INTEGER,"
                        + " artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT, track INTEGER,"
                        + " year INTEGER, composer TEXT, is_music INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE video (" + file + ")");
                db.execSQL("CREATE TABLE album_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE COLLATE NOCASE)");
                db.execSQL("CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE COLLATE NOCASE)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
                db.execSQL("CREATE TABLE genre_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER,"
                        + " UNIQUE (audio_id, genre_id) ON CONFLICT REPLACE)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                        + " playlist_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist, artist_id,"
                        + " artist_key, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear"
                        + " FROM audio WHERE is_music=1 GROUP BY album_id");
                db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, artist_key,"
                        + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                        + " FROM audio WHERE is_music=1 GROUP BY artist_id");
                String audio = AUDIO_COLUMNS.replaceAll("(\\w+)", "audio.$1 AS $1");
                db.execSQL("CREATE VIEW genre_members AS SELECT audio._id AS _id, " + audio + ", audio_id, genre_id"
                        + " FROM genre_map JOIN audio ON audio._id = audio_id");
                db.execSQL("CREATE VIEW playlist_members AS SELECT playlist_map._id AS _id, " + audio
                        + ", audio_id, playlist_id, play_order FROM playlist_map JOIN audio ON audio._id = audio_id");
                // Members go with their song, playlist or genre, as on a phone.
                db.execSQL("CREATE TRIGGER audio_gone AFTER DELETE ON audio BEGIN"
                        + " DELETE FROM genre_map WHERE audio_id = old._id;"
                        + " DELETE FROM playlist_map WHERE audio_id = old._id; END");
                db.execSQL("CREATE TRIGGER playlist_gone AFTER DELETE ON playlists BEGIN"
                        + " DELETE FROM playlist_map WHERE playlist_id = old._id; END");
                db.execSQL("CREATE TRIGGER genre_gone AFTER DELETE ON genres BEGIN"
                        + " DELETE FROM genre_map WHERE genre_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String[] match(Uri uri) {
        int i = MATCHER.match(uri);
        if (i < 0) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return PATHS[i];
    }

    private static String writable(String[] path, Uri uri) {
        if (path[1] == null) {
            throw new UnsupportedOperationException("Read-only URL " + uri);
        }
        return path[1];
    }

    /** The caller's selection, narrowed to the row or the playlist/genre the URL names. */
    private static String where(String[] path, String selection) {
        if (path[3] == null) {
            return selection;
        }
        return path[3] + "=?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(String[] path, Uri uri, String[] args) {
        if (path[3] == null) {
            return args;
        }
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = uri.getPathSegments().get(3);
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] path = match(uri);
        Cursor cursor = helper.getReadableDatabase().query(path[2], projection, where(path, selection),
                whereArgs(path, uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] path = match(uri);
        String table = writable(path, uri);
        ContentValues row = new ContentValues(values);
        if (path[3] != null && !"_id".equals(path[3])) {
            row.put(path[3], uri.getPathSegments().get(3));
        }
        complete(table, row, true);
        long id = helper.getWritableDatabase().insert(table, null, row);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] path = match(uri);
        String table = writable(path, uri);
        ContentValues row = new ContentValues(values);
        complete(table, row, false);
        int count = helper.getWritableDatabase().update(table, row, where(path, selection),
                whereArgs(path, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] path = match(uri);
        int count = helper.getWritableDatabase().delete(writable(path, uri), where(path, selection),
                whereArgs(path, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /** Fills in what a phone derives from a media row: file name and size, title, keys, album and artist ids. */
    private void complete(String table, ContentValues row, boolean insert) {
        if (!"audio".equals(table) && !"video".equals(table)) {
            return;
        }
        String data = row.getAsString("_data");
        if (data != null) {
            File file = new File(data);
            putDefault(row, "_display_name", file.getName());
            putDefault(row, "_size", file.length());
            if (insert) {
                putDefault(row, "title", file.getName().replaceFirst("\\.[^.]*$", ""));
            }
        }
        if (insert) {
            putDefault(row, "date_added", System.currentTimeMillis() / 1000);
            putDefault(row, "date_modified", System.currentTimeMillis() / 1000);
        }
        if (!"audio".equals(table)) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (insert && row.getAsString("album") == null && row.getAsLong("album_id") != null) {
            // Entered into an album by its id only: the album of that id.
            row.put("album", DatabaseUtils.stringForQuery(db, "SELECT IFNULL(MAX(name), ?) FROM album_ids WHERE _id=?",
                    new String[]{UNKNOWN, row.getAsString("album_id")}));
        }
        if (insert) {
            putDefault(row, "artist", UNKNOWN);
            putDefault(row, "album", UNKNOWN);
        }
        if (row.getAsString("title") != null) {
            row.put("title_key", key(row.getAsString("title")));
        }
        for (String name : new String[]{"artist", "album"}) {
            String value = row.getAsString(name);
            if (value != null) {
                row.put(name + "_key", key(value));
                ContentValues id = new ContentValues();
                id.put("name", value);
                db.insertWithOnConflict(name + "_ids", null, id, SQLiteDatabase.CONFLICT_IGNORE);
                row.put(name + "_id", DatabaseUtils.longForQuery(db, "SELECT _id FROM " + name + "_ids WHERE name=?",
                        new String[]{value}));
            }
        }
    }

    private static void putDefault(ContentValues row, String column, Object value) {
        if (row.get(column) == null) {
            row.put(column, String.valueOf(value));
        }
    }

    /**
     * Keys here are only trimmed and lowercased. Android's MediaStore.Audio.keyFor, which a
     * phone's store uses, also drops leading articles such as "the" and punctuation, and returns a
     * collation key. For names like those, *_key sorts here can differ from a phone's.
     */
    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        throw new FileNotFoundException("No album art for " + uri);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

package com.prilara.app.ui.library;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The device's media store for tests: rows the test adds (video, audio, downloads), backed by real files. */
public class FakeMediaStore extends ContentProvider {
    static final List<Map<String, Object>> ROWS = new CopyOnWriteArrayList<>();
    private static long nextId = 1;

    static void reset() {
        ROWS.clear();
    }

    /** Adds a media file ("video"/"audio") holding the given text as its content. */
    static File add(File dir, String kind, String name, String content, long dateAddedSec) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        Map<String, Object> r = new ConcurrentHashMap<>();
        r.put("kind", kind);
        r.put(MediaStore.MediaColumns._ID, nextId++);
        r.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        r.put(MediaStore.MediaColumns.DATE_ADDED, dateAddedSec);
        r.put(MediaStore.MediaColumns.DURATION, 65_000L);
        r.put(MediaStore.MediaColumns.SIZE, f.length());
        r.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
        ROWS.add(r);
        return f;
    }

    static long idOf(String name) {
        for (Map<String, Object> r : ROWS) {
            if (name.equals(r.get(MediaStore.MediaColumns.DISPLAY_NAME))) return (Long) r.get(MediaStore.MediaColumns._ID);
        }
        return -1;
    }

    static String kindOf(Uri uri) {
        String p = uri.getPath();
        if (p.contains("/video/")) return "video";
        if (p.contains("/audio/")) return "audio";
        if (p.contains("/downloads")) return "downloads";
        return null;
    }

    private List<Map<String, Object>> match(Uri uri, String selection, String[] args) {
        String kind = kindOf(uri);
        List<Map<String, Object>> out = new ArrayList<>();
        long id = -1;
        try { id = ContentUris.parseId(uri); } catch (Exception ignored) {}
        for (Map<String, Object> r : ROWS) {
            if (kind != null && !kind.equals(r.get("kind"))) continue;
            if (id >= 0 && !Long.valueOf(id).equals(r.get(MediaStore.MediaColumns._ID))) continue;
            if (selection != null && selection.endsWith("=?") && args != null) {
                String col = selection.substring(0, selection.length() - 2).trim();
                if (!args[0].equals(String.valueOf(r.get(col)))) continue;
            }
            out.add(r);
        }
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] cols = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATA};
        MatrixCursor c = new MatrixCursor(cols);
        List<Map<String, Object>> rows = match(uri, selection, args);
        rows.sort((a, b) -> Long.compare((Long) b.get(MediaStore.MediaColumns.DATE_ADDED), (Long) a.get(MediaStore.MediaColumns.DATE_ADDED)));
        for (Map<String, Object> r : rows) {
            Object[] v = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) v[i] = r.get(cols[i]);
            c.addRow(v);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return "video".equals(kindOf(uri)) ? "video/mp4" : "audio".equals(kindOf(uri)) ? "audio/mpeg" : "text/plain";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            File f = File.createTempFile("download", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            Map<String, Object> r = new ConcurrentHashMap<>();
            r.put("kind", "downloads");
            long id = nextId++;
            r.put(MediaStore.MediaColumns._ID, id);
            r.put(MediaStore.MediaColumns.DISPLAY_NAME, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            r.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            r.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
            ROWS.add(r);
            Uri row = ContentUris.withAppendedId(uri, id);
            // Robolectric cannot hand file descriptors across on this JVM; the resolver's stream goes to the file.
            org.robolectric.Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new java.io.FileOutputStream(f);
                } catch (IOException e) {
                    return null;
                }
            });
            return row;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Map<String, Object>> rows = match(uri, null, null);
        if (rows.isEmpty()) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File((String) rows.get(0).get(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<Map<String, Object>> rows = match(uri, selection, args);
        for (Map<String, Object> r : rows) {
            new File((String) r.get(MediaStore.MediaColumns.DATA)).delete();
            ROWS.remove(r);
        }
        return rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    /** Text of the downloaded file with that name suffix, or null. */
    static String download(String suffix) throws IOException {
        for (Map<String, Object> r : ROWS) {
            if ("downloads".equals(r.get("kind")) && String.valueOf(r.get(MediaStore.MediaColumns.DISPLAY_NAME)).endsWith(suffix)) {
                return new String(Files.readAllBytes(new File((String) r.get(MediaStore.MediaColumns.DATA)).toPath()), "UTF-8");
            }
        }
        return null;
    }
}

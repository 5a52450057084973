package com.tellavo.zao.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The device's media store (the gallery that the pickers read), for start.sh and the tests: the photos and videos
 * put on the device, answered to any projection (images or videos table).
 */
public class DeviceMediaStore extends ContentProvider {
    private static final List<ContentValues> images = new ArrayList<>();
    private static final List<ContentValues> videos = new ArrayList<>();

    public static void install() {
        images.clear();
        videos.clear();
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Puts a file on the device as a photo or video taken with it: copied into the camera folder and added to the
     * store (a photo with its own size; a video as a 720x1280 clip of its own length, which Robolectric cannot decode).
     */
    public static File put(File file, boolean video) throws IOException {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        File copy = new File(camera, file.getName());
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        if (!video) BitmapFactory.decodeFile(copy.getPath(), size);
        add(copy, video, size.outWidth > 0 ? size.outWidth : 720, size.outHeight > 0 ? size.outHeight : 1280);
        if (video) readable(copy);
        return copy;
    }

    /** An mp4's own length in ms, as a device's media store reads it: its movie header's (moov/mvhd) duration / timescale. */
    static long duration(File mp4) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(mp4.toPath()));
        for (int at = 0, end = b.limit(); at + 8 <= end; ) {
            long size = b.getInt(at) & 0xFFFFFFFFL;
            int head = size == 1 ? 16 : 8;
            if (size == 1) size = b.getLong(at + 8);
            else if (size == 0) size = end - at;
            String type = new String(b.array(), at + 4, 4, StandardCharsets.US_ASCII);
            if (type.equals("moov")) {
                end = (int) (at + size);
                at += head;
            } else if (type.equals("mvhd")) {
                boolean v1 = b.get(at + head) == 1;
                int scale = at + head + (v1 ? 20 : 12);
                return (v1 ? b.getLong(scale + 4) : b.getInt(scale + 4) & 0xFFFFFFFFL) * 1000 / b.getInt(scale);
            } else {
                at += size;
            }
        }
        return 0;
    }

    /**
     * The platform's media reader reads the video as the store lists it (its length, 720x1280, a grey frame), by its path and by
     * the app's shared-file address, as a device's decoder reads a real clip.
     */
    private static void readable(File clip) throws IOException {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Bitmap frame = Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        for (DataSource source : new DataSource[] {DataSource.toDataSource(clip.getPath()),
                DataSource.toDataSource(app, FileProvider.getUriForFile(app, "com.tellavo.zao.fileprovider", clip))}) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration(clip)));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1280");
            ShadowMediaMetadataRetriever.addFrame(source, -1, frame);
            ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
        }
    }

    /** Adds a file as a camera-roll image (mime from its name) or video. */
    public static void add(File file, boolean video, int width, int height) throws IOException {
        List<ContentValues> table = video ? videos : images;
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns._ID, (long) (images.size() + videos.size() + 1));
        v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        v.put(MediaStore.MediaColumns.SIZE, file.length());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        v.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : file.getName().endsWith(".png") ? "image/png" : "image/jpeg");
        v.put(MediaStore.MediaColumns.WIDTH, width);
        v.put(MediaStore.MediaColumns.HEIGHT, height);
        v.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        v.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        v.put("bucket_id", "camera");
        v.put("bucket_display_name", "Camera");
        v.put("duration", video ? duration(file) : 0L);
        v.put("media_type", video ? 3 : 1);
        table.add(v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        if (path.contains("thumbnails")) return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        List<ContentValues> rows = new ArrayList<>();
        if (!path.contains("/video/")) rows.addAll(images);
        if (!path.contains("/images/")) rows.addAll(videos);
        // The sort order asked, as the store's ORDER BY: each "column [ASC|DESC]" in turn.
        Comparator<ContentValues> order = (a, b) -> 0;
        for (String term : sort == null || sort.isBlank() ? new String[0] : sort.trim().split("\\s*,\\s*")) {
            String[] t = term.trim().split("\\s+");
            Comparator<ContentValues> by = Comparator.comparing(row -> (Comparable) row.get(t[0]), Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(t.length > 1 && t[1].equalsIgnoreCase("DESC") ? by.reversed() : by);
        }
        rows.sort(order);
        if (projection == null) projection = rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor c = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            c.addRow(values);
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

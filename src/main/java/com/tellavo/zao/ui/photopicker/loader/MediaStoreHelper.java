/*
 * Loads photos and videos from the device's MediaStore through LoaderManager loaders and turns
 * each result cursor into a PhotoFolder holding one "all" album. Image albums use loader id 110
 * and can be split into pages of step rows; each page is built by its own AlbumLoadTask and merged
 * through RxJava into an AlbumLoadCallback. Video and mixed-file albums use ids 111 and 112 and
 * build one folder from the whole cursor. All album tasks share the tag GetPhotoTaskTag, which
 * cancelAlbumTask passes to AsyncTaskUtils.cancel, and each loader stays registered until its
 * destroy method removes that id.
 */
package com.tellavo.zao.ui.photopicker.loader;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.fragment.app.FragmentActivity;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.mvp.Presenter;
import com.tellavo.zao.storage.prefs.KvStorage;
import com.tellavo.zao.ui.photopicker.entity.Photo;
import com.tellavo.zao.ui.photopicker.entity.PhotoFolder;
import com.tellavo.zao.util.ImageUtils2;
import com.tellavo.zao.util.toast.Toaster;
import com.mm.util.task.AsyncTaskUtils;
import com.mm.util.thread.MainThreadExecutor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStoreHelper {

    /**
     * When true, loadAlbumsStepped skips the loader and hands cachedAlbums straight to the
     * callback; volatile so a write from another thread is seen by the next call.
     */
    private static volatile boolean albumsPreloaded;
    /**
     * A CopyOnWriteArrayList, so a caller iterating the list it received is not disturbed by later
     * writes; callers get this list itself.
     */
    private static List<PhotoFolder> cachedAlbums = new CopyOnWriteArrayList<>();

    /**
     * Checks WRITE_EXTERNAL_STORAGE only and logs when it is not granted. Each album load below
     * returns early on false, so its caller gets no callback at all.
     */
    public static boolean hasStoragePermission(Activity activity) {
        int readExternalStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            MDLog.d("MediaStoreHelper", "无相册权限，不预加载相册");
            return false;
        }
        return true;
    }

    /**
     * Runs the stepped load with step Integer.MAX_VALUE, so the emitter produces start index 0
     * only and one task covers the whole cursor. Completion and error signals are dropped, and
     * listener may be null.
     */
    public static void loadAlbums(final FragmentActivity activity, Presenter presenter, final AlbumListener listener) {
        loadAlbumsStepped(activity, presenter, new AlbumLoadCallback() {
            @Override
            public void onAlbumsLoaded(List<PhotoFolder> albumFolders) {
                if (listener != null) {
                    listener.onAlbumsLoaded(albumFolders);
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
            }
        }, Integer.MAX_VALUE);
    }

    /**
     * Delivers image albums page by page: onAlbumsLoaded runs once per page of step rows with a
     * one-folder list, then onComplete runs. step must be above zero, since with step 0 the
     * emitter loop never advances. presenter must be non-null on the loader path.
     */
    public static void loadAlbumsStepped(final FragmentActivity activity, Presenter presenter, final AlbumLoadCallback callback, final int step) {
        if (!hasStoragePermission(activity)) {
            MDLog.d("MediaStoreHelper", "无相册权限，不预加载相册");
            return;
        }
        // Preloaded data goes out in a single call with the cached list and no onComplete;
        // callback is used here without a null check.
        if (albumsPreloaded) {
            MDLog.d("MediaStoreHelper", "相册数据已预加载");
            callback.onAlbumsLoaded(cachedAlbums);
            return;
        }
        MDLog.d("MediaStoreHelper", "开始实时加载相册数据");
        // LoaderManager has to be called on the main thread, so the loader setup is posted there,
        // which lets this method be called from any thread.
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Id 110 is the one destroyAlbumLoader removes. CursorLoader reloads when the
                // image table changes, and each new cursor reaches onLoadFinished again, which
                // reruns the whole paging pipeline and calls back again.
                LoaderManager.getInstance(activity).initLoader(110, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        return new ImageCursorLoader(activity);
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                        // A missing or closed cursor gives one onAlbumsLoaded(null) and no
                        // onComplete.
                        if (data == null || data.isClosed()) {
                            if (callback != null) {
                                callback.onAlbumsLoaded(null);
                            }
                            return;
                        }
                        // count is read once on the main thread, and the pages below are cut from
                        // this value.
                        final int count = data.getCount();
                        // emit the start index of every page, then build each page in its own task
                        Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> e) {
                                // The do-while emits 0 even for an empty cursor, which then yields
                                // a single empty folder. Example: count 250 and step 100 emit 0,
                                // 100 and 200, giving pages of 100, 100 and 50 rows after clipping
                                // in buildAlbumRange.
                                int startIndex = 0;
                                do {
                                    e.onNext(startIndex);
                                    startIndex += step;
                                } while (startIndex < count);
                                e.onComplete();
                            }
                        }).flatMap(new Function<Integer, ObservableSource<List<PhotoFolder>>>() {
                            @Override
                            public ObservableSource<List<PhotoFolder>> apply(Integer integer) throws Exception {
                                return Observable.create(new ObservableOnSubscribe<List<PhotoFolder>>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<List<PhotoFolder>> emitter) throws Exception {
                                        // Every page task reads the same cursor, moving it to its
                                        // own start row, under the tag cancelAlbumTask uses.
                                        AsyncTaskUtils.execute("GetPhotoTaskTag",
                                                new AlbumLoadTask(data, new AlbumListener() {
                                                    @Override
                                                    public void onAlbumsLoaded(List<PhotoFolder> photoFolders) {
                                                        emitter.onNext(photoFolders);
                                                        emitter.onComplete();
                                                    }
                                                }, integer, step));
                                    }
                                });
                            }
                        }).subscribeOn(Schedulers.io())
                                .subscribe(new Observer<List<PhotoFolder>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription's Disposable goes to
                                        // presenter.addDisposable, so presenter must not be null.
                                        presenter.addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(List<PhotoFolder> folders) {
                                        deliver(folders);
                                    }

                                    private void deliver(List<PhotoFolder> folders) {
                                        if (callback != null) {
                                            callback.onAlbumsLoaded(folders);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (callback != null) {
                                            callback.onError(e);
                                        }
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Reached after every page Observable has completed.
                                        if (callback != null) {
                                            callback.onComplete();
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                    }
                });
            }
        });

    }

    /**
     * Removes loader 110, so the next loadAlbumsStepped creates a fresh ImageCursorLoader and
     * queries again.
     */
    public static void destroyAlbumLoader(final FragmentActivity activity) {
        LoaderManager.getInstance(activity).destroyLoader(110);
    }

    /**
     * Image page tasks and the video and file album tasks all use this tag, so all of them are
     * targeted.
     */
    public static void cancelAlbumTask() {
        AsyncTaskUtils.cancel("GetPhotoTaskTag");
    }

    /**
     * Builds one folder from every mp4 row of loader 111 and passes a one-folder list to listener.
     * If the task fails, a toast is shown and listener is not called; a null cursor gives an empty
     * folder from buildAlbumRange.
     */
    public static void loadVideoAlbums(final FragmentActivity activity, final AlbumListener listener) {
        if (!hasStoragePermission(activity)) {
            return;
        }
        LoaderManager.getInstance(activity).initLoader(111, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new VideoCursorLoader(activity);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
                AsyncTaskUtils.execute("GetPhotoTaskTag", new AsyncTaskUtils.AsyncTaskBase<Void, Void, List<PhotoFolder>>() {
                    @Override
                    protected List<PhotoFolder> doInBackground(Void... voids) {
                        List<PhotoFolder> albumFolders = new ArrayList<>();
                        PhotoFolder folder = buildAlbum(data);
                        albumFolders.add(0, folder);
                        return albumFolders;
                    }

                    @Override
                    protected void onPostExecute(List<PhotoFolder> photoFolders) {
                        super.onPostExecute(photoFolders);
                        if (listener != null) {
                            listener.onAlbumsLoaded(photoFolders);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);
                        Toaster.show("加载相册图片失败，请稍后再试");
                    }
                });
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    public static void destroyVideoLoader(final FragmentActivity activity) {
        LoaderManager.getInstance(activity).destroyLoader(111);
    }

    /**
     * Same flow as loadVideoAlbums, over loader 112 and MediaFileCursorLoader, so the folder mixes
     * the images and videos that passed the size filter.
     */
    public static void loadFileAlbums(final FragmentActivity activity, final AlbumListener listener) {
        if (!hasStoragePermission(activity)) {
            return;
        }
        LoaderManager.getInstance(activity).initLoader(112, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new MediaFileCursorLoader(activity);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
                AsyncTaskUtils.execute("GetPhotoTaskTag", new AsyncTaskUtils.AsyncTaskBase<Void, Void, List<PhotoFolder>>() {
                    @Override
                    protected List<PhotoFolder> doInBackground(Void... voids) throws Exception {
                        List<PhotoFolder> albumFolders = new ArrayList<>();
                        PhotoFolder folder = buildAlbum(data);
                        albumFolders.add(0, folder);
                        return albumFolders;
                    }

                    @Override
                    protected void onPostExecute(List<PhotoFolder> photoFolders) {
                        super.onPostExecute(photoFolders);
                        if (listener != null) {
                            listener.onAlbumsLoaded(photoFolders);
                        }
                    }

                    @Override
                    protected void onError(Exception e) {
                        super.onError(e);
                        Toaster.show("加载相册图片失败，请稍后再试");
                    }
                });
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    public static void destroyFileLoader(final FragmentActivity activity) {
        LoaderManager.getInstance(activity).destroyLoader(112);
    }

    /**
     * Uses loader id 1 through the activity's support LoaderManager and forwards the raw cursor;
     * this path has no permission check and builds no album.
     */
    public static void loadMediaFiles(final FragmentActivity activity, final CursorListener listener) {
        CursorLoaderCallbacks callbacks = new CursorLoaderCallbacks(activity, listener);
        activity.getSupportLoaderManager().initLoader(1, null, callbacks);
    }

    /**
     * Turns the cursor's current row into a Photo, or returns null when the file is missing or
     * empty or the row is a zero-size video. The cursor must sit on a row and carry the columns
     * read below, DURATION included for video rows. With loadThumbnail, each image or video row
     * costs one extra thumbnail query.
     */
    public static Photo photoFromCursor(Cursor data, boolean loadThumbnail) {
        String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            return null;
        }
        String fileType = "";
        // A .mp4 extension forces video/mp4 whatever MIME_TYPE says; every other file takes the
        // column's value.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if ("mp4".equals(extension)) {
            fileType = "video/mp4";
        } else {
            fileType = data.getString(data.
                    getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
        }
        boolean isImage = Photo.isImage(fileType);
        boolean isVideo = Photo.isVideo(fileType);
        Photo.isGif(fileType);
        int id = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        int size = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
        int width = data.getInt(data.getColumnIndex(MediaStore.Images.Media.WIDTH));
        int height = data.getInt(data.getColumnIndex(MediaStore.Images.Media.HEIGHT));

        Photo photo = new Photo(path);
        photo.size = size;
        photo.width = width;
        photo.height = height;

        if (isImage) {
            // The limit uses the dimensions from ImageUtils2.getImageSize, not the cursor's WIDTH
            // and HEIGHT, and the bound is strict: 2000 by 1999 gives 3,998,000 and passes, while
            // 2000 by 2000 gives exactly 4,000,000 and does not.
            int[] imageInfo = ImageUtils2.getImageSize(path);
            // images below 4 million pixels are within the size limit
            photo.setWithinSizeLimit((imageInfo[0] * imageInfo[1]) < 4000000);
            if (loadThumbnail) {
                photo.thumbnailPath = imageThumbnailPath(id);
            }
        }
        if (isVideo) {
            if (size > 0) {
                photo.duration = data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                if (loadThumbnail) {
                    photo.thumbnailPath = videoThumbnailPath(id);
                }
            } else {
                return null;
            }
        }
        photo.id = id;
        // title carries the resolved MIME type, for example video/mp4 for any .mp4 path.
        photo.title = fileType;

        return photo;
    }

    private static PhotoFolder buildAlbum(Cursor data) {
        return buildAlbumRange(data, 0, data.getCount());
    }

    /**
     * Reads at most len rows from start, with len clipped to count - start. len counts rows
     * examined, skipped rows included, not photos added. Example: count 30, start 20 and len 20
     * scans rows 20 to 29. Returns an empty folder with no name or id when data is null, the
     * cursor is empty, start is out of range, or the move fails. The cursor is left
     * moved afterwards.
     */
    private static PhotoFolder buildAlbumRange(Cursor data, int start, int len) {
        // Both thumbnail tables are read in full once per call and then looked up per row, so in
        // paged loading every page repeats these two queries.
        final LongSparseArray<String> videoThumbnail = videoThumbnailMap();
        final LongSparseArray<String> imageThumbnail = imageThumbnailMap();
        PhotoFolder folder = new PhotoFolder();
        if (data == null) {
            return folder;
        }
        if (data.getCount() == 0) {
            return folder;
        }
        int count = data.getCount();
        if (start < 0 || start >= count) {
            return folder;
        }
        len = Math.min(len, count - start);
        if (!data.moveToPosition(start)) {
            return folder;
        }
        folder.setName(AppDirs.getApplication().getString(R.string.all_image));
        folder.setId("ALL");

        // Read once per call; when false, image rows that Photo.isGif accepts are left out of the
        // folder.
        boolean allPhoto = KvStorage
                .getAppBoolean("key_photo_scan_all", false);
        // Each exit tests i >= len before moveToNext, so the cursor is never moved past the range.
        // Example: start 5 and len 3 examine rows 5, 6 and 7, and the loop breaks at i = 3 with
        // the cursor on row 7.
        for (int i = 0; ; ) {
            i++;
            String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            File file = new File(path);
            if (!file.exists() || file.length() <= 0) {
                if (i >= len || !data.moveToNext()) {
                    break;
                }
                continue;
            }
            String fileType = "";
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            if ("mp4".equals(extension)) {
                fileType = "video/mp4";
            } else {
                fileType = data.getString(data.
                        getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
            }
            boolean isImage = Photo.isImage(fileType);
            boolean isVideo = Photo.isVideo(fileType);
            boolean isGif = Photo.isGif(fileType);
            int id = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            int size = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
            int width = data.getInt(data.getColumnIndex(MediaStore.Images.Media.WIDTH));
            int height = data.getInt(data.getColumnIndex(MediaStore.Images.Media.HEIGHT));

            Photo photo = new Photo(path);
            photo.size = size;
            photo.width = width;
            photo.height = height;

            if (isImage) {
                // gifs are skipped unless scanning of all photos is enabled
                if (allPhoto || !isGif) {
                    int[] imageInfo = ImageUtils2.getImageSize(path);
                    photo.setWithinSizeLimit((imageInfo[0] * imageInfo[1]) < 4000000);
                    // LongSparseArray.get returns null for an id with no usable thumbnail, which
                    // leaves thumbnailPath unset.
                    if (imageThumbnail != null) {
                        photo.thumbnailPath = imageThumbnail.get(id);
                    }
                } else {
                    if (i >= len || !data.moveToNext()) {
                        break;
                    }
                    continue;
                }
            }
            if (isVideo) {
                if (size > 0) {
                    photo.duration = data.getInt(data.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    if (videoThumbnail != null) {
                        photo.thumbnailPath = videoThumbnail.get(id);
                    }
                } else {
                    if (i >= len || !data.moveToNext()) {
                        break;
                    }
                    continue;
                }
            }
            photo.id = id;
            photo.title = fileType;
            // Only rows that pass every filter above are added, in cursor order.
            folder.addPhoto(photo);
            if (i >= len || !data.moveToNext()) {
                break;
            }
        }
        return folder;
    }

    /**
     * Queries the image thumbnail table for one image id and returns the first row's DATA path, or
     * null. Unlike imageThumbnailMap, it does not check that the file exists. The cursor is closed
     * before returning.
     */
    public static String imageThumbnailPath(int imageId) {
        Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaStore.Images.Thumbnails.DATA};
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + " = ? ";
        String[] args = new String[]{String.valueOf(imageId)};
        ContentResolver contentResolver = AppDirs.getApplication().getContentResolver();
        Cursor cursor = contentResolver.query(uri, columns, selection, args, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
        }
        cursor.close();
        return path;
    }

    /**
     * Video counterpart of imageThumbnailPath, matched on VIDEO_ID, with the same first-row and
     * null rules.
     */
    public static String videoThumbnailPath(int videoId) {
        Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaStore.Video.Thumbnails.DATA};
        String selection = MediaStore.Video.Thumbnails.VIDEO_ID + " =  ? ";
        String[] args = new String[]{String.valueOf(videoId)};
        ContentResolver contentResolver = AppDirs.getApplication().getContentResolver();
        Cursor cursor = contentResolver.query(uri, columns, selection, args, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
        }
        cursor.close();
        return path;
    }

    /**
     * Maps video id to thumbnail path over the whole thumbnail table, keeping only non-empty paths
     * whose file exists with a non-zero length. A later row with the same id replaces an earlier
     * one, and a null cursor gives an empty map.
     */
    private static LongSparseArray<String> videoThumbnailMap() {
        LongSparseArray<String> map = new LongSparseArray<>();
        Uri uri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaStore.Video.Thumbnails.VIDEO_ID,
                MediaStore.Video.Thumbnails.DATA};
        ContentResolver contentResolver = AppDirs.getApplication().getContentResolver();
        Cursor cursor = contentResolver.query(uri, columns, null, null, null);
        if (cursor == null) {
            return map;
        }
        while (cursor.moveToNext()) {
            long videoId = cursor.getLong(cursor.
                    getColumnIndexOrThrow(MediaStore.Video.Thumbnails.VIDEO_ID));
            String path = cursor.getString(cursor.
                    getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (!file.exists() || file.length() <= 0) {
                continue;
            }
            map.put(videoId, path);
        }
        cursor.close();
        return map;
    }

    /**
     * Image counterpart of videoThumbnailMap, keyed by IMAGE_ID, with the same filters.
     */
    private static LongSparseArray<String> imageThumbnailMap() {
        LongSparseArray<String> map = new LongSparseArray<>();
        Uri uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        String[] columns = new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA,};
        Cursor cursor = AppDirs.getApplication().getContentResolver().query(
                uri, columns, null, null, null);
        if (cursor == null) {
            return map;
        }
        while (cursor.moveToNext()) {
            long imageId = cursor.
                    getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));
            String path = cursor.
                    getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (!file.exists() || file.length() <= 0) {
                continue;
            }
            map.put(imageId, path);
        }
        cursor.close();
        return map;
    }

    /**
     * Receives a list holding one folder. In this class it receives null when the image cursor is
     * null or closed, or when an AlbumLoadTask fails.
     */
    public interface AlbumListener {
        void onAlbumsLoaded(List<PhotoFolder> albumFolders);
    }

    /**
     * Paged form of AlbumListener: onAlbumsLoaded runs once per page and onComplete after the
     * last; onError reports failures raised in the Rx chain.
     */
    public interface AlbumLoadCallback extends AlbumListener {
        void onComplete();

        void onError(Throwable e);
    }

    public interface CursorListener {
        void onLoadFinished(Loader<Cursor> loader, Cursor data);

        void onLoaderReset(Loader<Cursor> loader);
    }

    /**
     * Builds one page of the image album on a background task and hands a one-folder list to
     * callback.
     */
    private static class AlbumLoadTask extends AsyncTaskUtils.AsyncTaskBase<Void, Void, List<PhotoFolder>> {
        private Cursor cursor;
        private AlbumListener callback;
        private int startIndex;
        /**
         * Holds the length argument, not an end row: it is passed to buildAlbumRange as len,
         * counted from startIndex.
         */
        private int endIndex;

        AlbumLoadTask(Cursor cursor, AlbumListener callback, int startIndex, int length) {
            MDLog.d("MediaStoreHelper", "开始处理实时加载相册数据");
            this.cursor = cursor;
            this.callback = callback;
            this.startIndex = startIndex;
            this.endIndex = length;
        }

        @Override
        protected List<PhotoFolder> doInBackground(Void... params) {
            List<PhotoFolder> albumFolders = new ArrayList<>();
            albumFolders.clear();
            PhotoFolder folder = buildAlbumRange(cursor, startIndex, endIndex);
            // A page with no photos gets no cover; otherwise the first entry of getPhotoPaths
            // becomes the cover.
            if (!folder.getPhotoPaths().isEmpty()) {
                folder.setCover((String) folder.getPhotoPaths().get(0));
            }
            albumFolders.add(0, folder);
            return albumFolders;
        }

        @Override
        protected void onPostExecute(List<PhotoFolder> photoFolders) {
            super.onPostExecute(photoFolders);
            if (callback != null) {
                callback.onAlbumsLoaded(photoFolders);
            }
            MDLog.d("MediaStoreHelper", "实时加载相册数据成功");
        }

        @Override
        protected void onError(Exception e) {
            e.printStackTrace();
            super.onError(e);
            if (callback != null) {
                callback.onAlbumsLoaded(null);
            }
            MDLog.printErrStackTrace("MediaStoreHelper", e);
            Toaster.show("加载相册图片失败，请稍后再试");
        }
    }

    /**
     * Loader callbacks for loadMediaFiles; the loader it creates is the VideoCursorLoader from the
     * video.media package, not the one in this package.
     */
    private static class CursorLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        Context context;
        CursorListener callback;

        public CursorLoaderCallbacks(Context context, CursorListener callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new com.tellavo.zao.video.media.VideoCursorLoader(context);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null cursor is dropped, so the listener hears nothing for that load.
            if (data == null) {
                return;
            }
            if (callback != null) {
                callback.onLoadFinished(loader, data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (callback != null) {
                callback.onLoaderReset(loader);
            }
        }
    }
}

/*
 * A ContentProvider that answers media queries from three static lists that the tests fill in.
 * query chooses the list by URI path: paths containing "/audio/" get SONGS rows, paths containing
 * "/video/" get VIDEOS rows, and every other path gets IMAGES rows. The projection, selection and
 * sort arguments are ignored, and all write operations do nothing.
 */
package com.norrorix.mv.store.a.diy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 测试里的手机媒体库（authority "media"）：列出测试登记的图片、音乐和视频文件 */
public class TestMediaProvider extends ContentProvider {
    /**
     * These are static, so their contents outlive a single test; callers clear them before adding
     * entries.
     */
    public static final List<File> IMAGES = new ArrayList<File>();
    /**
     * Each entry must hold path, artist and title, in the column order of the audio cursor.
     */
    static final List<String[]> SONGS = new ArrayList<String[]>();
    /** 每项：路径、时长（毫秒） */
    public static final List<String[]> VIDEOS = new ArrayList<String[]>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Audio is checked first, then video. Any other URI, including image URIs, falls through
        // to the image cursor.
        if (uri.getPath().contains("/audio/")) {
            MatrixCursor songs = new MatrixCursor(new String[]{"_data", "artist", "title"});
            for (String[] song : SONGS) {
                songs.addRow(song);
            }
            return songs;
        }
        if (uri.getPath().contains("/video/")) {
            MatrixCursor videos = new MatrixCursor(new String[]{"_data", "duration"});
            for (String[] video : VIDEOS) {
                videos.addRow(video);
            }
            return videos;
        }
        // Image rows are built from the File: its absolute path, a fixed "image/png" MIME type,
        // and its parent folder's name as the bucket.
        MatrixCursor images = new MatrixCursor(new String[]{"_data", "mime_type", "bucket_display_name"});
        for (File image : IMAGES) {
            images.addRow(new Object[]{image.getAbsolutePath(), "image/png", image.getParentFile().getName()});
        }
        return images;
    }

    @Override
    public String getType(Uri uri) {
        // getType and insert return null, and delete and update report zero rows changed.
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

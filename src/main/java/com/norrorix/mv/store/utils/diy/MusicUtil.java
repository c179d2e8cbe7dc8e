/*
 * Builds the list of songs the app can offer. It first takes audio rows from MediaStore that point
 * at existing, non-empty music files, then adds every music file found by walking the app's own
 * music folder, reading title and artist from file metadata. simpleScanning appends into the list
 * it is given and returns that same list.
 */
package com.norrorix.mv.store.utils.diy;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.utils.PathControlUtil;
import com.norrorix.mv.store.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 音乐获取工具类
 */

public class MusicUtil {

    /**
     * Created on the first call to getIntance and reused after that; the class holds no other
     * state.
     */
    public static MusicUtil mIntance;

    public static MusicUtil getIntance(){
        if(mIntance==null){
            mIntance = new MusicUtil();
        }
        return mIntance;
    }

    /**
     * 通过Cursor获取音乐
     * @param mContext
     */
    public ArrayList<MusicInfo> getMusics(Context mContext) {
        ArrayList<MusicInfo> mMusicPaths = new ArrayList<>();
        // Fetches all external audio rows, ordered by file path; a null cursor skips straight to
        // the folder scan.
        Cursor mCursor = mContext.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.DATA);
        if (mCursor != null) {
            if (mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                while (!mCursor.isAfterLast()) {
                    String mFilePath = mCursor.getString(mCursor
                            .getColumnIndexOrThrow("_data"));
                    File selectedMusicFile = new File(mFilePath);
                    if(selectedMusicFile.exists()) {
                        if (selectedMusicFile.length() != 0) {
                            // Paths containing ly/musics are dropped from the MediaStore part, and
                            // the title and artist come from the row's own columns rather than
                            // from file metadata.
                            if (!mFilePath.contains("ly/musics")){
                                if(Util.isMusic(mFilePath)){
                                    String mMusicAuthor = mCursor.getString(mCursor
                                            .getColumnIndexOrThrow("artist"));
                                    String mMusicTitle = mCursor.getString(mCursor
                                            .getColumnIndexOrThrow("title"));
                                    MusicInfo mMusic = new MusicInfo();
                                    mMusic.mFilePath = mFilePath;
                                    mMusic.mSongName = mMusicTitle;
                                    mMusic.mSingerName = mMusicAuthor;
                                    mMusicPaths.add(mMusic);
                                    mCursor.moveToNext();
                                    continue;
                                }
                            }
                        }
                    }
                    mCursor.moveToNext();
                }
            }
            mCursor.close();
        }
        String musicDirPath=PathControlUtil.getmMusic_Dir(mContext);
        File musicDir=new File(musicDirPath);
        if (musicDir.exists()) {
            // The scan appends to the same list, so the result holds MediaStore songs first and
            // scanned files after them.
            mMusicPaths=simpleScanning(musicDir, mMusicPaths);
        }
        return mMusicPaths;
    }

    /**
     * 遍历文件夹
     *
     * @param baseFile
     */
    public ArrayList<MusicInfo> simpleScanning(File baseFile, ArrayList<MusicInfo> musics) {
        // Matches only names with exactly one dot, for example "song.mp3". A name like
        // "my.song.mp3", or one with no dot, does not match and is skipped.
        Pattern pattern = Pattern.compile("([^\\.]*)\\.([^\\.]*)");
        String[] filenames = baseFile.list();
        if (filenames != null) {
            for (String filename : filenames) {
                File tempFile = new File(baseFile, filename);
                if (tempFile.isDirectory()) {
                    // The recursive call adds into the shared list, so its return value is not
                    // needed.
                    simpleScanning(tempFile, musics);
                } else {
                    String name = tempFile.getName();
                    Matcher matcher = pattern.matcher(name);
                    if (matcher.matches()) {
                        String ext = matcher.group(2);
                        if (Util.isMusic(name)) {
                            String filePath = tempFile.getAbsolutePath();
                            MusicInfo mMusic = new MusicInfo();
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(filePath);
                            } catch (RuntimeException e) {
                                // A file that the retriever cannot open is skipped rather than
                                // added without metadata.
                                continue;
                            }
                            mMusic.mFilePath = filePath;
                            // extractMetadata returns null when a tag is absent, so mSongName and
                            // mSingerName can be null for scanned files.
                            mMusic.mSongName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                            mMusic.mSingerName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                            musics.add(mMusic);
                        }
                    }
                }
            }
        }
        return musics;
    }
}

/*
 * Callback interface with two groups of methods. The first group holds no-argument notices for
 * attach, music, image, voice and video uploads, plus a zip upload notice that passes a
 * ChapterInfo. The second group holds existence checks that each pass an int fid together with the
 * bean of the matching kind.
 */
package com.norrorix.mv.store.utils.customfilter;

import com.norrorix.mv.store.bean.AttachInfo;
import com.norrorix.mv.store.bean.ChapterInfo;
import com.norrorix.mv.store.bean.ImageInfo;
import com.norrorix.mv.store.bean.MusicInfo;
import com.norrorix.mv.store.bean.VideoInfo;
import com.norrorix.mv.store.bean.VoiceInfo;

public interface DiyCustomFilter {
    public void attachUploadSuccess();

    public void musicUploadSuccess();

    public void imageUploadSuccess();

    public void voiceUploadSuccess();

    public void videoUploadSuccess();

    public void zipUploadSuccess(ChapterInfo chapterInfo);

    public void checkAttachExist(int fid, AttachInfo attachInfo);

    public void checkImageExist(int fid, ImageInfo imageInfo);

    public void checkVideoExist(int fid, VideoInfo videoInfo);

    public void checkVoiceExist(int fid, VoiceInfo voiceInfo);

    public void checkMusicExist(int fid, MusicInfo musicInfo);
}

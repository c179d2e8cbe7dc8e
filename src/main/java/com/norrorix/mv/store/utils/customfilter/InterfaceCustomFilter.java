package com.norrorix.mv.store.utils.customfilter;

/**
 * Description: 获取上传接口地址成功的回调
 */
public interface InterfaceCustomFilter {
    /**
     * @param zipURL 上传压缩包的地址
     * @param imgURL 上传图片的地址
     * @param mp3URL 上传音乐的地址
     * @param headURL 上传头像的地址
     * @param checkImgURL 检查图片是否已存在的地址
     * @param checkMusicURL 检查音乐是否已存在的地址
     * @param type 请求类型
     */
    void getinterfaceSuccess(String zipURL, String imgURL, String mp3URL, String headURL,
            String checkImgURL, String checkMusicURL, int type);
}

package com.norrorix.mv.store.utils;

/**
 * Holds only public static final String constants that name click and screen events, and has no
 * behavior. Each one is a compile-time constant, so Java inlines its value into the classes that
 * use it, and changing a value needs those classes rebuilt.
 */
public class Event {
    public static final String NORMAL_CLICK = "normal_click";//普通剪辑
    public static final String MEDIA_CLICK = "media_click";//创意剪辑
    public static final String PIC_EDIT_CLICK = "pic_edit_click";//改变图片位置
    public static final String ADDLRC_CLICK = "addlrc_click";//歌词编辑
    public static final String PIC_SCALE_CLICK = "pic_scale_click";//改变比例
    public static final String DISPLAY_CLICK= "display_click";//预览
    public static final String HIGH_CLICK= "high_click";//高级
    public static final String EXPORT_CLICK= "export_click";//保存
    public static final String EXPORT_CLICK_RECHARGE = "export_click_recharge";//分享充值
    public static final String MORE_CLICK= "more_click";//更多信息
    public static final String NORMAL_CLICK_UPLOAD = "normal_click_upload";//普通剪辑直接上传微信朋友圈
    /**
     * The value is MEDIA_CLICK's string with "_upload" appended. The next three follow the same
     * pattern for HIGH_CLICK, PIC_EDIT_CLICK and PIC_SCALE_CLICK.
     */
    public static final String MEDIA_CLICK_UPLOAD = "media_click_upload";
    public static final String HIGH_CLICK_UPLOAD = "high_click_upload";
    public static final String PIC_EDIT_CLICK_UPLOAD = "pic_edit_click_upload";
    public static final String PIC_SCALE_CLICK_UPLOAD = "pic_scale_click_upload";
    /**
     * The constant name spells CLIKC but its value spells click, so search for the value when
     * tracing where it is used.
     */
    public static final String MEDIA_TEXT_CLIKC_UPLOAD = "media_text_click_upload";//创意模式中文字选择图片
    public static final String NORMAL_TEXT_CLICK_UPLOAD = "normal_text_click_upload";//普通模式中文字选择图片
    public static final String SQUARE_CLICK = "square_click";//剪辑界面广场
    public static final String SQUARE_AD_CLICK = "square_ad_click";//广场界面广告点击
    public static final String IN_CONCERN_CLICK = "in_concern_click";//关注按钮界面点击
    public static final String OUT_CONCERN_CLICK = "out_concern_click";//关注界面取消关注点击
    public static final String IN_PRA_CLICK = "in_pra_click";//未点赞按钮点击
    public static final String OUT_PRA_CLICK = "out_pra_click";//点赞后的按钮点击
    public static final String SQUARE_NEW = "square_new";//最新按钮点击
    /**
     * The value is the lowercase name, and HOME_FIND_NEAR adds "_near" to it.
     */
    public static final String HOME_FIND = "home_find";
    public static final String HOME_FIND_NEAR  = "home_find_near";
    public static final String OTHER_UI_CLICK = "other_ui_click";//其他界面点击
    public static final String HOME_SEARCH_CLICK = "home_search_click";//主界面搜索点击
    public static final String HOME_SETTING_CLICK = "home_setting_click";//主界面设置点击
    public static final String OTHERHEAD_CLICK = "otherhead_click";//他人头像点击
    public static final String MY_CHAPTER_CLICK = "my_chapter_click";//我的见闻点击
    public static final String CONCERN_CHAPTER_CLICK = "concern_chapter_click";//关注见闻点击
    /**
     * The value begins with "cocnern", unlike the constant name, so anything that matches on it
     * must use this exact spelling.
     */
    public static final String CONCERN_TO_MSG_CLICK = "cocnern_to_msg_click";//见闻转发页转发到留言页面

}

package com.example.stickyheadergridview;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f07008e;
        public static final int lly_background=0x7f070092;
    }
    public static final class id {
        public static final int date_text=0x7f0800b9;
        public static final int grid_item=0x7f080107;
        public static final int menu_settings=0x7f080186;
        public static final int rly_content=0x7f080209;
        public static final int tv_price=0x7f0802a1;
        public static final int tv_profile=0x7f0802a2;
        public static final int week_text=0x7f0802ce;
    }
    public static final class layout {
        public static final int activity_main=0x7f0a0036;
        public static final int grid_item=0x7f0a0074;
        public static final int header=0x7f0a0079;
    }
    public static final class menu {
        public static final int activity_main=0x7f0b0000;
    }
    public static final class mipmap {
        public static final int friends_sends_pictures_no=0x7f0c0005;
        public static final int ic_launcher=0x7f0c0075;
    }
    public static final class string {
        public static final int app_name=0x7f0d002c;
        public static final int hello_world=0x7f0d002f;
        public static final int menu_settings=0x7f0d026e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0e0005;
        public static final int AppTheme=0x7f0e0006;
    }
}

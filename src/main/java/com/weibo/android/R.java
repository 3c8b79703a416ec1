package com.weibo.android;

public final class R {

    public static final class color {
        public static final int text_num_gray=0x7f0d005a;
        public static final int transparent=0x7f0d005c;
        public static final int dialog_title_blue=0x7f0d0022;
    }
    public static final class drawable {
        public static final int bg_content=0x7f020042;
        public static final int bg_title=0x7f020049;
        public static final int bg_btn=0x7f02003f;
        public static final int icon_delwords=0x7f020099;
        public static final int bg_delwords=0x7f020043;
        public static final int bg_delwords_sel=0x7f020045;
        public static final int del_pic=0x7f02007c;
        public static final int dota=0x7f020080;
        public static final int bg_delwords_nor=0x7f020044;
        public static final int close_selector=0x7f020078;
        public static final int icon=0x7f020098;
        public static final int dialog_bg=0x7f02007e;
        public static final int title_logo=0x7f020129;
        public static final int image_background=0x7f02009a;
        public static final int close_press=0x7f020077;
        public static final int close_normal=0x7f020076;
    }
    public static final class id {
        public static final int btnClose=0x7f0e0211;
        public static final int etEdit=0x7f0e021a;
        public static final int btnSend=0x7f0e0212;
        public static final int ivDelPic=0x7f0e0219;
        public static final int flPic=0x7f0e0217;
        public static final int rlTitle=0x7f0e0210;
        public static final int ll_text_limit_unit=0x7f0e0215;
        public static final int llImage=0x7f0e0213;
        public static final int tv_text_limit=0x7f0e0216;
        public static final int ivImage=0x7f0e0218;
        public static final int rlTotal=0x7f0e0214;
    }
    public static final class string {
        public static final int cancel=0x7f070028;
        public static final int send_sucess=0x7f07007c;
        public static final int app_name=0x7f070026;
        public static final int ok=0x7f070053;
        public static final int attention=0x7f070027;
        public static final int del_pic=0x7f07002d;
        public static final int delete_all=0x7f07002e;
        public static final int send_failed=0x7f07007b;
        public static final int send=0x7f07007a;
        public static final int share_dialog_title=0x7f07007d;
        public static final int please_login=0x7f070071;
        public static final int hello=0x7f07004d;
        public static final int close=0x7f07002a;
    }
    public static final class dimen {
        public static final int dialog_top_margin=0x7f08007d;
        public static final int dialog_btn_close_top_margin=0x7f080073;
        public static final int dialog_left_margin=0x7f080078;
        public static final int dialog_bottom_margin=0x7f080071;
        public static final int dialog_btn_close_right_margin=0x7f080072;
        public static final int dialog_right_margin=0x7f08007a;
        public static final int dialog_title_logo_left_margin=0x7f08007c;
        public static final int dialog_title_height=0x7f08007b;
    }
    public static final class style {
        public static final int ContentOverlay=0x7f0900a7;
    }
    public static final class layout {
        public static final int share_mblog_view=0x7f040074;
    }
}

package com.torvizo.sdk;

public final class R {
    public static final class layout {
        public static final int wk_toast=0x7f0400a3;
    }
    public static final class id {
        public static final int icon=0x7f0f007b;
        public static final int text=0x7f0f002e;
    }
    public static final class drawable {
        public static final int install_toast_pic_bg=0x7f0201c3;
    }
    public static final class string {
        public static final int app_name=0x7f090027;
    }
}

package com.ad.crosspromo;

public final class R {

    public static final class drawable {
        public static final int mute_button = 0x7f020018;
        public static final int remove_ads_round = 0x7f02001a;
        public static final int rounded_button = 0x7f02001b;
        public static final int timer_back_1 = 0x7f02001c;
        public static final int unmute_button = 0x7f02001d;
    }

    public static final class id {
        public static final int activity_player = 0x7f0a0009;
        public static final int interstitial = 0x7f0a000d;
        public static final int video_downcounter = 0x7f0a000c;
        public static final int close_cross_image = 0x7f0a000f;
        public static final int removeadsbtn = 0x7f0a0014;
        public static final int imageView = 0x7f0a000e;
        public static final int video_view = 0x7f0a000a;
        public static final int sound_button = 0x7f0a000b;
    }

    public static final class layout {
        public static final int interstitial_banner = 0x7f030002;
        public static final int video_banner = 0x7f030003;
    }

    public static final class string {
        public static final int app_name = 0x7f05001d;
    }
}

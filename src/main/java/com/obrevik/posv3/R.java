package com.obrevik.posv3;

public final class R {
    private R() {}

    public static final class color {
        public static int mark_beam = 0x7f050040, mark_ink = 0x7f050042, mark_beam_end = 0x7f050041, page = 0x7f050051;
        private color() {}
    }

    public static final class drawable {
        public static int ic_mark = 0x7f070075;
        public static int sinag_ring = 0x7f07008a, sinag_face = 0x7f070086, sinag_eye_l = 0x7f070084,
                sinag_eye_r = 0x7f070085, sinag_mouth = 0x7f070089, sinag_hand_l = 0x7f070087,
                sinag_hand_r = 0x7f070088, ic_launcher_foreground = 0x7f070074, ic_notify = 0x7f070076;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        private mipmap() {}
    }

    public static final class xml {
        public static int network_security_config = 0x7f100000;
        public static int shared_files = 0x7f100001;
        private xml() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d001e, disc_line = 0x7f0d001f;
        private string() {}
    }

    public static final class style {
        public static int Theme_RadiancePos = 0x7f0e010e;
        private style() {}
    }
}

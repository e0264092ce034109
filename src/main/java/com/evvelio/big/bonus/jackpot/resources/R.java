package com.evvelio.big.bonus.jackpot.resources;

public final class R {
    private R() { }

    public static final class layout {
        public static final int tools_bar_layout = 0x7f0a0046;

        private layout() { }
    }

    public static final class id {
        public static final int strContent = 0x7f0700dd;
        public static final int strTitle = 0x7f0700de;
        public static final int toolbar = 0x7f0700f2;

        private id() { }
    }

    public static final class drawable {
        public static final int app_gray_icon = 0x7f060060;

        private drawable() { }
    }
}

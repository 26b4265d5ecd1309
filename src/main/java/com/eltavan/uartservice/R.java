package com.eltavan.uartservice;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class id {
        public static final int RelativeLayout01=0x7f060000;
    }
    public static final class array {
        public static final int baudrates_name=0x7f040000;
        public static final int baudrates_value=0x7f040001;
    }
}

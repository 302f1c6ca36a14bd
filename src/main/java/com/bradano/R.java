package com.bradano;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int s_back=0x7f020001;
        public static final int s_back2=0x7f020002;
        public static final int s_back3=0x7f020003;
        public static final int s_bonus=0x7f020004;
        public static final int s_bonus2=0x7f020005;
        public static final int s_bonus3=0x7f020006;
        public static final int s_cloud=0x7f020007;
        public static final int s_cloud2=0x7f020008;
        public static final int s_cloud3=0x7f020009;
        public static final int s_cloud4=0x7f02000a;
        public static final int s_cloud5=0x7f02000b;
        public static final int s_cloud6=0x7f02000c;
        public static final int s_congratulation=0x7f02000d;
        public static final int s_continue=0x7f02000e;
        public static final int s_bradano=0x7f02000f;
        public static final int s_gameover=0x7f020010;
        public static final int s_jiki=0x7f020011;
        public static final int s_jiki2=0x7f020012;
        public static final int s_life=0x7f020013;
        public static final int s_logo=0x7f020014;
        public static final int s_teki=0x7f020015;
        public static final int s_teki2=0x7f020016;
        public static final int s_teki3=0x7f020017;
        public static final int s_teki4=0x7f020018;
        public static final int s_title=0x7f020019;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int bcatch=0x7f040000;
        public static final int congratulation=0x7f040001;
        public static final int fire=0x7f040002;
        public static final int gameover=0x7f040003;
        public static final int loop=0x7f040004;
        public static final int shadow=0x7f040005;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}

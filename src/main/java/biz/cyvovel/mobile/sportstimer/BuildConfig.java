package biz.cyvovel.mobile.sportstimer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

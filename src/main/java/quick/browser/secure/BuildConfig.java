package quick.browser.secure;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

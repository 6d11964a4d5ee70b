package galnovik.odcc.smb.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

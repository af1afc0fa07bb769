package jp.beldania.kagurazaka.inyourcircles;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "jp.beldania.kagurazaka.inyourcircles";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "2.0.3";
}

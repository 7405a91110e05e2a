package ai.garretro.eliphone;

public final class BuildConfig {
    public static final String APPLICATION_ID = "ai.garretro.eliphone.internal.beta";
    public static final String BUILD_TYPE = "beta";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "0.1.1000004";
    public static final String ENVIRONMENT = "beta";
    public static final int VERSION_CODE = 1000004;
}

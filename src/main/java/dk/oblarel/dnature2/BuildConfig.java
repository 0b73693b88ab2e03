package dk.oblarel.dnature2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "dk.oblarel.naturparkvarde";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Vesterhavet";
    public static final int VERSION_CODE = 5974;
    public static final String VERSION_NAME = "1.11.5974";
}

/*
 * Integer attribute resource IDs used to look up styled attributes.
 */
package app.misalin;

public final class AttrIds {
    public static final int alpha;
    public static final int font = 2130968961;
    public static final int fontProviderAuthority = 2130968963;
    public static final int fontProviderCerts = 2130968964;
    public static final int fontProviderFetchStrategy = 2130968965;
    public static final int fontProviderFetchTimeout = 2130968966;
    public static final int fontProviderPackage = 2130968967;
    public static final int fontProviderQuery = 2130968968;
    public static final int fontProviderSystemFontFamily = 2130968969;
    public static final int fontStyle = 2130968970;
    public static final int fontVariationSettings = 2130968971;
    public static final int fontWeight = 2130968972;
    public static final int nestedScrollViewStyle;
    public static final int queryPatterns = 2130969300;
    public static final int shortcutMatchRequired = 2130969337;
    public static final int ttcIndex = 2130969532;

    static {
        // alpha and nestedScrollViewStyle are blank finals set here, so unlike the other fields
        // they are not constant expressions and cannot serve as switch case labels or annotation
        // values.
        alpha = 2130968622;
        nestedScrollViewStyle = 2130969230;
    }
}

/*
 * Holds int identifier constants with no behavior; every field is public static final and nothing
 * here creates an instance.
 */
package resources.ids;

public final class AttributeIds {
  public static final int alpha = 0x7f04002e;

  public static final int fastScrollEnabled = 0x7f040164;

  public static final int fastScrollHorizontalThumbDrawable = 0x7f040165;

  public static final int fastScrollHorizontalTrackDrawable = 0x7f040166;

  public static final int fastScrollVerticalThumbDrawable = 0x7f040167;

  public static final int fastScrollVerticalTrackDrawable = 0x7f040168;

  public static final int font = 0x7f040181;

  public static final int fontProviderAuthority = 0x7f040183;

  public static final int fontProviderCerts = 0x7f040184;

  public static final int fontProviderFetchStrategy = 0x7f040185;

  public static final int fontProviderFetchTimeout = 0x7f040186;

  public static final int fontProviderPackage = 0x7f040187;

  public static final int fontProviderQuery = 0x7f040188;

  public static final int fontStyle = 0x7f04018a;

  public static final int fontVariationSettings = 0x7f04018b;

  public static final int fontWeight = 0x7f04018c;

  public static final int layoutManager = 0x7f0401e5;

  public static final int reverseLayout = 0x7f0402df;

  public static final int spanCount = 0x7f04030e;

  public static final int stackFromEnd = 0x7f040318;

  public static final int ttcIndex = 0x7f0403bc;

  /**
   * Unlike the inline fields, this is a blank final set once in the static block, so it is not a
   * compile-time constant: other classes read it at run time instead of inlining it, and it cannot
   * serve as a switch case label.
   */
  public static final int recyclerViewStyle;

  static {
            recyclerViewStyle = 0x7f0402da;
        }
}

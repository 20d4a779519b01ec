/*
 * Holds int identifier constants with no behavior, all public static final. Most values are given
 * inline, so the compiler treats them as constants and copies them into any class that reads them.
 * The three fastscroll fields are declared without a value and filled in the static block instead,
 * which makes them ordinary static reads that first trigger initialization of this class.
 */
package resources.ids;

public final class DimenIds {
  /**
   * Blank final: Java requires the static block to assign it exactly once, or the class does not
   * compile.
   */
  public static final int fastscroll_default_thickness;

  public static final int fastscroll_margin;

  public static final int fastscroll_minimum_range;

  public static final int compat_button_inset_horizontal_material = 0x7f070055;

  public static final int compat_button_inset_vertical_material = 0x7f070056;

  public static final int compat_button_padding_horizontal_material = 0x7f070057;

  public static final int compat_button_padding_vertical_material = 0x7f070058;

  public static final int compat_control_corner_material = 0x7f070059;

  public static final int compat_notification_large_icon_max_height = 0x7f07005a;

  public static final int compat_notification_large_icon_max_width = 0x7f07005b;

  public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f070098;

  public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f070099;

  public static final int item_touch_helper_swipe_escape_velocity = 0x7f07009a;

  public static final int notification_action_icon_size = 0x7f070181;

  public static final int notification_action_text_size = 0x7f070182;

  public static final int notification_big_circle_margin = 0x7f070183;

  public static final int notification_content_margin_start = 0x7f070184;

  public static final int notification_large_icon_height = 0x7f070185;

  public static final int notification_large_icon_width = 0x7f070186;

  public static final int notification_main_column_padding_top = 0x7f070187;

  public static final int notification_media_narrow_margin = 0x7f070188;

  public static final int notification_right_icon_size = 0x7f070189;

  public static final int notification_right_side_padding_top = 0x7f07018a;

  public static final int notification_small_icon_background_padding = 0x7f07018b;

  public static final int notification_small_icon_size_as_large = 0x7f07018c;

  public static final int notification_subtext_size = 0x7f07018d;

  public static final int notification_top_pad = 0x7f07018e;

  public static final int notification_top_pad_large_text = 0x7f07018f;

  static {
            // All three assignments must stay in this block; moving one out or assigning it twice
            // is a compile error for a blank final.
            fastscroll_default_thickness = 0x7f07008e;
            fastscroll_margin = 0x7f07008f;
            fastscroll_minimum_range = 0x7f070090;
        }
}

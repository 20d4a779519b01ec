/*
 * Holds int id constants. Most are given literal values, and four are assigned in a static
 * initializer. A static final field with a literal initializer is a compile-time constant, so its
 * value is copied into other classes when they compile. The four blank finals are instead read
 * from this class at run time, and their first access loads and initializes it. One of them is
 * taken from the Material library's R class, so its value follows what that library defines.
 */
package ui.ids;

public final class ViewIds {
    /**
     * Values rise by one in name sort order, not in numeric order: _19 is 2131296328 and _2
     * follows it at 2131296329.
     */
    public static final int accessibility_action_clickable_span = 2131296316;
    public static final int accessibility_custom_action_0 = 2131296317;
    public static final int accessibility_custom_action_1 = 2131296318;
    public static final int accessibility_custom_action_10 = 2131296319;
    public static final int accessibility_custom_action_11 = 2131296320;
    public static final int accessibility_custom_action_12 = 2131296321;
    public static final int accessibility_custom_action_13 = 2131296322;
    public static final int accessibility_custom_action_14 = 2131296323;
    public static final int accessibility_custom_action_15 = 2131296324;
    public static final int accessibility_custom_action_16 = 2131296325;
    public static final int accessibility_custom_action_17 = 2131296326;
    public static final int accessibility_custom_action_18 = 2131296327;
    public static final int accessibility_custom_action_19 = 2131296328;
    public static final int accessibility_custom_action_2 = 2131296329;
    public static final int accessibility_custom_action_20 = 2131296330;
    public static final int accessibility_custom_action_21 = 2131296331;
    public static final int accessibility_custom_action_22 = 2131296332;
    public static final int accessibility_custom_action_23 = 2131296333;
    public static final int accessibility_custom_action_24 = 2131296334;
    public static final int accessibility_custom_action_25 = 2131296335;
    public static final int accessibility_custom_action_26 = 2131296336;
    public static final int accessibility_custom_action_27 = 2131296337;
    public static final int accessibility_custom_action_28 = 2131296338;
    public static final int accessibility_custom_action_29 = 2131296339;
    public static final int accessibility_custom_action_3 = 2131296340;
    public static final int accessibility_custom_action_30 = 2131296341;
    public static final int accessibility_custom_action_31 = 2131296342;
    public static final int accessibility_custom_action_4 = 2131296343;
    public static final int accessibility_custom_action_5 = 2131296344;
    public static final int accessibility_custom_action_6 = 2131296345;
    public static final int accessibility_custom_action_7 = 2131296346;
    public static final int accessibility_custom_action_8 = 2131296347;
    public static final int accessibility_custom_action_9 = 2131296348;

    /**
     * Gaps start here, for example 2131296348 for _9 and then 2131296359, so a value cannot be
     * worked out from its position.
     */
    public static final int action_container = 2131296359;
    public static final int action_divider = 2131296361;
    public static final int action_image = 2131296362;
    public static final int action_text = 2131296368;
    public static final int actions = 2131296369;
    public static final int async = 2131296408;
    public static final int blocking = 2131296435;
    public static final int chronometer = 2131296502;
    public static final int dialog_button = 2131296586;
    public static final int forever = 2131296725;
    /**
     * A blank final: it has no initializer here, so it must be assigned exactly once in the static
     * block or the class does not compile.
     */
    public static final int fragment_container_view_tag;
    public static final int icon = 2131296758;
    public static final int icon_group = 2131296760;
    public static final int info = 2131296773;
    public static final int italic = 2131296785;
    public static final int line1 = 2131296799;
    public static final int line3 = 2131296800;
    /**
     * Material's own tag id, read from its resource table in the static block.
     */
    public static final int mtrl_internal_children_alpha_tag;
    public static final int normal = 2131296955;
    public static final int notification_background = 2131296960;
    public static final int notification_main_column = 2131296961;
    public static final int notification_main_column_container = 2131296962;
    public static final int right_icon = 2131297080;
    public static final int right_side = 2131297081;
    /**
     * Another blank final, assigned in the static block.
     */
    public static final int special_effects_controller_view_tag;
    public static final int tag_accessibility_actions = 2131297293;
    public static final int tag_accessibility_clickable_spans = 2131297294;
    public static final int tag_accessibility_heading = 2131297295;
    public static final int tag_accessibility_pane_title = 2131297296;
    public static final int tag_screen_reader_focusable = 2131297300;
    public static final int tag_transition_group = 2131297302;
    public static final int tag_unhandled_key_event_manager = 2131297303;
    public static final int tag_unhandled_key_listeners = 2131297304;
    public static final int text = 2131297334;
    public static final int text2 = 2131297336;
    public static final int time = 2131297362;
    public static final int title = 2131297407;
    public static final int view_tree_lifecycle_owner = 2131297499;
    public static final int view_tree_saved_state_registry_owner = 2131297500;
    public static final int view_tree_view_model_store_owner = 2131297501;
    /**
     * The last blank final, assigned in the static block like the other three.
     */
    public static final int visible_removing_fragment_view_tag;

    // assigned here so these ids are not compile-time constants
    static {
        // These assignments must stay inside the static initializer, because writing to a static
        // final field anywhere else is a compile error.
        fragment_container_view_tag = 2131296726;
        // Evaluated when this class initializes, so the value is read from the Material R class
        // rather than fixed by a literal here.
        mtrl_internal_children_alpha_tag = com.google.android.material.R.id.mtrl_internal_children_alpha_tag;
        special_effects_controller_view_tag = 2131297222;
        visible_removing_fragment_view_tag = 2131297504;
    }
}

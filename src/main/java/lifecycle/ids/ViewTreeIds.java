package lifecycle.ids;

public final class ViewTreeIds {
   /**
    * Assigned in a static block, so it is not a compile-time constant and callers read it at run
    * time.
    */
   public static final int view_tree_view_model_store_owner;

   static {
      view_tree_view_model_store_owner = 2131297501;
   }
}

/*
 * Holds one fixed integer resource id under a lifecycle-owner view-tree name.
 */
package app.ids;

public final class ResourceIds {

    public static final int view_tree_lifecycle_owner = 0x7f0904db;

}

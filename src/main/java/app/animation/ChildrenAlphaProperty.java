/*
 * Animatable float property that fades all of a ViewGroup's current children together, remembering
 * the last value in a view tag so get can report it back.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import ui.ids.ViewIds;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {
    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        Float alpha = (Float) object.getTag(ViewIds.mtrl_internal_children_alpha_tag);
        if (alpha != null) {
            return alpha;
        }
        // A group whose tag was never set reads as fully opaque.
        return Float.valueOf(1.0f);
    }

    @Override
    public void set(ViewGroup object, Float value) {
        float floatValue = value.floatValue();
        object.setTag(ViewIds.mtrl_internal_children_alpha_tag, Float.valueOf(floatValue));
        int childCount = object.getChildCount();
        // Only children present at this moment are changed; children added later keep their own
        // alpha.
        for (int i = 0; i < childCount; i++) {
            object.getChildAt(i).setAlpha(floatValue);
        }
    }
}

// Stand-in for net.steamcrafted:materialiconlib (not served): only the members this app calls.
// Layouts may name the icon with app:materialIcon="map" (declared in stubs/res/values/attrs.xml).
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    private MaterialDrawableBuilder.IconValue icon;
    private int color = 0xFF000000;

    public MaterialIconView(Context context) {
        super(context);
    }

    public MaterialIconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int attr = materialIconAttr(context);
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {attr});
            try {
                MaterialDrawableBuilder.IconValue fromLayout = MaterialDrawableBuilder.IconValue.parse(a.getString(0));
                if (fromLayout != null) {
                    setIcon(fromLayout);
                }
            } finally {
                a.recycle();
            }
        }
    }

    /** The app's id for the materialIcon attribute, or 0 when the resources do not declare it. */
    static int materialIconAttr(Context context) {
        return context.getResources().getIdentifier("materialIcon", "attr", context.getPackageName());
    }

    public void setIcon(MaterialDrawableBuilder.IconValue icon) {
        this.icon = icon;
        refresh();
    }

    public MaterialDrawableBuilder.IconValue getIcon() {
        return icon;
    }

    public void setColor(int color) {
        this.color = color;
        refresh();
    }

    public int getColor() {
        return color;
    }

    private void refresh() {
        if (icon != null) {
            setImageDrawable(MaterialDrawableBuilder.with(getContext()).setIcon(icon).setColor(color).build());
        }
    }
}

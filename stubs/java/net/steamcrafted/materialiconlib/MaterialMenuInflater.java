// Stand-in for net.steamcrafted:materialiconlib (not served): only the members this app calls.
// Inflates with the activity's menu inflater, then gives each inflated item its app:materialIcon
// (if any) or tints its own icon, in the default colour.
package net.steamcrafted.materialiconlib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class MaterialMenuInflater {

    private final Context context;
    private int defaultColor = 0xFF000000;

    private MaterialMenuInflater(Context context) {
        this.context = context;
    }

    public static MaterialMenuInflater with(Context context) {
        return new MaterialMenuInflater(context);
    }

    public MaterialMenuInflater setDefaultColor(int color) {
        this.defaultColor = color;
        return this;
    }

    public void inflate(int menuRes, Menu menu) {
        // An AppCompat activity's inflater also reads app:showAsAction.
        MenuInflater inflater = context instanceof Activity
                ? ((Activity) context).getMenuInflater()
                : new MenuInflater(context);
        inflater.inflate(menuRes, menu);

        // Only app:materialIcon is read for each item. The library's MaterialMenuInflater also
        // takes an item's app:materialIconColor, which this stub ignores, so every icon gets the
        // default colour.
        for (Map.Entry<Integer, String> entry : readItemIcons(menuRes).entrySet()) {
            MenuItem item = menu.findItem(entry.getKey());
            if (item == null) {
                continue;
            }
            MaterialDrawableBuilder.IconValue icon = MaterialDrawableBuilder.IconValue.parse(entry.getValue());
            if (icon != null) {
                item.setIcon(MaterialDrawableBuilder.with(context).setIcon(icon).setColor(defaultColor).build());
            } else if (item.getIcon() != null) {
                Drawable tinted = item.getIcon().mutate();
                tinted.setTint(defaultColor);
                item.setIcon(tinted);
            }
        }
    }

    /** Item id to its materialIcon value (null when the item has none), in menu order. */
    private Map<Integer, String> readItemIcons(int menuRes) {
        Map<Integer, String> icons = new LinkedHashMap<>();
        int iconAttr = MaterialIconView.materialIconAttr(context);
        int[] attrs = iconAttr != 0 ? new int[] {android.R.attr.id, iconAttr} : new int[] {android.R.attr.id};
        XmlResourceParser parser = context.getResources().getXml(menuRes);
        try {
            AttributeSet set = Xml.asAttributeSet(parser);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"item".equals(parser.getName())) {
                    continue;
                }
                TypedArray a = context.obtainStyledAttributes(set, attrs);
                int id = a.getResourceId(0, 0);
                String icon = attrs.length > 1 ? a.getString(1) : null;
                a.recycle();
                if (id != 0) {
                    icons.put(id, icon);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read menu resource " + menuRes, e);
        } finally {
            parser.close();
        }
        return icons;
    }
}

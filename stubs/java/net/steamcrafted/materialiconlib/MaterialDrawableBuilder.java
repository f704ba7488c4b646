// Stand-in for net.steamcrafted:materialiconlib (not served): only the members this app calls.
// An icon is drawn as a solid circle in the icon colour with a short label for the icon cut out.
package net.steamcrafted.materialiconlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * with(context) starts a builder, setIcon and setColor fill it, and build turns the chosen
 * IconValue's label and colour into an IconDrawable of 24dp scaled by screen density, for example
 * 72 pixels at density 3. The drawable paints its circle into an offscreen layer and erases the
 * label with DST_OUT, using smaller text for labels of two or more characters. IconValue.parse
 * maps blank or unknown names to null.
 */
public class MaterialDrawableBuilder {

    /** The icons this app uses, each with the label cut out of its placeholder circle. */
    public enum IconValue {
        CHECK("Ck"),
        CHEVRON_RIGHT(">"),
        CLOSE("X"),
        CLOUD("Cl"),
        CONTENT_SAVE("Sv"),
        CROSSHAIRS_GPS("+"),
        EMAIL("@"),
        FACEBOOK("f"),
        GOOGLE_MAPS("GM"),
        INFORMATION_OUTLINE("i"),
        LAYERS("Ly"),
        LIBRARY_BOOKS("Lb"),
        MAGNIFY("Q"),
        MAP("M"),
        MAP_MARKER_PLUS("M+"),
        MENU("Mn"),
        MESSAGE("Ms"),
        PHONE("Ph"),
        PHONE_CLASSIC("PC"),
        SETTINGS("Se"),
        SHARE_VARIANT("Sh"),
        STAR("St"),
        STAR_OUTLINE("So"),
        TWITTER("t"),
        WEATHER_CLOUDY("WC"),
        WEB("W"),
        PLUS("+"),
        PLUS_CIRCLE("+");

        private final String label;

        IconValue(String label) {
            this.label = label;
        }

        /** Parses a layout or menu attribute value such as "star_outline" or "STAR-OUTLINE". */
        static IconValue parse(String name) {
            if (name == null || name.trim().isEmpty()) {
                return null;
            }
            try {
                return valueOf(name.trim().toUpperCase(java.util.Locale.ROOT).replace('-', '_'));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    private static final int DEFAULT_SIZE_DP = 24;

    private final Context context;
    private IconValue icon;
    private int color = 0xFF000000;

    private MaterialDrawableBuilder(Context context) {
        this.context = context;
    }

    public static MaterialDrawableBuilder with(Context context) {
        return new MaterialDrawableBuilder(context);
    }

    public MaterialDrawableBuilder setIcon(IconValue icon) {
        this.icon = icon;
        return this;
    }

    public MaterialDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Drawable build() {
        if (icon == null) {
            throw new IllegalStateException("No icon set: call setIcon before build");
        }
        float density = context.getResources().getDisplayMetrics().density;
        return new IconDrawable(icon.label, color, Math.round(DEFAULT_SIZE_DP * density));
    }

    /** A filled circle with the label punched out, so tints and colour filters keep the label visible. */
    static class IconDrawable extends Drawable {
        private final String label;
        private final int size;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();

        IconDrawable(String label, int color, int size) {
            this.label = label;
            this.size = size;
            circlePaint.setColor(color);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float radius = Math.min(b.width(), b.height()) / 2f;
            if (radius <= 0) {
                return;
            }
            int save = canvas.saveLayer(b.left, b.top, b.right, b.bottom, null);
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, circlePaint);
            textPaint.setTextSize(radius * (label.length() > 1 ? 0.9f : 1.2f));
            textPaint.getTextBounds(label, 0, label.length(), textBounds);
            canvas.drawText(label, b.exactCenterX(), b.exactCenterY() - textBounds.exactCenterY(), textPaint);
            canvas.restoreToCount(save);
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

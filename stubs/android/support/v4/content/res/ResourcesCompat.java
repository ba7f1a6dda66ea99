package android.support.v4.content.res;

/*
 * Stand-in for the old support library's ResourcesCompat (com.android.support:support-compat),
 * which is not served: ShowcaseView 5.4.3 (the help overlay) calls its getDrawable. Hands on to
 * AndroidX's ResourcesCompat, the same class under its new package.
 */

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme)
            throws Resources.NotFoundException {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}

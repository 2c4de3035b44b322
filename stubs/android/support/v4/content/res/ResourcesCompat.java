// Stand-in for the support library's ResourcesCompat (com.android.support:support-compat), which
// no registry here serves; ShowcaseView 5.4.3 calls it. Hands on to androidx's ResourcesCompat.
package android.support.v4.content.res;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ResourcesCompat {

    public static Drawable getDrawable(Resources res, int id, Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res, id, theme);
    }
}

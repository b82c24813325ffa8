/** Stand-in for AppCompat's AppCompatImageView (its AAR needs merged resources, not to be had here): an ImageView. */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Only the Context constructor exists here; AppCompat's class also takes an AttributeSet and adds
 * tint support.
 */
public class AppCompatImageView extends ImageView {
    public AppCompatImageView(Context context) {
        super(context);
    }
}

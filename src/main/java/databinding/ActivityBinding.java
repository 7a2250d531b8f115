/*
 * Holds a layout's root and six child views, all passed in by the caller. It inflates and looks up
 * nothing, so each field is whatever the constructor received, null included.
 */
package databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

// Views of layout ask_link.
public final class ActivityBinding {
    public final ConstraintLayout root;
    public final Button grantedButton;
    public final Button dismissButton;
    public final TextView content;
    public final ShapeableImageView iconView;
    public final TextView primaryText;
    public final TextView secondaryText;

    /**
     * Arguments go to the fields in order. The two buttons and the three text views share types,
     * so swapped arguments still compile.
     */
    public ActivityBinding(ConstraintLayout root, Button grantedButton, Button dismissButton, TextView content, ShapeableImageView iconView,
            TextView primaryText, TextView secondaryText) {
        this.root = root;
        this.grantedButton = grantedButton;
        this.dismissButton = dismissButton;
        this.content = content;
        this.iconView = iconView;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }
}

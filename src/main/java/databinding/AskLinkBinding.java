/*
 * Holds the same seven kinds of view as ActivityBinding, under different field names. It inflates
 * and finds nothing, and keeps exactly what the constructor got.
 */
package databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

// Views of layout ask_link.
public final class AskLinkBinding {
    public final ConstraintLayout root;
    public final Button allowBtn;
    public final Button cancelBtn;
    public final TextView detailText;
    public final ShapeableImageView iconView;
    public final TextView mainText;
    public final TextView extraText;

    /**
     * The Button and TextView parameters share types, so an argument out of order compiles and
     * only shows up as the wrong view at run time.
     */
    public AskLinkBinding(ConstraintLayout root, Button allowBtn, Button cancelBtn, TextView detailText, ShapeableImageView iconView,
            TextView mainText, TextView extraText) {
        this.root = root;
        this.allowBtn = allowBtn;
        this.cancelBtn = cancelBtn;
        this.detailText = detailText;
        this.iconView = iconView;
        this.mainText = mainText;
        this.extraText = extraText;
    }
}

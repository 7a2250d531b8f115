/*
 * Holds a layout's root and seven child views, with a third text view beyond what the other
 * binding classes have. Each field keeps what the constructor was given; nothing is looked up
 * here.
 */
package databinding;

import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;

// Views of layout dispose_ask.
public final class DisposeAskBinding {
    public final ConstraintLayout root;
    public final Button positiveButton;
    public final Button negativeButton;
    public final TextView content;
    public final ShapeableImageView iconImage;
    public final TextView oldActivityLabel;
    public final TextView urlText;
    public final TextView urlTextOther;

    /**
     * Order matters: the four TextView parameters (content, oldActivityLabel, urlText,
     * urlTextOther) look alike to the compiler, so a swap compiles without any error.
     */
    public DisposeAskBinding(ConstraintLayout root, Button positiveButton, Button negativeButton, TextView content,
                             ShapeableImageView iconImage, TextView oldActivityLabel, TextView urlText,
                             TextView urlTextOther) {
        this.root = root;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.content = content;
        this.iconImage = iconImage;
        this.oldActivityLabel = oldActivityLabel;
        this.urlText = urlText;
        this.urlTextOther = urlTextOther;
    }
}

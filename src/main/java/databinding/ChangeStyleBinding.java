/*
 * Inflates layout_change_style and caches its five views as typed fields. The root must be a
 * LinearLayout, and every id must be present, since findViewById returns null for a missing one.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.kunkun.belteza.R;

/**
 * View binding of layout_change_style, written by hand as no binding generator runs here.
 */
public final class ChangeStyleBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final RadioButton rbStyleOne;
    @NonNull
    public final RadioButton rbStyleTwo;
    @NonNull
    public final ImageView ivPreview;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final Button btnApply;

    /**
     * Only inflate calls this, so every instance wraps a freshly inflated root.
     */
    private ChangeStyleBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        rbStyleOne = rootView.findViewById(R.id.rbStyleOne);
        rbStyleTwo = rootView.findViewById(R.id.rbStyleTwo);
        ivPreview = rootView.findViewById(R.id.ivPreview);
        btnBack = rootView.findViewById(R.id.btnBack);
        btnApply = rootView.findViewById(R.id.btnApply);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ChangeStyleBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is passed, so the root's layout_ attributes are ignored until the caller
        // attaches it.
        return new ChangeStyleBinding((LinearLayout) inflater.inflate(R.layout.layout_change_style, null, false));
    }
}

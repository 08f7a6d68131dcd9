/*
 * Inflates layout_permission and caches its seven views: three step images, a main image, a title,
 * a body text and the grant button. The root must be a LinearLayout, and each id must be present,
 * since findViewById returns null for a missing one.
 */
package databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.kunkun.belteza.R;

/**
 * View binding of layout_permission, written by hand as no binding generator runs here.
 */
public final class PermissionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView ivStepOne;
    @NonNull
    public final ImageView ivStepTwo;
    @NonNull
    public final ImageView ivStepThree;
    @NonNull
    public final ImageView ivPermission;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvContent;
    @NonNull
    public final Button btnGrant;

    /**
     * Only inflate calls this, so each instance wraps a freshly inflated root.
     */
    private PermissionBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        ivStepOne = rootView.findViewById(R.id.ivStepOne);
        ivStepTwo = rootView.findViewById(R.id.ivStepTwo);
        ivStepThree = rootView.findViewById(R.id.ivStepThree);
        ivPermission = rootView.findViewById(R.id.ivPermission);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        tvContent = rootView.findViewById(R.id.tvContent);
        btnGrant = rootView.findViewById(R.id.btnGrant);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PermissionBinding inflate(@NonNull LayoutInflater inflater) {
        // The root is inflated without a parent, so the caller must attach it, for example with
        // setContentView.
        return new PermissionBinding((LinearLayout) inflater.inflate(R.layout.layout_permission, null, false));
    }
}

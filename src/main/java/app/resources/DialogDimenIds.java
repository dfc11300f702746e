package app.resources;

import com.briledor.android.launcher.R;

/** Dimen resources read through this holder; each equals the R field of its name. */
public final class DialogDimenIds {
    public static final int basicDialogMarginEnd = R.dimen.basicDialogMarginEnd;
    public static final int basicDialogMarginStart = R.dimen.basicDialogMarginStart;
}

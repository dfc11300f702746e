/*
 * View ids shared by the common dialogs, toolbars, menus, battery and error views, each copied
 * from R.id and used with findViewById on views inflated from the DialogLayoutIds layouts. Names
 * follow two patterns, the layout's name as prefix (common_basic_dialog_title_TextView) or role,
 * layout and view type run together (yesDialog2Button), and that pattern leads to the layout an id
 * belongs to. A lookup in a tree whose layout lacks the id returns null.
 */
package app.resources;

import com.briledor.android.launcher.R;

/** Id resources read through this holder; each equals the R field of its name. */
public final class DialogViewIds {
    public static final int bottomSeparatorToolbarView = R.id.bottomSeparatorToolbarView;
    public static final int buttonLoadingErrorButton = R.id.buttonLoadingErrorButton;
    public static final int cancelToolbarSearchToolbarItemView = R.id.cancelToolbarSearchToolbarItemView;
    /**
     * The common_basic_dialog_ ids cover title, message and yes, no, other buttons; the Dialog2
     * ids cover yes, no, other buttons with a scroll view, text view and toolbar instead of a
     * title view.
     */
    public static final int common_basic_dialog_message_TextView = R.id.common_basic_dialog_message_TextView;
    public static final int common_basic_dialog_no_Button = R.id.common_basic_dialog_no_Button;
    public static final int common_basic_dialog_other_Button = R.id.common_basic_dialog_other_Button;
    public static final int common_basic_dialog_title_TextView = R.id.common_basic_dialog_title_TextView;
    public static final int common_basic_dialog_yes_Button = R.id.common_basic_dialog_yes_Button;
    public static final int common_contact_icon_view_imageview = R.id.common_contact_icon_view_imageview;
    public static final int common_contact_icon_view_textview = R.id.common_contact_icon_view_textview;
    public static final int contentDialog2ScrollView = R.id.contentDialog2ScrollView;
    public static final int contentDialog2TextView = R.id.contentDialog2TextView;
    public static final int contentToolbarFrameLayout = R.id.contentToolbarFrameLayout;
    public static final int dialog2BriledorToolbarView = R.id.dialog2BriledorToolbarView;
    public static final int endMenuToolbarLinearLayout = R.id.endMenuToolbarLinearLayout;
    /**
     * errorTextView, retryButton, subtitleTextView, titleTextView and webView carry no layout in
     * their names, so several layouts may declare them; findViewById returns the first match in
     * the tree it searches.
     */
    public static final int errorTextView = R.id.errorTextView;
    public static final int fragMenuBriledorMenuView = R.id.fragMenuBriledorMenuView;
    public static final int fragMenuBriledorToolbarView = R.id.fragMenuBriledorToolbarView;
    public static final int fragMenuContainerFrameLayout = R.id.fragMenuContainerFrameLayout;
    public static final int fragMenuFakeStatusBarView = R.id.fragMenuFakeStatusBarView;
    public static final int iconBatteryImageView = R.id.iconBatteryImageView;
    public static final int iconToolbarItemImageView = R.id.iconToolbarItemImageView;
    public static final int labelToolbarItemTextView = R.id.labelToolbarItemTextView;
    /**
     * The LoadingError ids, progress bar, text, throwable text and button, group by name with
     * common_view_loading_error; retryButton is a separate id, and code must look up the one its
     * layout declares.
     */
    public static final int loadingLoadingErrorProgressBar = R.id.loadingLoadingErrorProgressBar;
    public static final int logoToolbarSearchImageView = R.id.logoToolbarSearchImageView;
    public static final int noDialog2Button = R.id.noDialog2Button;
    public static final int otherDialog2Button = R.id.otherDialog2Button;
    public static final int retryButton = R.id.retryButton;
    public static final int rootBriledorFragView = R.id.rootBriledorFragView;
    public static final int rootDialog2ConstraintLayout = R.id.rootDialog2ConstraintLayout;
    public static final int rootToolbarConstraintLayout = R.id.rootToolbarConstraintLayout;
    /**
     * searchToolbarSearchEditText, cancelToolbarSearchToolbarItemView and
     * logoToolbarSearchImageView group with common_view_toolbar_search, apart from the plain
     * toolbar ids such as startMenuToolbarLinearLayout and endMenuToolbarLinearLayout.
     */
    public static final int searchToolbarSearchEditText = R.id.searchToolbarSearchEditText;
    public static final int startMenuToolbarLinearLayout = R.id.startMenuToolbarLinearLayout;
    public static final int subtitleTextView = R.id.subtitleTextView;
    public static final int textBatteryTextView = R.id.textBatteryTextView;
    public static final int textLoadingErrorTextView = R.id.textLoadingErrorTextView;
    public static final int throwableLoadingErrorTextView = R.id.throwableLoadingErrorTextView;
    public static final int titleTextView = R.id.titleTextView;
    public static final int webView = R.id.webView;
    public static final int yesDialog2Button = R.id.yesDialog2Button;
}

/*
 * Row for a group tied to an outside app: its logo and name come from the package that handles the
 * first item's view intent, and three action sub-views (message, audio call, video call) each open
 * the group's primary, secondary or third item with ACTION_VIEW. inflateViews finds and wires the
 * sub-views, then calls bindSubItems to set their icons and labels; because this runs during
 * construction, subclasses can override bindSubItems to hide or rewire actions before any bind.
 * bindContact stores the group, which onClick later reads to build the intent.
 */
package app.contacts.details.items;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.contact.model.ContactGroup;
import app.contact.model.DataItem;
import app.resources2.AppDrawables;
import app.resources2.AppIds;
import app.resources2.AppLayouts;
import app.resources2.AppStrings;
import app.util.AndroidUtils;
import app.util.DeviceUtils;

public class ExternalAppItemView extends DetailItemView implements View.OnClickListener {

    public ImageView logoImage;
    public TextView nameText;

    public View videoSeparator;
    public LinearLayout messagingView;
    public LinearLayout audioCallView;
    public LinearLayout videoCallView;

    /**
     * Null until the first bindContact, so taps before then launch nothing.
     */
    public ContactGroup group;

    public ExternalAppItemView(Context context) {
        super(context);
    }

    @Override
    public void inflateViews() {
        inflate(getContext(), AppLayouts.contacts_details_activity_details_ext_app_item, this);

        logoImage = findViewById(AppIds.contacts_details_activity_details_ext_app_item_logo_image);
        nameText = findViewById(AppIds.contacts_details_activity_details_ext_app_item_name_text);

        findViewById(AppIds.contacts_details_activity_details_ext_app_item_video_separator_1_view);
        videoSeparator = findViewById(AppIds.contacts_details_activity_details_ext_app_item_video_separator_2_view);

        // The three action views are found inside the sub-views layout, not the whole row.
        LinearLayout subViewsLayout = findViewById(AppIds.contacts_details_activity_details_ext_app_item_sub_views_layout);
        messagingView = subViewsLayout.findViewById(AppIds.contacts_details_activity_details_ext_app_item_messaging_view);
        audioCallView = subViewsLayout.findViewById(AppIds.contacts_details_activity_details_ext_app_item_audio_call_view);
        videoCallView = subViewsLayout.findViewById(AppIds.contacts_details_activity_details_ext_app_item_video_call_view);
        messagingView.setOnClickListener(this);
        audioCallView.setOnClickListener(this);
        videoCallView.setOnClickListener(this);

        // Runs inside the constructor, so an override in a subclass runs before that subclass's
        // own constructor body.
        bindSubItems();
    }

    @Override
    public void bindContact(ContactGroup item) {
        // Stored before the null check, so taps follow the new group even when its name and logo
        // cannot be bound.
        this.group = item;
        DataItem dataItem = item.getFirstItem();
        // Without a first item, the name and logo from the view's previous binding stay in place.
        if (dataItem == null) {
            return;
        }

        // The package is the one that would handle a view intent for the first item's data and
        // MIME type; its label and icon then fill the row.
        String packageName = AndroidUtils.getViewIntentPackage(getContext(), dataItem.getData(),
                dataItem.getMimeType());
        CharSequence appName = DeviceUtils.getAppLabel(getContext(), packageName);
        Drawable appLogo = DeviceUtils.getPackageIcon(getContext(), packageName);
        logoImage.setImageDrawable(appLogo);
        nameText.setText(appName);
    }

    public void bindSubItems(){
        // All three sub-views reuse the same child ids for icon and label, so each lookup is done
        // inside its own sub-view.
        ImageView messagingImage = messagingView.findViewById(AppIds.launcher_contact_details_activity_item_sub_item_icon);
        messagingImage.setImageResource(AppDrawables.contact_details_sms);
        TextView messagingLabel = messagingView.findViewById(AppIds.launcher_contact_details_activity_item_sub_item_label);
        messagingLabel.setText(AppStrings.contacts_details_send_message);

        ImageView audioCallImage = audioCallView.findViewById(AppIds.launcher_contact_details_activity_item_sub_item_icon);
        audioCallImage.setImageResource(AppDrawables.contact_details_dialer);
        TextView audioCallLabel = audioCallView.findViewById(AppIds.launcher_contact_details_activity_item_sub_item_label);
        audioCallLabel.setText(AppStrings.contacts_details_vocal_call);

        ImageView videoCallImage = videoCallView.findViewById(AppIds.launcher_contact_details_activity_item_sub_item_icon);
        videoCallImage.setImageResource(AppDrawables.contact_details_video_call);
        TextView videoCallLabel = videoCallView.findViewById(AppIds.launcher_contact_details_activity_item_sub_item_label);
        videoCallLabel.setText(AppStrings.contacts_details_video_call);
    }

    @Override
    public void onClick(View v) {
        if (group != null) {
            Intent intent = null;
            // Actions are matched by view identity, so a tap on any other view, or on an action
            // whose item the group lacks, launches nothing.
            if (v == messagingView && group.getPrimaryItem() != null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(group.getPrimaryItem().getData(),
                        group.getPrimaryItem().getMimeType());
            } else if (v == audioCallView && group.getSecondaryItem() != null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(group.getSecondaryItem().getData(),
                        group.getSecondaryItem().getMimeType());
            } else if (v == videoCallView && group.getThirdItem() != null) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(group.getThirdItem().getData(),
                        group.getThirdItem().getMimeType());
            }
            // No intent is launched when no branch matched.
            if (intent != null) {
                DeviceUtils.launchActivityInNewTask(getContext(), intent);
            }
        }
    }
}

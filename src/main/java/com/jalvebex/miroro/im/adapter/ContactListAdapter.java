/*
 * Supplies an AdapterView with rows for a mixed list of people and groups, where each
 * ChatListItem's unreadCount field is read as a kind code rather than as a number of messages.
 * getItemViewType turns that code into row type 1 or 2. For kind 6 it uses the runtime class of
 * contact instead. getView inflates the matching layout once per new view, caches its children in
 * a holder stored as the view's tag, and then asks the holder to bind. Each holder's bind fills
 * the row, decides whether a section header shows, and keeps the bound user or group so the detail
 * icon's click can open it.
 */
package com.jalvebex.miroro.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.im.model.ChatListItem;
import com.jalvebex.miroro.im.model.GroupInfo2;
import com.jalvebex.miroro.im.model.UserProfile;
import com.jalvebex.miroro.prefs.LoginHelper;
import com.jalvebex.miroro.prefs.Navigator;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import tv.miroro.zues.utils.StringUtils;
import com.jalvebex.miroro.widget.spanny.Spanny;
import tv.miroro.zues.widget.fresco.FrescoConfig;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Holds the caller's list by reference, with no copy, so changes to that list appear once the
 * widget redraws.
 */
public class ContactListAdapter extends BaseAdapter {
    private Context context;
    private List<ChatListItem> items;

    /**
     * Only compared with 1 in getView: 1 gives contact rows an arrow detail icon, and any other
     * value gives them the group-detail icon.
     */
    private int mode;

    public ContactListAdapter(Context context, List<ChatListItem> items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items shift.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Types 1 and 2 are used as view types, so the count must exceed 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: unreadCount 4 gives type 1, a contact row; 5 gives type 2; 6 with a GroupInfo2
        // contact gives 2.
        ChatListItem item = items.get(position);
        int type;
        // 1: contact row, 2: group row
        switch (item.unreadCount) {
            case 1:
            case 3:
            case 4:
                type = 1;
                break;
            case 2:
            case 5:
                type = 2;
                break;
            // Type 6 can carry either kind of data, so the row is chosen by the runtime class of
            // item.contact.
            case 6:
                if (item.contact instanceof UserProfile) {
                    type = 1;
                } else if (item.contact instanceof GroupInfo2) {
                    type = 2;
                } else {
                    type = -1;
                }
                break;
            // Unlisted codes give -1, which AdapterView treats as its ignore type, so such rows
            // take no part in view recycling.
            default:
                type = -1;
        }
        return type;
    }

    /**
     * Same item as getItem but typed; position must lie in 0..getCount()-1, as the list itself
     * does the bounds check.
     */
    public ChatListItem getEntry(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The framework only hands back a convertView that was made for the same view type, which
        // is what lets the tag casts below hold.
        int type = getItemViewType(position);
        ChatListItem entry = items.get(position);
        if (type == 1) {
            ContactViewHolder viewHolder;
            if (convertView == null) {
                // Inflated against the parent without attaching (false), because the AdapterView
                // adds the row itself; the child lookups run once per new view and are then reused
                // through the tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.im_item_contact_list, parent, false);
                viewHolder = new ContactViewHolder();
                viewHolder.topLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_top);
                viewHolder.divider = convertView.findViewById(R.id.space);
                viewHolder.searchType = (TextView) convertView.findViewById(R.id.tv_search_type);
                viewHolder.avatar = (FrescoThumbnailView) convertView.findViewById(R.id.iv_image);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.bottomText = (TextView) convertView.findViewById(R.id.tv_bottom);
                // Made visible once at inflate; bind always writes its text, which may be empty.
                viewHolder.bottomText.setVisibility(View.VISIBLE);
                viewHolder.detailIcon = (ImageView) convertView.findViewById(R.id.iv_detail);
                if (mode == 1) {
                    viewHolder.detailIcon.setImageResource(R.drawable.home_arrow_icon);
                } else {
                    viewHolder.detailIcon.setImageResource(R.drawable.im_group_detail);
                }
                // The holder is the listener, so a tap reaches whichever user was last bound to
                // this recycled view.
                viewHolder.detailIcon.setOnClickListener(viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ContactViewHolder) convertView.getTag();
            }
            // Bind runs for fresh and recycled views alike, so it must reset every child a
            // previous item may have changed.
            viewHolder.bind(position, entry);

        } else if (type == 2) {
            GroupViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.im_item_group_list, parent, false);
                viewHolder = new GroupViewHolder();
                viewHolder.topLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_top);
                viewHolder.divider = convertView.findViewById(R.id.space);
                viewHolder.searchType = (TextView) convertView.findViewById(R.id.tv_search_type);
                viewHolder.avatar = (FrescoThumbnailView) convertView.findViewById(R.id.iv_image);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.noticeText = (TextView) convertView.findViewById(R.id.tv_notice);
                viewHolder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_group_my_role);
                viewHolder.detailIcon = (ImageView) convertView.findViewById(R.id.iv_detail);
                viewHolder.detailIcon.setOnClickListener(viewHolder);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GroupViewHolder) convertView.getTag();
            }
            viewHolder.bind(position, entry);
        }
        return convertView;
    }

    /**
     * Row holder for a UserProfile; bind also stores the user for onClick.
     */
    private class ContactViewHolder implements View.OnClickListener {
        public LinearLayout topLayout;
        public View divider;
        public TextView searchType;
        public FrescoThumbnailView avatar;
        public TextView nameText;
        public TextView bottomText;
        public ImageView detailIcon;

        private UserProfile user;

        public void bind(int position, ChatListItem entry) {
            // Type 1 rows must carry a UserProfile: for kind 6 getItemViewType checked the class,
            // but for kinds 1, 3 and 4 the list's builder has to ensure it.
            user = (UserProfile) entry.contact;
            // Male icons are the defaults. Only the exact string "female" swaps both the gender
            // badge and the placeholder avatar, and user.gender must be non-null.
            int icon = R.drawable.default_user_icon;
            int genderIcon = R.drawable.user_man_small;
            if (user.gender.equals("female")) {
                genderIcon = R.drawable.user_female_small;
                icon = R.drawable.default_user_icon_f;
            }
            // Entries flagged isTop open a titled section. The divider above the header is
            // hidden only at position 0.
            if (entry.isTop) {
                topLayout.setVisibility(View.VISIBLE);
                if (position == 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                // A kind without a title case still shows the header, with empty text.
                String title = "";
                switch (entry.unreadCount) {
                    case 1:
                        // Example: with 12 entries in the whole list, counting groups too, the
                        // header count is formatted from 12.
                        title = context.getString(R.string.im_contact_list_count, items.size());
                        break;
                    case 4:
                        title = context.getString(R.string.search_rooid);
                        break;
                    case 3:
                        title = context.getString(R.string.search_uid);
                        break;
                    case 6:
                        title = context.getString(R.string.search_name);
                        break;
                }
                searchType.setText(title);
            } else {
                topLayout.setVisibility(View.GONE);
            }

            // Cleared first because the holder is reused; only level 2 turns the badge back on.
            avatar.setBadgeVisible(false);
            if (user.level == 2) {
                avatar.setBadgeVisible(true);
            }
            // Loads user.image, using the gender-matched default icon as the placeholder.
            avatar.loadImage(user.image, icon, FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);
            Spanny builder = new Spanny();
            // Name, a space, then the gender icon drawn inline at the configured size.
            builder.append(user.name).append(" ")
                    .appendDrawable(context, genderIcon, R.dimen.im_gender_icon_size, R.dimen.im_gender_icon_size);
            nameText.setText(builder);

            Spanny bottom = new Spanny();
            // Only kind 1 with level 1 gets the online label plus one space in front of the
            // content.
            switch (entry.unreadCount) {
                case 1:
                    if (user.level == 1) {
                        bottom.append(String.format(Locale.CHINA, "%s%s",
                                context.getString(R.string.im_contact_list_online), " "));
                    }
                    break;
            }
            String content = "";
            // Example: kind 3 shows the user's id and kind 4 the remark. Kinds 1 and 6 show the
            // signature, or the default text when it is empty.
            switch (entry.unreadCount) {
                case 3:
                    content = user.id;
                    break;
                case 4:
                    content = user.remark;
                    break;
                case 1:
                case 6:
                    content = StringUtils.isEmpty(user.signature) ? context.getString(R.string.profile_default_autograph) :
                            user.signature;
                    break;
            }
            bottom.append(content);
            bottomText.setText(bottom);
        }

        @Override
        public void onClick(View v) {
            // Only the detail icon is given this listener, so only its id is matched.
            switch (v.getId()) {
                case R.id.iv_detail:
                    // user is null only before the first bind.
                    if (user != null) {
                        CategoryItem categoryItem = new CategoryItem();
                        categoryItem.id = user.id;
                        // The user id goes in as the item id with the fixed type "5", and the JSON
                        // pairs a _fromView value with a category name; both are handed to
                        // LoginHelper.openItem.
                        categoryItem.type = "5";

                        JSONObject fromViewObj = LoginHelper.buildJson
                                ("_fromView", "7", "categoryname", "IM\u5173\u6ce8\u5217\u8868");

                        LoginHelper.openItem(context, categoryItem,fromViewObj);
                    }
                    break;
            }
        }
    }

    /**
     * Row holder for a GroupInfo2; it keeps the group so the detail icon can open it by id.
     */
    private class GroupViewHolder implements View.OnClickListener {
        public LinearLayout topLayout;
        public View divider;
        public TextView searchType;
        public FrescoThumbnailView avatar;
        public TextView nameText;
        public ImageView roleIcon;
        public TextView noticeText;
        public ImageView detailIcon;
        private GroupInfo2 group;

        public void bind(int position, ChatListItem entry) {
            // Type 2 rows must carry a GroupInfo2; only kind 6 was class-checked in
            // getItemViewType.
            group = (GroupInfo2) entry.contact;
            // Type 2 never shows a header, even when isTop is set.
            if (entry.unreadCount == 2) {
                topLayout.setVisibility(View.GONE);
            } else if (entry.isTop) {
                topLayout.setVisibility(View.VISIBLE);
                if (position == 0) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                String title = "";
                // Only kinds 5 and 6 have titles here, since kind 2 was handled above.
                switch (entry.unreadCount) {
                    case 5:
                        title = context.getString(R.string.search_group);
                        break;
                    case 6:
                        title = context.getString(R.string.search_name);
                        break;
                }
                searchType.setText(title);
            } else {
                topLayout.setVisibility(View.GONE);
            }

            avatar.loadImage(group.image, R.drawable.im_default_group_icon,
                    FrescoConfig.ImageScale.DEFAULT, FrescoConfig.ImageScale.DEFAULT);

            nameText.setText(group.name);

            // maxMembers is read as a role code: 1 shows the creator icon, 2 the manager icon, and
            // any other value hides the icon so a recycled row drops the old one.
            if (group.maxMembers == 1) {
                roleIcon.setVisibility(View.VISIBLE);
                roleIcon.setImageResource(R.drawable.im_group_item_creator);
            } else if (group.maxMembers == 2) {
                roleIcon.setVisibility(View.VISIBLE);
                roleIcon.setImageResource(R.drawable.im_group_item_manager);
            } else {
                roleIcon.setVisibility(View.GONE);
            }

            String notice = "";
            // Kind 5 shows the group id in place of the notice. Every other kind shows the
            // announcement, or the default notice when it is empty.
            switch (entry.unreadCount) {
                case 5:
                    notice = group.id;
                    break;
                default:
                    notice = StringUtils.isEmpty(group.announcement) ?
                            context.getString(R.string.im_group_default_notice) :
                            group.announcement;
                    break;
            }
            noticeText.setText(notice);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_detail:
                    if (group != null) {
                        // group is null only before the first bind.
                        Navigator.openGroupDetail(context, group.id);
                    }
                    break;
            }
        }
    }
}

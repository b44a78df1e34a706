/*
 * Turns server-provided panels into one flat, mixed list for a RecyclerView on the home screen and
 * builds a holder for each entry: section headers, auto-scrolling banners, filter blocks and three
 * kinds of poster card. setPannelItems fills the shared items list. getItemViewType then works out
 * each entry's view type from its class and a type string. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder runs the type lookup again to pick which holder's bind to
 * call. The filter block can use either clickable text labels or labels rendered to bitmaps that
 * drift on looping property animations. The adapter keeps the last filter holder it created so
 * stopAnimations can stop those animations and release their tracking.
 */
package com.jalvebex.miroro.view.adapter.listitem;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.ListItem;
import com.jalvebex.miroro.constants.PannelItem;
import com.jalvebex.miroro.utils.AppUtils;
import com.jalvebex.miroro.utils.KasLog;
import com.jalvebex.miroro.utils.KasUtil;
import com.jalvebex.miroro.constants.NoDoubleClickListener;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalvebex.miroro.widget.post.PostView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * The adapter's list holds two kinds of entry side by side. PannelItem entries become headers,
 * banners or filter blocks. ListItem entries become poster cards. Every cast in onCreateViewHolder
 * and onBindViewHolder depends on getItemViewType mapping each entry the same way each time it is
 * called.
 */
public class HomeMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * View type ids passed between getItemViewType, onCreateViewHolder and onBindViewHolder. Their
     * values only need to be distinct, because RecyclerView uses them to decide which holders can
     * be reused for which positions.
     */
    private static final int VIEWTYPE_HEADER = 1;
    private static final int VIEWTYPE_BANNER = 2;
    private static final int VIEWTYPE_FILTER = 3;
    private static final int VIEWTYPE_POSTER = 4;
    private static final int VIEWTYPE_POSTER2 = 5;
    private static final int VIEWTYPE_BIG_POSTER = 6;

    /**
     * Flat list built by setPannelItems. It holds PannelItem and ListItem objects in display
     * order. It is cleared and refilled in place and is never replaced, so getItemCount's null
     * branch is never reached by the shown code.
     */
    private List<Object> items = new ArrayList<>();
    private ListItemClickListener<ListItem> clickListener;
    private Context context;
    /**
     * Chosen once at construction. It decides which filter layout is inflated and whether
     * FilterHolder draws animated bitmap labels or plain text labels.
     */
    private boolean withAnimation;
    /**
     * Only the most recently created FilterHolder is kept here. stopAnimations reaches that one
     * holder and no others.
     */
    private FilterHolder filterHolder;

    /**
     * The shared click listener is handed to every poster holder. It opens the tapped ListItem
     * through KasUtil with a small JSON payload. Its context is read from the adapter field when
     * the click happens.
     */
    public HomeMainAdapter(Context context,boolean withAnimation){
        this.context = context;
        this.withAnimation = withAnimation;
        clickListener = new ListItemClickListener<ListItem>() {
            @Override
            public void onItemClick(View view, ListItem item) {
                // The extra payload differs by section: _fromPos is "3" for poster cards here, "1"
                // for banner clicks and "24" for filter labels. Header clicks send only _fromView.
                JSONObject jsonObject = KasUtil.buildJson("_fromView","1","_fromPos","3");
                KasUtil.openListItem(HomeMainAdapter.this.context, item,jsonObject);
            }
        };
    }

    /**
     * Rebuilds the flat list from the panels. It sends no change notification itself. Example:
     * panel A whose first item has type "4", then panel B with an icon, a title and three items of
     * type "1", then panel C with no items. The result is [A, B, b1, b2, b3], five entries in all,
     * with C dropped.
     */
    public void setPannelItems(List<PannelItem> pannelItems){
        items.clear();
        for (PannelItem it: pannelItems) {
            // Panels with no items are skipped. This guarantees that every PannelItem kept in the
            // list has an items.get(0), which getItemViewType and the holders read without
            // checking.
            if (KasUtil.isEmpty(it.items)) {
                continue;
            }
            // Only the first child's type is looked at. A panel of mixed types is classified
            // entirely by its first item.
            String type = it.items.get(0).type;
            // Panels whose first item has type "4" or "8" are added as one entry and drawn by a
            // single holder, the banner or the filter block. Their children are not added to the
            // flat list.
            if ("4".equals(type) || "8".equals(type)) {
                items.add(it);
            } else {
                // Any other panel gets a header row only if it has both an icon URL and a title.
                // Without either one, its children are added with no header above them.
                if (!KasUtil.isEmpty(it.iconUrl) && !KasUtil.isEmpty(it.title)) {
                    items.add(it);
                }
                // Children are added one per entry, so each becomes its own poster card at its own
                // position.
                items.addAll(it.items);
            }
        }
    }

    /**
     * Works out the view type from the entry at that position. Panel entries map by their first
     * child's type: "4" gives the banner, "8" gives the filter and anything else gives the header.
     * List items map by their own type: "11" gives the second poster layout, "6" gives the big
     * poster and anything else gives the double-room poster.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);
        int viewType;
        if(obj instanceof PannelItem){
            // Safe only because setPannelItems never adds a panel without items. A panel inserted
            // into items some other way would fail here.
            String type = ((PannelItem)obj).items.get(0).type;
            if("4".equals(type)){
                viewType = VIEWTYPE_BANNER;
            }else if("8".equals(type)){
                viewType = VIEWTYPE_FILTER;
            }else{
                viewType = VIEWTYPE_HEADER;
            }
        }else if(obj instanceof ListItem){
            // Note that "1" and the final else both end up as VIEWTYPE_POSTER, so an unrecognised
            // list item type is still shown as a regular poster.
            ListItem listItem = (ListItem) obj;
            if("11".equals(listItem.type)){
                viewType = VIEWTYPE_POSTER2;
            }else if("1".equals(listItem.type)){
                viewType = VIEWTYPE_POSTER;
            }else if("6".equals(listItem.type)){
                viewType = VIEWTYPE_BIG_POSTER;
            }else{
                viewType = VIEWTYPE_POSTER;
            }
        }else{
            // Any object that is neither a panel nor a list item gets the poster type.
            // onBindViewHolder then matches neither class branch and leaves the holder unbound.
            viewType = VIEWTYPE_POSTER;
        }

        return viewType;
    }

    /**
     * Inflates one layout per view type, attaching it with attachToRoot false so that RecyclerView
     * adds it to the list itself. The holder stays null only for an id outside the six constants,
     * and getItemViewType never returns one.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType){
            case VIEWTYPE_HEADER:
                view = inflater.inflate(R.layout.fragment_home_live_header_item,parent,false);
                holder = new HeaderHolder(view);
                break;
            case VIEWTYPE_BANNER:
                view = inflater.inflate(R.layout.item_listitem_banner,parent,false);
                holder = new BannerHolder(view);
                break;
            case VIEWTYPE_FILTER:
                // The two filter layouts must supply different child views. The animated one needs
                // the im_ ids and the plain one needs the tv_ ids, because FilterHolder looks up
                // only the set that matches the flag.
                if(withAnimation){
                    view = inflater.inflate(R.layout.item_listitem_filter_with_anim,parent,false);
                }else{
                    view = inflater.inflate(R.layout.item_listitem_filter_without_anim,parent,false);
                }
                // Overwrites any earlier filter holder reference. If RecyclerView creates more
                // than one filter holder, only the newest one is reachable from stopAnimations.
                filterHolder = new FilterHolder(view,withAnimation);
                holder = filterHolder;
                break;
            case VIEWTYPE_POSTER:
                view = inflater.inflate(R.layout.item_listitem_double_room,parent,false);
                holder = new DoubleRoomViewHolder(view,clickListener);
                break;
            case VIEWTYPE_POSTER2:
                view = inflater.inflate(R.layout.item_listitem_double_video,parent,false);
                holder = new DoubleVideoViewHolder(view,clickListener);
                break;
            case VIEWTYPE_BIG_POSTER:
                view = inflater.inflate(R.layout.item_listitem_big_poster,parent,false);
                holder = new BigPosterViewHolder(view,clickListener);
                break;
        }

        return holder;
    }

    /**
     * Dispatches to the holder's bind method by entry class and view type. The casts hold because
     * RecyclerView only binds a holder to a position of the same view type it was created for.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = items.get(position);
        // The type is looked up again rather than read from the holder. That lookup runs the same
        // string checks, so it agrees with the type used at creation as long as the entry has not
        // changed in between.
        int type = getItemViewType(position);
        if(obj instanceof PannelItem){
            PannelItem pannelItem = (PannelItem) obj;
            switch (type){
                case VIEWTYPE_HEADER:
                    HeaderHolder headerHolder = (HeaderHolder) holder;
                    headerHolder.bind(pannelItem);
                    break;
                case VIEWTYPE_BANNER:
                    BannerHolder bannerHolder = (BannerHolder) holder;
                    bannerHolder.bind(pannelItem);
                    break;
                case VIEWTYPE_FILTER:
                    FilterHolder filterHolder = (FilterHolder) holder;
                    filterHolder.bind(pannelItem);
                    break;
            }
        }else if(obj instanceof ListItem){
            ListItem listItem = (ListItem) obj;
            switch (type){
                case VIEWTYPE_POSTER:
                    DoubleRoomViewHolder doubleRoomViewHolder = (DoubleRoomViewHolder) holder;
                    doubleRoomViewHolder.bind(listItem);
                    break;
                case VIEWTYPE_POSTER2:
                    DoubleVideoViewHolder doubleVideoViewHolder = (DoubleVideoViewHolder) holder;
                    doubleVideoViewHolder.bind(listItem);
                    break;
                case VIEWTYPE_BIG_POSTER:
                    BigPosterViewHolder bigPosterViewHolder = (BigPosterViewHolder)holder;
                    bigPosterViewHolder.bind(listItem);
                    break;
            }
        }
    }

    /**
     * Stops the floating label animations of the last filter holder created. Nothing happens if no
     * filter block has been created yet, and other holder types have nothing to stop.
     */
    public void stopAnimations(){
        if(filterHolder!=null){
            filterHolder.stopAnimations();
        }
    }

    @Override
    public int getItemCount() {
        // The size of the flat list. It is zero after setPannelItems is given only empty panels.
        return items==null?0:items.size();
    }

    /**
     * Section header row showing a title, an icon and an optional "more" link. The online-count
     * view is always hidden.
     */
    private static class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private RelativeLayout titleLayout;
        private TextView titleView,moreView,onlineNumView;
        private FrescoThumbnailView iconView;

        public HeaderHolder(View itemView) {
            super(itemView);

            titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_title);
            moreView = (TextView) itemView.findViewById(R.id.tv_more);
            iconView = (FrescoThumbnailView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            onlineNumView = (TextView) itemView.findViewById(R.id.tv_online_num);

            // The click listener is registered on the whole row. onClick acts on whatever tag the
            // clicked view carries.
            itemView.setOnClickListener(this);
        }

        /**
         * Fills the header from its panel. The icon is loaded from iconUrl, with a thumbnail URL
         * derived by KasUtil and a default drawable. The tag on titleLayout is always overwritten,
         * so a recycled holder never keeps the previous panel's more item.
         */
        public void bind(PannelItem pannelItem){
            titleView.setText(pannelItem.title);
            iconView.loadImage(pannelItem.iconUrl,KasUtil.getThumbnailUrl(pannelItem.iconUrl),R.drawable.listitem_header_default_icon);
            // Hidden on every bind. No code in this holder ever shows it.
            onlineNumView.setVisibility(View.GONE);
            // The "more" link appears only when the panel has a moreItem with a non-empty
            // targetKey. Otherwise it is hidden and the tag is cleared.
            if(pannelItem.moreItem==null || KasUtil.isEmpty(pannelItem.moreItem.targetKey)){
                titleLayout.setTag(null);
                moreView.setVisibility(View.GONE);
            }else{
                moreView.setVisibility(View.VISIBLE);
                titleLayout.setTag(pannelItem.moreItem);
            }
        }


        /**
         * Opens the ListItem stored as the clicked view's tag, sending only _fromView in the
         * payload. A missing tag or a tag of any other type is ignored.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if(tag!=null && tag instanceof ListItem){
                ListItem listItem = (ListItem) tag;
                JSONObject jsonObject = KasUtil.buildJson("_fromView","1");
                KasUtil.openListItem(v.getContext(),listItem,jsonObject);
            }
        }
    }

    /**
     * Banner row that passes the panel's items to an auto-scrolling PostView. The banner's size is
     * fixed once, from the screen width, when the holder is created.
     */
    private static class BannerHolder extends RecyclerView.ViewHolder{
        private PostView postView;
        private Context context;

        public BannerHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            postView = (PostView) itemView.findViewById(R.id.pv_banner);
            // Auto-scroll is switched on in the constructor, so it applies to every banner this
            // holder binds.
            postView.setAutoScroll(true);
            Point size = AppUtils.getScreenSize(context);
            int width = size.x;
            // Keeps a 720:288 width-to-height ratio, with integer division. Example: a
            // 1080-pixel-wide screen gives 1080*288/720 = 432 pixels of height.
            int height = size.x*288/720;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
            int space = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
            // Negative margins of home_live_space on both sides widen the banner's layout area by
            // that amount on the left and on the right.
            lp.leftMargin=-space;
            lp.rightMargin=-space;
            postView.setLayoutParams(lp);
        }

        /**
         * Each bind hands the panel's whole items list to PostView, with a new click callback. The
         * callback opens the clicked entry with _fromPos "1".
         */
        public void bind(PannelItem pannelItem){
            postView.setData(pannelItem.items, null,new PostView.OnBannerClick() {
                @Override
                public void onBannerClick(View v, int i, Object o) {
                    JSONObject jsonObject = KasUtil.buildJson("_fromView","1","_fromPos","1");
                    // The clicked object is expected to be one of the panel's ListItems. If it is
                    // null, the click is ignored.
                    ListItem item = (ListItem) o;
                    if(item!=null){
                        KasUtil.openListItem(context,item,jsonObject);
                    }
                }
            });

        }
    }

    /**
     * Filter block of up to six labels in three rows of two, drawn on a background colour chosen
     * at random from a fixed set. In animated mode each label is a TextView rendered to a bitmap,
     * shown in an ImageView and moved by looping translation animators. In plain mode the labels
     * are clickable TextViews. Each label view carries its ListItem as a tag for clickListener.
     */
    private static class FilterHolder extends RecyclerView.ViewHolder{
        private LinearLayout row1,row2,row3;
        private TextView text11,text12,text21,text22,text31,text32;
        private TextView measureView;
        private ImageView image11,image12,image21,image22,image31,image32;
        private Context context;
        /**
         * Screen width minus a 30 dp margin on each side. bind splits this in half for each row of
         * two labels when it picks random horizontal margins.
         */
        private int availableWidth;
        private int margin;
        private View filterView;
        private boolean withAnimation;
        /**
         * Shared generator for the background colour and for label margins and top offsets, so
         * each bind places the labels differently.
         */
        private Random random;
        private View rootView;
        /**
         * Background colours, one of which is picked at random by parseColor on every bind. Every
         * entry must be a colour string that Color.parseColor accepts, or bind will throw.
         */
        private static String[] colors = {"#b45a6e","#796499","#a4635e","#9e6e43","#357762","#316e7c"};
        /**
         * Upper bound, exclusive, for each label's random top margin. It must stay above zero
         * because Random.nextInt rejects a bound of zero.
         */
        private int topOffset;

        /**
         * Six slots indexed by item position, 0 to 5, each holding the bitmap currently shown in
         * the matching ImageView. Created only in animated mode. bind recycles a slot's old bitmap
         * before storing a new one.
         */
        private ArrayList<Bitmap> bitmaps;

        /**
         * Every animator started by startFloating. cancelFloating cancels them all and empties the
         * list, so a recycled holder does not keep animating its labels with the previous bind's
         * motion.
         */
        private List<Animator> floatingAnimators = new ArrayList<>();

        /**
         * Sizes the root to the same 720:288 screen-width ratio and negative side margins as the
         * banner. It then looks up either the image labels or the text labels, depending on
         * withAnimation, and attaches clickListener to each one. The field initialisers for
         * clickListener and interpolators have already run by the time this body executes, even
         * though they appear later in the class.
         */
        public FilterHolder(View itemView, boolean withAnimation) {
            super(itemView);

            context = itemView.getContext();
            this.withAnimation = withAnimation;
            rootView = itemView.findViewById(R.id.rl_root);
            filterView = itemView.findViewById(R.id.ll_filter);
            Point size = AppUtils.getScreenSize(context);
            int width = size.x;
            // Example: on a 1080-pixel screen the block is 432 pixels tall. At density 3, margin
            // is 90 pixels, availableWidth is 1080 − 180 = 900 and topOffset is 30.
            int height = size.x*288/720;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width,height);
            int space = context.getResources().getDimensionPixelSize(R.dimen.home_live_space);
            layoutParams.leftMargin=-space;
            layoutParams.rightMargin=-space;
            rootView.setLayoutParams(layoutParams);

            margin = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP,30,context);
            availableWidth = width-margin*2;
            random = new Random();
            topOffset = (int) AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,context);

            // Only the widgets of the chosen mode are looked up. The other mode's fields stay
            // null, which is why stopAnimations checks each image view for null.
            if(withAnimation){
                bitmaps = new ArrayList<>();
                // Fills all six slots with null so that bind can call get and set on any index
                // from 0 to 5 without bounds errors.
                for (int i=0;i<6;i++){
                    bitmaps.add(null);
                }
                row1 = (LinearLayout) rootView.findViewById(R.id.ll_1);
                row2 = (LinearLayout) rootView.findViewById(R.id.ll_2);
                row3 = (LinearLayout) rootView.findViewById(R.id.ll_3);
                image11 = (ImageView) rootView.findViewById(R.id.im_11);
                // clickListener is an instance field initialised before this constructor body
                // runs, so it is already non-null here.
                image11.setOnClickListener(clickListener);
                image12 = (ImageView) rootView.findViewById(R.id.im_12);
                image12.setOnClickListener(clickListener);
                image21 = (ImageView) rootView.findViewById(R.id.im_21);
                image21.setOnClickListener(clickListener);
                image22 = (ImageView) rootView.findViewById(R.id.im_22);
                image22.setOnClickListener(clickListener);
                image31 = (ImageView) rootView.findViewById(R.id.im_31);
                image31.setOnClickListener(clickListener);
                image32 = (ImageView) rootView.findViewById(R.id.im_32);
                image32.setOnClickListener(clickListener);

                // A TextView built in code as a template for the animated labels. bindImageItem
                // sets its text and captureBitmap renders it, so all six labels share one set of
                // padding, background, colour and text size.
                measureView = new TextView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dipToPx(context,27));
                measureView.setPadding(AppUtils.dipToPx(context,10),AppUtils.dipToPx(context,2),AppUtils.dipToPx(context,10),AppUtils.dipToPx(context,2));
                measureView.setMaxLines(1);
                measureView.setGravity(Gravity.CENTER_VERTICAL);
                measureView.setBackgroundResource(R.drawable.home_filter_item_bg);
                measureView.setTextColor(Color.WHITE);
                measureView.setTextSize(14);
                measureView.setLayoutParams(lp);
            }else{
                row1 = (LinearLayout) rootView.findViewById(R.id.ll_1);
                row2 = (LinearLayout) rootView.findViewById(R.id.ll_2);
                row3 = (LinearLayout) rootView.findViewById(R.id.ll_3);
                text11 = (TextView) rootView.findViewById(R.id.tv_11);
                text11.setOnClickListener(clickListener);
                text12 = (TextView) rootView.findViewById(R.id.tv_12);
                text12.setOnClickListener(clickListener);
                text21 = (TextView) rootView.findViewById(R.id.tv_21);
                text21.setOnClickListener(clickListener);
                text22 = (TextView) rootView.findViewById(R.id.tv_22);
                text22.setOnClickListener(clickListener);
                text31 = (TextView) rootView.findViewById(R.id.tv_31);
                text31.setOnClickListener(clickListener);
                text32 = (TextView) rootView.findViewById(R.id.tv_32);
                text32.setOnClickListener(clickListener);
            }
        }

        /**
         * Lays out up to six labels in one to three rows. Each full row of two gets random left,
         * gap and top margins. A lone label on the last row is centred vertically with its margins
         * zeroed, and its partner is hidden. Rows that are not needed are hidden. In animated mode
         * each label is first rendered to a bitmap, and its position then seeds a looping drift.
         */
        public void bind(PannelItem item){
            // Labels beyond the sixth are ignored, because there are only three rows of two views.
            int size = Math.min(6,item.items.size());
            int rows ;
            // The row count rounds up. Example: 5 labels give 5/2 + 1 = 3 rows, with one label on
            // the last row; 4 labels give 2 full rows. Since setPannelItems drops empty panels,
            // size is at least 1 here.
            if(size%2==0){
                rows = size/2;
            }else{
                rows = size/2+1;
            }

            // A new random background is chosen on every bind, so rebinding the same panel can
            // change its colour.
            rootView.setBackgroundColor(Color.parseColor(colors[random.nextInt(colors.length)]));
            if(withAnimation){
                // Stops the previous bind's animators before starting new ones on the same image
                // views.
                cancelFloating();
                // Taken from row1's last measurement. It is only the negative of its padding if
                // row1 has not been laid out yet. startFloating turns every bound into an absolute
                // value clamped to a few dp, so negative inputs still give a small drift.
                int contentWidth = row1.getMeasuredWidth()-row1.getPaddingLeft()-row1.getPaddingRight();
                if(rows==1){
                    row1.setVisibility(View.VISIBLE);
                    if(size==1){
                        // With one label, the text is measured and drawn into a bitmap. If
                        // capturing fails, the image view is hidden instead of showing stale
                        // content.
                        int width1 = bindImageItem(measureView,image11,item,0);
                        Bitmap bitmap1 = captureBitmap(measureView);
                        if(bitmap1!=null){
                            Bitmap oldBitmap = bitmaps.get(0);
                            if(oldBitmap!=null){
                                oldBitmap.recycle();
                            }
                            // The bitmap is built from the drawing cache of measureView, which is
                            // rendered again for each label. The slot's old bitmap is recycled
                            // first.
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap1);
                            // The captured bitmap's real width replaces the width measured from
                            // the text.
                            width1 = newBitmap.getWidth();
                            bitmaps.set(0,newBitmap);
                            image11.setImageBitmap(newBitmap);
                        }else {
                            image11.setVisibility(View.GONE);
                        }
                        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) image11.getLayoutParams();
                        // A single label is centred vertically with no margins, and drifts by up
                        // to 10 dp, before clamping, on each side.
                        lp1.gravity = Gravity.CENTER_VERTICAL;
                        lp1.leftMargin = 0;
                        lp1.rightMargin = 0;
                        lp1.topMargin = 0;
                        image11.setLayoutParams(lp1);
                        startFloating(image11,AppUtils.dipToPx(context,10),AppUtils.dipToPx(context,10),0,AppUtils.dipToPx(context,10));
                        image12.setVisibility(View.GONE);
                    }else if(size==2){
                        int width1 = bindImageItem(measureView,image11,item,0);
                        Bitmap bitmap1 = captureBitmap(measureView);
                        if(bitmap1!=null){
                            Bitmap oldBitmap = bitmaps.get(0);
                            if(oldBitmap!=null){
                                oldBitmap.recycle();
                            }
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap1);
                            width1 = newBitmap.getWidth();
                            bitmaps.set(0,newBitmap);
                            image11.setImageBitmap(newBitmap);
                        }else {
                            image11.setVisibility(View.GONE);
                        }

                        int width2 = bindImageItem(measureView,image12,item,1);
                        Bitmap bitmap2 = captureBitmap(measureView);
                        if(bitmap2!=null){
                            Bitmap oldBitmap = bitmaps.get(1);
                            if(oldBitmap!=null){
                                oldBitmap.recycle();
                            }
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap2);
                            width2 = newBitmap.getWidth();
                            bitmaps.set(1,newBitmap);
                            image12.setImageBitmap(newBitmap);
                        }else {
                            image12.setVisibility(View.GONE);
                        }
                        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) image11.getLayoutParams();
                        // Splits availableWidth into halves, one per label. Example:
                        // availableWidth 900, width1 200, width2 250, so each half is 450.
                        // leftMargin = nextInt(250), say 100. rightMargin = 450 − 200 − 100 +
                        // nextInt(200), say 150 + 50 = 200. The first label then sits 100 pixels
                        // into its half, and the second starts 200 pixels after it.
                        lp1.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width1));
                        lp1.gravity = Gravity.TOP;
                        lp1.rightMargin = availableWidth/2-width1-lp1.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width2));
                        int right1 = lp1.rightMargin;
                        int left1 = lp1.leftMargin;
                        // A random drop from the row's top of between zero and topOffset − 1
                        // pixels, so the two labels in a row don't line up.
                        lp1.topMargin = random.nextInt(topOffset);
                        image11.setLayoutParams(lp1);

                        // The vertical drift is bounded by the top margin above and by the space
                        // left below the label in the row. The horizontal drift is bounded by the
                        // left margin and by the row width remaining to the right. startFloating
                        // clamps all four values.
                        startFloating(image11,lp1.topMargin,row1.getMeasuredHeight()-image11.getMeasuredHeight()-lp1.topMargin,lp1.leftMargin,contentWidth-lp1.leftMargin-width1);

                        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) image12.getLayoutParams();
                        lp2.gravity = Gravity.TOP;
                        lp2.topMargin = random.nextInt(topOffset);
                        image12.setLayoutParams(lp2);

                        // The second label's horizontal bounds are worked out from what the first
                        // label and its margins leave of the row width.
                        startFloating(image12,lp2.topMargin,row1.getMeasuredHeight()-image12.getMeasuredHeight()-lp2.topMargin,contentWidth-left1-width1-right1,contentWidth-left1-width1-right1-width2);
                    }
                    // Rows two and three are hidden, because one or two labels fit in the first
                    // row.
                    row2.setVisibility(View.GONE);
                    row3.setVisibility(View.GONE);
                }else if(rows==2){
                    row1.setVisibility(View.VISIBLE);
                    int width1 = bindImageItem(measureView,image11,item,0);
                    Bitmap bitmap1 = captureBitmap(measureView);
                    if(bitmap1!=null){
                        Bitmap oldBitmap = bitmaps.get(0);
                        if(oldBitmap!=null){
                            oldBitmap.recycle();
                        }
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap1);
                        width1 = newBitmap.getWidth();
                        bitmaps.set(0,newBitmap);
                        image11.setImageBitmap(newBitmap);
                    }else {
                        image11.setVisibility(View.GONE);
                    }

                    int width2 = bindImageItem(measureView,image12,item,1);
                    Bitmap bitmap2 = captureBitmap(measureView);
                    if(bitmap2!=null){
                        Bitmap oldBitmap = bitmaps.get(1);
                        if(oldBitmap!=null){
                            oldBitmap.recycle();
                        }
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap2);
                        width2 = newBitmap.getWidth();
                        bitmaps.set(1,newBitmap);
                        image12.setImageBitmap(newBitmap);
                    }else {
                        image12.setVisibility(View.GONE);
                    }
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) image11.getLayoutParams();
                    lp1.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width1));
                    lp1.gravity = Gravity.TOP;
                    lp1.rightMargin = availableWidth/2-width1-lp1.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width2));
                    lp1.topMargin = random.nextInt(topOffset);
                    int right1 = lp1.rightMargin;
                    int left1 = lp1.leftMargin;
                    image11.setLayoutParams(lp1);

                    startFloating(image11,lp1.topMargin,row1.getMeasuredHeight()-image11.getMeasuredHeight()-lp1.topMargin,left1,contentWidth-lp1.leftMargin-width1);

                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) image12.getLayoutParams();
                    lp2.gravity = Gravity.TOP;
                    lp2.topMargin = random.nextInt(topOffset);
                    image12.setLayoutParams(lp2);

                    startFloating(image12,lp2.topMargin,row1.getMeasuredHeight()-image12.getMeasuredHeight()-lp2.topMargin,contentWidth-left1-width1-right1,contentWidth-left1-width1-right1-width2);

                    row2.setVisibility(View.VISIBLE);
                    // With three labels, the third is centred alone in row two and image22 is
                    // hidden.
                    if(size==3){
                        bindImageItem(measureView,image21,item,2);
                        Bitmap bitmap3 = captureBitmap(measureView);
                        if(bitmap3!=null){
                            Bitmap oldBitmap = bitmaps.get(2);
                            if(oldBitmap!=null){
                                oldBitmap.recycle();
                            }
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap3);
                            width1 = newBitmap.getWidth();
                            bitmaps.set(2,newBitmap);
                            image21.setImageBitmap(newBitmap);
                        }else {
                            image21.setVisibility(View.GONE);
                        }
                        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) image21.getLayoutParams();
                        lp3.gravity = Gravity.CENTER_VERTICAL;
                        lp3.leftMargin = 0;
                        lp3.rightMargin = 0;
                        lp3.topMargin = 0;
                        image21.setLayoutParams(lp3);
                        startFloating(image21,AppUtils.dipToPx(context,10),AppUtils.dipToPx(context,10),0,AppUtils.dipToPx(context,10));
                        image22.setVisibility(View.GONE);
                    }else if(size==4){
                        int width3= bindImageItem(measureView,image21,item,2);
                        Bitmap bitmap3 = captureBitmap(measureView);
                        if(bitmap3!=null){
                            Bitmap oldBitmap = bitmaps.get(2);
                            if(oldBitmap!=null){
                                oldBitmap.recycle();
                            }
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap3);
                            width3 = newBitmap.getWidth();
                            bitmaps.set(2,newBitmap);
                            image21.setImageBitmap(newBitmap);
                        }else {
                            image21.setVisibility(View.GONE);
                        }

                        int width4 = bindImageItem(measureView,image22,item,3);
                        Bitmap bitmap4 = captureBitmap(measureView);
                        if(bitmap4!=null){
                            Bitmap oldBitmap = bitmaps.get(3);
                            if(oldBitmap!=null){
                                oldBitmap.recycle();
                            }
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap4);
                            width4 = newBitmap.getWidth();
                            bitmaps.set(3,newBitmap);
                            image22.setImageBitmap(newBitmap);
                        }else {
                            image22.setVisibility(View.GONE);
                        }
                        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) image21.getLayoutParams();
                        lp3.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width3));
                        lp3.gravity = Gravity.TOP;
                        lp3.rightMargin = availableWidth/2-width3-lp3.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width4));
                        lp3.topMargin = random.nextInt(topOffset);
                        int right3 = lp3.rightMargin;
                        int left3 = lp3.leftMargin;
                        image21.setLayoutParams(lp3);

                        startFloating(image21,lp3.topMargin,row2.getMeasuredHeight()-image21.getMeasuredHeight()-lp3.topMargin,left3,AppUtils.dipToPx(context,10));

                        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) image22.getLayoutParams();
                        lp4.gravity = Gravity.TOP;
                        lp4.topMargin = random.nextInt(topOffset);
                        image22.setLayoutParams(lp4);

                        startFloating(image22,lp4.topMargin,row2.getMeasuredHeight()-image22.getMeasuredHeight()-lp4.topMargin,AppUtils.dipToPx(context,10),contentWidth-left3-width3-right3-width4);
                    }
                    row3.setVisibility(View.GONE);
                }else{
                    row1.setVisibility(View.VISIBLE);
                    int width1 = bindImageItem(measureView,image11,item,0);
                    Bitmap bitmap1 = captureBitmap(measureView);
                    if(bitmap1!=null){
                        Bitmap oldBitmap = bitmaps.get(0);
                        if(oldBitmap!=null){
                            oldBitmap.recycle();
                        }
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap1);
                        width1 = newBitmap.getWidth();
                        bitmaps.set(0,newBitmap);
                        image11.setImageBitmap(newBitmap);
                    }else {
                        image11.setVisibility(View.GONE);
                    }

                    int width2 = bindImageItem(measureView,image12,item,1);
                    Bitmap bitmap2 = captureBitmap(measureView);
                    if(bitmap2!=null){
                        Bitmap oldBitmap = bitmaps.get(1);
                        if(oldBitmap!=null){
                            oldBitmap.recycle();
                        }
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap2);
                        width2 = newBitmap.getWidth();
                        bitmaps.set(1,newBitmap);
                        image12.setImageBitmap(newBitmap);
                    }else {
                        image12.setVisibility(View.GONE);
                    }

                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) image11.getLayoutParams();
                    lp1.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width1));
                    lp1.gravity = Gravity.TOP;
                    lp1.rightMargin = availableWidth/2-width1-lp1.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width2));
                    lp1.topMargin = random.nextInt(topOffset);
                    int right1 = lp1.rightMargin;
                    int left1 = lp1.leftMargin;
                    image11.setLayoutParams(lp1);
                    // Debug log of the random top margin chosen for each image in the first row.
                    KasLog.debug("FilterHolder","bindView: testbindview im11 top=" + lp1.topMargin);
                    startFloating(image11,lp1.topMargin,row1.getMeasuredHeight()-image11.getMeasuredHeight()-lp1.topMargin,left1,AppUtils.dipToPx(context,8));

                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) image12.getLayoutParams();
                    lp2.gravity = Gravity.TOP;
                    lp2.topMargin = random.nextInt(topOffset);
                    image12.setLayoutParams(lp2);
                    KasLog.debug("FilterHolder","bindView: testbindview im12 top=" + lp2.topMargin);
                    startFloating(image12,lp2.topMargin,row1.getMeasuredHeight()-image12.getMeasuredHeight()-lp2.topMargin,AppUtils.dipToPx(context,8),contentWidth-left1-width1-right1-width2);

                    row2.setVisibility(View.VISIBLE);
                    bindImageItem(measureView,image21,item,2);
                    Bitmap bitmap3 = captureBitmap(measureView);
                    if(bitmap3!=null){
                        Bitmap oldBitmap = bitmaps.get(2);
                        if(oldBitmap!=null){
                            oldBitmap.recycle();
                        }
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap3);
                        width1 = newBitmap.getWidth();
                        bitmaps.set(2,newBitmap);
                        image21.setImageBitmap(newBitmap);
                    }else {
                        image21.setVisibility(View.GONE);
                    }


                    bindImageItem(measureView,image22,item,3);
                    Bitmap bitmap4 = captureBitmap(measureView);
                    if(bitmap4!=null){
                        Bitmap oldBitmap = bitmaps.get(3);
                        if(oldBitmap!=null){
                            oldBitmap.recycle();
                        }
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap4);
                        width2 = newBitmap.getWidth();
                        bitmaps.set(3,newBitmap);
                        image22.setImageBitmap(newBitmap);
                    }else {
                        image22.setVisibility(View.GONE);
                    }
                    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) image21.getLayoutParams();
                    lp3.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width1));
                    lp3.gravity = Gravity.TOP;
                    lp3.rightMargin = availableWidth/2-width1-lp3.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width2));
                    lp3.topMargin = random.nextInt(topOffset);
                    int right3 = lp3.rightMargin;
                    int left3 = lp3.leftMargin;
                    image21.setLayoutParams(lp3);
                    startFloating(image21,lp3.topMargin,row2.getMeasuredHeight()-image21.getMeasuredHeight()-lp3.topMargin,left3,AppUtils.dipToPx(context,8));
                    LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) image22.getLayoutParams();
                    lp4.gravity = Gravity.TOP;
                    lp4.topMargin = random.nextInt(topOffset);
                    image22.setLayoutParams(lp4);
                    startFloating(image22,lp4.topMargin,row2.getMeasuredHeight()-image22.getMeasuredHeight()-lp4.topMargin,AppUtils.dipToPx(context,8),contentWidth-left3-width1-right3-width2);

                    row3.setVisibility(View.VISIBLE);
                    // With five labels, the fifth is centred alone in row three, with drift bounds
                    // of 8 dp, and image32 is hidden.
                    if(size==5){
                        bindImageItem(measureView,image31,item,4);

                        Bitmap bitmap5 = captureBitmap(measureView);
                        if(bitmap5!=null){
                            Bitmap oldBitmap = bitmaps.get(4);
                            if(oldBitmap!=null){
                                oldBitmap.recycle();
                            }
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap5);
                            bitmaps.set(4,newBitmap);
                            image31.setImageBitmap(newBitmap);
                        }else {
                            image31.setVisibility(View.GONE);
                        }
                        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) image31.getLayoutParams();
                        lp5.gravity = Gravity.CENTER_VERTICAL;
                        lp5.leftMargin = 0;
                        lp5.rightMargin = 0;
                        lp5.topMargin = 0;
                        image31.setLayoutParams(lp5);
                        startFloating(image31,AppUtils.dipToPx(context,8),AppUtils.dipToPx(context,8),0,AppUtils.dipToPx(context,8));

                        image32.setVisibility(View.GONE);
                    }else if(size==6){
                        bindImageItem(measureView,image31,item,4);
                        Bitmap bitmap5 = captureBitmap(measureView);
                        if(bitmap5!=null){
                            Bitmap oldBitmap = bitmaps.get(4);
                            if(oldBitmap!=null){
                                oldBitmap.recycle();
                            }
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap5);
                            width1 = newBitmap.getWidth();
                            bitmaps.set(4,newBitmap);
                            image31.setImageBitmap(newBitmap);
                        }else {
                            image31.setVisibility(View.GONE);
                        }
                        bindImageItem(measureView,image32,item,5);
                        Bitmap bitmap6 = captureBitmap(measureView);
                        if(bitmap6!=null){
                            Bitmap oldBitmap = bitmaps.get(5);
                            if(oldBitmap!=null){
                                oldBitmap.recycle();
                            }
                            Bitmap newBitmap = Bitmap.createBitmap(bitmap6);
                            width2 = newBitmap.getWidth();
                            bitmaps.set(5,newBitmap);
                            image32.setImageBitmap(newBitmap);
                        }else {
                            image32.setVisibility(View.GONE);
                        }
                        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) image31.getLayoutParams();
                        lp5.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width1));
                        lp5.gravity = Gravity.TOP;
                        lp5.rightMargin = availableWidth/2-width1-lp5.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width2));
                        lp5.topMargin = random.nextInt(topOffset);
                        int right5 = lp5.rightMargin;
                        int left5 = lp5.leftMargin;
                        image31.setLayoutParams(lp5);
                        startFloating(image31,lp5.topMargin,row3.getMeasuredHeight()-image31.getMeasuredHeight()-lp5.topMargin,left5,AppUtils.dipToPx(context,10));
                        LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) image32.getLayoutParams();
                        lp6.gravity = Gravity.TOP;
                        lp6.topMargin = random.nextInt(topOffset);
                        image32.setLayoutParams(lp6);
                        startFloating(image32,lp6.topMargin,row3.getMeasuredHeight()-image32.getMeasuredHeight()-lp6.topMargin,AppUtils.dipToPx(context,10),contentWidth-width1-width2-left5-right5);
                    }
                }
            }else{
                // Plain mode follows the same rows-and-pairs rules but only changes the text
                // views' layout params. No bitmaps or animators are involved.
                if(rows==1){
                    row1.setVisibility(View.VISIBLE);
                    if(size==1){
                        // A lone label is centred vertically with its margins zeroed, and its
                        // partner view is hidden.
                        bindTextItem(text11,item,0);
                        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) text11.getLayoutParams();
                        tvParams.gravity=Gravity.CENTER_VERTICAL;
                        tvParams.leftMargin=0;
                        tvParams.rightMargin=0;
                        tvParams.topMargin=0;
                        text12.setVisibility(View.GONE);
                    }else if(size==2){
                        // The two widths come from measureTextWidth and feed the same half-width
                        // margin calculation as the animated pair.
                        int width1 = bindTextItem(text11,item,0);
                        int width2 = bindTextItem(text12,item,1);
                        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) text11.getLayoutParams();
                        // Random.nextInt throws IllegalArgumentException when its bound is not
                        // positive, so the label bounds are kept at 1 or more, and topOffset must
                        // stay above 0.
                        lp1.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width1));
                        lp1.gravity = Gravity.TOP;
                        lp1.rightMargin = availableWidth/2-width1-lp1.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width2));
                        lp1.topMargin = random.nextInt(topOffset);

                        // The second label gets only gravity and a random top margin. Its
                        // horizontal position follows from the first label's right margin.
                        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) text12.getLayoutParams();
                        lp2.gravity = Gravity.TOP;
                        lp2.topMargin = random.nextInt(topOffset);
                    }
                    row2.setVisibility(View.GONE);
                    row3.setVisibility(View.GONE);
                }else if(rows==2){
                    row1.setVisibility(View.VISIBLE);

                    int width1 = bindTextItem(text11,item,0);
                    int width2 = bindTextItem(text12,item,1);
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) text11.getLayoutParams();
                    lp1.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width1));
                    lp1.gravity = Gravity.TOP;
                    lp1.rightMargin = availableWidth/2-width1-lp1.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width2));
                    lp1.topMargin = random.nextInt(topOffset);

                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) text12.getLayoutParams();
                    lp2.gravity = Gravity.TOP;
                    lp2.topMargin = random.nextInt(topOffset);

                    row2.setVisibility(View.VISIBLE);
                    if(size==3){
                        bindTextItem(text21,item,2);
                        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) text21.getLayoutParams();
                        tvParams.gravity=Gravity.CENTER_VERTICAL;
                        tvParams.leftMargin=0;
                        tvParams.rightMargin=0;
                        tvParams.topMargin=0;
                        text22.setVisibility(View.GONE);
                    }else if(size==4){
                        int width3= bindTextItem(text21,item,2);
                        int width4 = bindTextItem(text22,item,3);
                        LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) text21.getLayoutParams();
                        lp3.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width3));
                        lp3.gravity = Gravity.TOP;
                        lp3.rightMargin = availableWidth/2-width3-lp3.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width4));
                        lp3.topMargin = random.nextInt(topOffset);

                        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) text22.getLayoutParams();
                        lp4.gravity = Gravity.TOP;
                        lp4.topMargin = random.nextInt(topOffset);
                    }
                    row3.setVisibility(View.GONE);
                }else{
                    row1.setVisibility(View.VISIBLE);
                    int width1 = bindTextItem(text11,item,0);
                    int width2 = bindTextItem(text12,item,1);
                    LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) text11.getLayoutParams();
                    lp1.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width1));
                    lp1.gravity = Gravity.TOP;
                    lp1.rightMargin = availableWidth/2-width1-lp1.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width2));
                    lp1.topMargin = random.nextInt(topOffset);

                    LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) text12.getLayoutParams();
                    lp2.gravity = Gravity.TOP;
                    lp2.topMargin = random.nextInt(topOffset);

                    row2.setVisibility(View.VISIBLE);

                    int width3= bindTextItem(text21,item,2);
                    int width4 = bindTextItem(text22,item,3);
                    LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) text21.getLayoutParams();
                    lp3.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width3));
                    lp3.gravity = Gravity.TOP;
                    lp3.rightMargin = availableWidth/2-width3-lp3.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width4));
                    lp3.topMargin = random.nextInt(topOffset);

                    LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) text22.getLayoutParams();
                    lp4.gravity = Gravity.TOP;
                    lp4.topMargin = random.nextInt(topOffset);

                    row3.setVisibility(View.VISIBLE);
                    if(size==5){
                        bindTextItem(text31,item,4);
                        LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams) text31.getLayoutParams();
                        tvParams.gravity=Gravity.CENTER_VERTICAL;
                        tvParams.leftMargin=0;
                        tvParams.rightMargin=0;
                        tvParams.topMargin=0;
                        text32.setVisibility(View.GONE);
                    }else if(size==6){
                        int width5 = bindTextItem(text31,item,4);
                        int width6 = bindTextItem(text32,item,5);
                        LinearLayout.LayoutParams lp5 = (LinearLayout.LayoutParams) text31.getLayoutParams();
                        lp5.leftMargin = random.nextInt(Math.max(1,availableWidth/2-width5));
                        lp5.gravity = Gravity.TOP;
                        lp5.rightMargin = availableWidth/2-width5-lp5.leftMargin+random.nextInt(Math.max(1,availableWidth/2-width6));
                        lp5.topMargin = random.nextInt(topOffset);

                        LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) text32.getLayoutParams();
                        lp6.gravity = Gravity.TOP;
                        lp6.topMargin = random.nextInt(topOffset);
                    }
                }
            }
        }

        // Lays out the off-screen text view and returns its drawing cache.
        private Bitmap captureBitmap(TextView view){
            // The view is measured with UNSPECIFIED specs, so it takes the size its text and
            // padding need. It is then laid out at that size, and its cache is read. The cache can
            // be null, and each caller then hides the image view.
            view.setDrawingCacheEnabled(true);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            return view.getDrawingCache();
        }

        /**
         * Width of the text as drawn by the view's paint, plus its left and right padding.
         * Example: 180 pixels of text with 10 dp of padding on each side at density 3 gives 180 +
         * 30 + 30 = 240.
         */
        private int measureTextWidth(TextView tv,String text){
            return (int) tv.getPaint().measureText(text)+tv.getPaddingLeft()+tv.getPaddingRight();
        }

        /**
         * Shows the text view, puts the item's name in it, stores the ListItem as its tag for
         * clickListener and returns the measured width. The index must be below items.size(),
         * which bind's size cap ensures.
         */
        private int bindTextItem(TextView view,PannelItem pannelItem,int postion){
            // Brings back a view that an earlier bind with fewer labels hid.
            view.setVisibility(View.VISIBLE);
            ListItem listItem = pannelItem.items.get(postion);
            String text = listItem.name;
            view.setText(text);
            // The tag is what the click handler reads, so every visible label carries its own
            // item.
            view.setTag(listItem);
            return measureTextWidth(view,text);
        }

        /**
         * Shared by all six label views. A click opens the ListItem stored in the clicked view's
         * tag, with _fromPos "24". NoDoubleClickListener decides when onNoDoubleClick runs.
         */
        private NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                ListItem listItem = (ListItem) view.getTag();
                JSONObject jsonObject = KasUtil.buildJson("_fromView","1","_fromPos","24");
                KasUtil.openListItem(context, listItem,jsonObject);
            }
        };

        /**
         * The animated counterpart of bindTextItem. The text goes into the shared measureView,
         * which the caller then renders with captureBitmap. The tag goes on the image view, which
         * is what gets clicked. The returned width is the text estimate, which the caller replaces
         * with the bitmap's width when capturing succeeds.
         */
        private int bindImageItem(TextView view, ImageView imageView,PannelItem pannelItem,int postion){
            imageView.setVisibility(View.VISIBLE);
            ListItem listItem = pannelItem.items.get(postion);
            String text = listItem.name;
            // The caller's next captureBitmap call renders this text, so the two calls must stay
            // next to each other for each label.
            view.setText(text);
            imageView.setTag(listItem);
            return measureTextWidth(view,text);
        }

        /**
         * Six easing curves. startFloating picks one at random for each label's horizontal motion.
         * The index bound of 6 in startFloating must match this array's length.
         */
        private TimeInterpolator[] interpolators = {new LinearInterpolator(),new AccelerateInterpolator(),new AccelerateDecelerateInterpolator(),new DecelerateInterpolator(),new OvershootInterpolator(),new BounceInterpolator()};
        private void startFloating(View view,int top,int bottom,int left,int right){
            view.clearAnimation();
            // Chooses one of the six interpolators for the horizontal animator. The vertical
            // animator keeps the default one.
            TimeInterpolator interpolator = interpolators[new Random().nextInt(6)];
            int max1 =AppUtils.dipToPx(context,6);
            int max2 =AppUtils.dipToPx(context,8);

            // Each bound becomes its absolute value, capped at 6 dp vertically and 8 dp
            // horizontally. Example: at density 3, a top of −40 becomes min(40, 18) = 18, and a
            // right of 5 stays 5.
            top =Math.abs(top)>max1?max1:Math.abs(top);
            bottom = Math.abs(bottom)>max1?max1:Math.abs(bottom);
            left = Math.abs(left)>max2?max2:Math.abs(left);
            right = Math.abs(right)>max2?max2:Math.abs(right);

            List<Animator> animList = new ArrayList<>();

            // Moves from −left to +right and back over 8.5 seconds.
            ObjectAnimator horizontalFloating = ObjectAnimator.ofFloat(view,"translationX",-left,right,-left);
            horizontalFloating.setDuration(8500);
            horizontalFloating.setRepeatCount(-1);//无限循环
            horizontalFloating.setInterpolator(interpolator);
            horizontalFloating.start();
            animList.add(horizontalFloating);

            // Moves down to bottom, back to 0, then up to −top over 8 seconds. The two axes have
            // different durations, so the combined path does not repeat in step.
            ObjectAnimator verticalFloating = ObjectAnimator.ofFloat(view,"translationY",-top,bottom,0,-top);
            verticalFloating.setDuration(8000);
            verticalFloating.setRepeatCount(-1);//无限循环
            verticalFloating.start();
            animList.add(verticalFloating);

            horizontalFloating.start();

            // The set also plays both animators together. It is tracked with them so that
            // cancelFloating can stop it.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animList);//同时播放
            animatorSet.start();
            // Registered here so that the next bind or stopAnimations can cancel them.
            // View.clearAnimation does not stop property animators.
            floatingAnimators.addAll(animList);
            floatingAnimators.add(animatorSet);
        }

        /**
         * Cancels every tracked animator and empties the list, so each bind starts from a clean
         * set.
         */
        private void cancelFloating(){
            for (Animator animator:floatingAnimators){
                animator.cancel();
            }
            floatingAnimators.clear();
        }

        /**
         * Cancels all floating animators and clears any view animation on the image views. In
         * plain mode the image views are null and are skipped.
         */
        public void stopAnimations(){
            cancelFloating();
            if(image11!=null){
                image11.clearAnimation();
            }
            if(image12!=null){
                image12.clearAnimation();
            }
            if(image21!=null){
                image21.clearAnimation();
            }
            if(image22!=null){
                image22.clearAnimation();
            }
            if(image31!=null){
                image31.clearAnimation();
            }
            if(image32!=null){
                image32.clearAnimation();
            }
            // bitmaps is null in plain mode, so there is nothing more to do.
            if(bitmaps==null){
                return;
            }
            // The stored bitmaps are only logged here. They stay in their slots.
            for (Bitmap bitmap:bitmaps){
                if(bitmap==null){
                    continue;
                }
                KasLog.debug("FilterHolder","onDestroy: bitmap"+ bitmaps.size()+"width = " + bitmap.getHeight());
            }
        }

    }
}

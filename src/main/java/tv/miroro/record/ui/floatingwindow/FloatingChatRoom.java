/*
 * Shows a draggable chat overlay window, added through WindowManager, that lists messages
 * delivered by the PollMsgManager singleton and sends typed text back through it. The constructor
 * builds the window parameters, inflates the views, starts chat and online-count polling,
 * registers both callbacks, copies any messages the manager already holds, and adds a separate
 * gift bar window. After that, attachView and detachView add or remove only the chat window. The
 * msgs list is MsgAdapter's only data source, and each callback update changes it before notifying
 * the adapter. A checkbox, which a short tap on the bar also toggles, switches between a collapsed
 * bar showing only the latest message and an expanded, focusable window with the full list.
 */
package tv.miroro.record.ui.floatingwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tv.miroro.record.R;
import com.makeramen.roundedimageview.RoundedDrawable;
import tv.miroro.record.datastruct.UserMsgInfo;
import tv.miroro.record.network.PollMsgManager;
import tv.miroro.record.network.imageloader.ImageLoader;
import tv.miroro.record.network.imageloader.SimpleImageLoadingListener;
import tv.miroro.record.utils.MiroRoLuUtils;
import tv.miroro.record.utils.ShaPreUtil;
import tv.miroro.record.utils.WindowUtils;

/**
 * Implements OnTouchListener itself so the root view can drag the window and turn short taps into
 * toggles of the list checkbox.
 */
public class FloatingChatRoom implements View.OnTouchListener {

    private static final String TAG = FloatingChatRoom.class.getSimpleName();

    private FloatingGiftBarView giftBarView;
    private WindowManager.LayoutParams giftBarParams;

    private Context context = null;

    private View chatRoomView = null;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams chatRoomParams = null;
    /**
     * Filled in the constructor with the display's real size; a third of its height is passed to
     * the gift bar's layout params.
     */
    private Point screenSize = new Point();

    private RecyclerView msgList = null;
    private ArrayList<String> textList = null;
    private MsgAdapter msgAdapter = null;

    private EditText inputEdit = null;
    private Button sendBtn = null;
    /**
     * Tracks whether chatRoomView is currently added to the window manager, so attachView and
     * detachView never add or remove it twice.
     */
    private boolean attached = false;

    private Button extraBtn = null;

    private ArrayList<String> history = new ArrayList<String>();
    private String draft = "";

    /**
     * Backing list for MsgAdapter; every change to it is followed by a matching notify call on the
     * adapter.
     */
    private ArrayList<UserMsgInfo> msgs = new ArrayList<UserMsgInfo>();

    /**
     * Text of the last message handed to PollMsgManager; sendMsg refuses a new message equal to
     * it.
     */
    private String lastSent = null;
    private String cachedUserId = null;

    /**
     * Window x and y captured on ACTION_DOWN; each move is applied as an offset from this point.
     */
    Point windowOrigin = new Point();
    /**
     * Raw screen coordinates of the finger at ACTION_DOWN, subtracted from later raw positions to
     * get the drag distance.
     */
    PointF touchDownPos = new PointF();

    private CheckBox listToggle = null;
    private View msgListView = null;
    private TextView recentMsgView = null;

    /**
     * Kept in fields so release can unregister exactly the instances registered in initViews.
     */
    private PollMsgManager.GetMsgCallback msgCallback = null;

    private PollMsgManager.GetOnlinePerNumCallback onlineNumCallback = null;


    /**
     * Order matters: the window manager and screen size must exist before initViews, which adds
     * the gift bar window and reads screenSize, and textList is set before initViews checks it.
     */
    public FloatingChatRoom(Context context) {
        this.context = context;

        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        this.windowManager.getDefaultDisplay().getRealSize(this.screenSize);

        this.chatRoomParams = createWindowParams();

        this.textList = new ArrayList<String>();

        initViews();

        this.cachedUserId = ShaPreUtil.getInstance().getNickname();
    }

    private void initViews() {

        // Inflated without a parent, since the root is added directly as a window later.
        View constructedView = LayoutInflater.from(this.context).inflate(R.layout.csrec_chat_room_layout, null);

        this.chatRoomView = constructedView;

        this.msgList = (RecyclerView) constructedView.findViewById(R.id.csrec_chat_msg_list);
        this.msgList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        this.msgList.setAdapter(msgAdapter = new MsgAdapter());

        constructedView.setOnTouchListener(this);

        msgListView = constructedView.findViewById(R.id.csrec_opened_msg_list_view);

        inputEdit = (EditText) constructedView.findViewById(R.id.csrec_edit_msg);

        sendBtn = (Button) constructedView.findViewById(R.id.csrec_send_msg_btn);

        listToggle = (CheckBox) constructedView.findViewById(R.id.csrec_close_open_msg_list_btn);


        recentMsgView = (TextView) constructedView.findViewById(R.id.csrec_recent_msg_tv);


        listToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {

                    msgListView.setVisibility(View.VISIBLE);

                    // Clamped to 0 so an empty list scrolls to position 0 rather than -1.
                    int pos = Math.max(0, msgAdapter.getItemCount() - 1);
                    msgList.smoothScrollToPosition(pos);

                    // Dropping FLAG_NOT_FOCUSABLE lets the expanded window take key focus so the
                    // edit text can receive typing, and the height grows to the full chat room
                    // size.
                    chatRoomParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                    chatRoomParams.height = context.getResources().getDimensionPixelSize(R.dimen.csrec_chat_room_height);
                    windowManager.updateViewLayout(chatRoomView, chatRoomParams);

                    chatRoomView.findViewById(R.id.csrec_default_msg_tv).setVisibility(View.VISIBLE);
                    recentMsgView.setVisibility(View.GONE);
                } else {

                    // Collapsed state restores FLAG_NOT_FOCUSABLE and the bar height, the same
                    // values createWindowParams starts with.
                    chatRoomParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                    chatRoomParams.height = context.getResources().getDimensionPixelSize(R.dimen.csrec_min_chat_msg_bar_height);

                    // updateViewLayout needs the view to be in the window manager, so the checkbox
                    // should only change while the chat window is attached.
                    windowManager.updateViewLayout(chatRoomView, chatRoomParams);

                    msgListView.setVisibility(View.GONE);

                    chatRoomView.findViewById(R.id.csrec_default_msg_tv).setVisibility(View.GONE);

                    recentMsgView.setVisibility(View.VISIBLE);


                }

            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEdit.getText().toString();
                sendMsg(content);

            }
        });

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME send action is consumed; other actions return false so their
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String content = inputEdit.getText().toString();
                    sendMsg(content);
                    handled = true;
                    MiroRoLuUtils.hideSoftInput(inputEdit);
                }
                return handled;
            }
        });

        // Polling starts before the callback is registered; messages the manager already holds are
        // copied in below instead.
        PollMsgManager.getInstance().startChatPoll();
        msgCallback = new PollMsgManager.GetMsgCallback() {
            @Override
            public void onMsgs(boolean removedAll, ArrayList<UserMsgInfo> list, ArrayList<UserMsgInfo> allMsgs) {

                // A null or empty allMsgs only clears the recent message line; msgs and the list
                // are left as they are.
                if (allMsgs != null && allMsgs.size() > 0) {
                    UserMsgInfo latestMsg = allMsgs.get(allMsgs.size() - 1);
                    showLatestMsg(latestMsg);

                    int origSize = msgs.size();
                    int displayAllSize = allMsgs.size();
                    int displayNewSize = list.size();
                    Log.i(TAG, " msg info == list size " + list.size());

                    // A full replacement is signalled, so the whole list is swapped and redrawn.
                    if (removedAll) {

                        msgs.clear();
                        msgs.addAll(allMsgs);
                        msgAdapter.notifyDataSetChanged();
                    } else {
                        if (displayNewSize > 0) {
                            if (displayAllSize >= 100) {
                                // Still growing: the first origSize entries are copied and
                                // reported as changed, the rest as inserted; origSize 95 with 100
                                // messages gives a change over 0..94 and 5 inserts at 95.
                                if (displayAllSize > origSize) {
                                    msgs.clear();
                                    msgs.addAll(allMsgs.subList(0, origSize));
                                    msgAdapter.notifyItemRangeChanged(0, origSize);
                                    msgs.addAll(allMsgs.subList(origSize, displayAllSize));
                                    msgAdapter.notifyItemRangeInserted(origSize, displayAllSize - origSize);
                                } else {
                                    // Not growing: for each new message the oldest row is dropped
                                    // and the new one appended, so the size stays fixed; 3 new
                                    // messages on 100 rows give three removals at 0 and three
                                    // inserts at the end.
                                    for (int i = 0; i < displayNewSize; i++) {
                                        msgs.remove(0);
                                        msgAdapter.notifyItemRemoved(0);
                                        msgs.add(list.get(i));
                                        msgAdapter.notifyItemInserted(msgs.size() - 1);
                                    }
                                }
                            } else {
                                // Below 100 messages the new ones are appended; with 10 rows and 2
                                // new messages the adapter gets 2 inserts starting at position 10.
                                msgs.addAll(list);
                                msgAdapter.notifyItemRangeInserted(origSize, list.size());
                            }
                        }
                    }

                    msgList.scrollToPosition(msgAdapter.getItemCount() - 1);

                    // Only messages new in this update are checked, so older type 2 entries with
                    // barrageStyle 1 are not sent to the gift bar again.
                    for (int i = 0; i < displayNewSize; i++) {
                        UserMsgInfo info = list.get(i);
                        if (info != null && info.type == 2) {
                            if (info.metaInfo != null) {
                                if (info.metaInfo.barrageStyle == 1) {
                                    giftBarView.showGift(info);
                                }
                            }
                        }
                    }

                } else {
                    recentMsgView.setText("");
                }


            }
        };

        PollMsgManager.getInstance().addMsgCallback(msgCallback);

        // Catches up with messages the manager received before this callback was registered.
        if (PollMsgManager.getInstance().allMsgs.size() != 0) {
            msgs.clear();
            msgs.addAll(PollMsgManager.getInstance().allMsgs);
            msgAdapter.notifyDataSetChanged();
            // textList is assigned in the constructor before initViews, so this runs whenever the
            // copied list's last entry is not null.
            if (textList != null) {
                if (msgs.get(msgs.size() - 1) != null)
                    showLatestMsg(msgs.get(msgs.size() - 1));
            }
        }

        onlineNumCallback = new PollMsgManager.GetOnlinePerNumCallback() {
            @Override
            public void onOnlinePerNum(int num) {
                // Writes the count into the checkbox label through a format string resource.
                listToggle.setText(context.getString(R.string.csrec_current_person_num, String.valueOf(num)));
            }
        };

        PollMsgManager.getInstance().addOnlinePerNumCallback(onlineNumCallback);

        PollMsgManager.getInstance().startOnlinePoll();


        // The gift bar is its own window, added right away and independent of attachView and
        // detachView; getGiftBarView hands it to callers.
        this.giftBarView = new FloatingGiftBarView(context);
        this.giftBarParams = giftBarView.createLayoutParams(screenSize.y / 3);
        this.windowManager.addView(giftBarView, giftBarParams);
    }

    public FloatingGiftBarView getGiftBarView() {
        return giftBarView;
    }

    /**
     * Updates the single-line preview shown in the collapsed state; a type not handled below
     * leaves the previous text in place.
     */
    private void showLatestMsg(final UserMsgInfo info) {
        if (info.type == 3) {
            // Bitmaps are cached in PollMsgManager by gift icon key; on a miss, ImageLoader loads
            // the image, and the text is set and the bitmap stored only when loading succeeds.
            if (PollMsgManager.getInstance().getBitmap(info.metaInfo.giftIcon) != null) {
                recentMsgView.setText(appendGiftIcon(buildUserNameText(info), PollMsgManager.getInstance().getBitmap(info.metaInfo.giftIcon)));
            } else {
                ImageLoader.getInstance().loadBitmap(info.metaInfo.giftIcon, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            recentMsgView.setText(appendGiftIcon(buildUserNameText(info), loadedImage));
                            PollMsgManager.getInstance().putBitmap(info.metaInfo.giftIcon, loadedImage);
                        }
                    }
                });
            }
        } else if (info.type == 4) {
            recentMsgView.setText(plainMsgText(info));
        } else if (info.type == 2) {
            recentMsgView.setText(buildBroadcastText(info));
        } else if (info.type == 6 || info.type == 5) {

            // Type 6 shows only the content, coloured as a whole; type 5 shows nickname and
            // content like other user messages.
            if (info.type == 6) {
                SpannableStringBuilder builder = new SpannableStringBuilder(info.content);
                builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.csrec_float_chat_room_my_msg_color)), 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                recentMsgView.setText(builder);
            } else {
                recentMsgView.setText(buildUserNameText(info));
            }

        }
    }


    /**
     * Joins nickname and content with one space and colours only the nickname; nickname "Ann" and
     * content "hi" give "Ann hi" with the span on 0..3.
     */
    private SpannableStringBuilder buildUserNameText(UserMsgInfo info) {
        String sp = info.nickname + " " + info.content;
        SpannableStringBuilder builder = new SpannableStringBuilder(sp);
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.csrec_float_chat_room_user_color)), 0,
                info.nickname.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    private String plainMsgText(UserMsgInfo info) {
        return info.content;
    }

    private SpannableStringBuilder buildBroadcastText(UserMsgInfo info) {
        Drawable broadcastIcon = this.context.getResources().getDrawable(R.drawable.csrec_float_default_broadcast_icon);
        broadcastIcon.setBounds(0, 0, broadcastIcon.getIntrinsicWidth(), broadcastIcon.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(broadcastIcon, ImageSpan.ALIGN_BASELINE);
        // Two spaces: the first is covered by the icon span, and the second stays as a gap before
        // the content.
        SpannableStringBuilder builder = new SpannableStringBuilder("  ");
        builder.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        int spStart = builder.length();
        builder.append(info.content);
        // The colour span starts after the two spaces, so content "abc" is coloured over 2..5.
        builder.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.csrec_float_broadcast_color)), spStart, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Changes and returns the given builder: a trailing space is added and covered by an ImageSpan
     * holding a square drawable of csrec_gift_w_h pixels.
     */
    private SpannableStringBuilder appendGiftIcon(SpannableStringBuilder builder, Bitmap loadedImage) {
        builder.append(" ");
        RoundedDrawable drawable = new RoundedDrawable(loadedImage);
        drawable.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int gift_w_h = this.context.getResources().getDimensionPixelSize(R.dimen.csrec_gift_w_h);
        drawable.setBounds(0, 0, gift_w_h, gift_w_h);
        builder.setSpan(new ImageSpan(drawable), builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private void sendMsg(String content) {
        // Empty input is ignored; whitespace-only text still passes this check.
        if (!"".equals(content)) {
            // Text equal to the previous sent message is rejected with a toast; while nothing has
            // been sent yet, any non-empty text goes through.
            if (lastSent != null && (lastSent == null || lastSent.equals(content))) {
                MiroRoLuUtils.showToast(this.context, this.context.getString(R.string.csrec_forbid_send_same_msg));
            } else {
                PollMsgManager.getInstance().sendMsg(content);
                // Recorded only after the hand-off, and only then is the input cleared, so
                // rejected text stays in the edit box to be changed.
                lastSent = content;

                inputEdit.setText("");
                MiroRoLuUtils.hideSoftInput(inputEdit);

            }

        }
    }

    /**
     * Adds the window with the current params, so the position and collapsed or expanded size from
     * before a detach are kept.
     */
    public void attachView() {
        if (!attached) {
            windowManager.addView(chatRoomView, chatRoomParams);

            attached = true;

        }

    }

    public void detachView() {
        if (attached) {
            windowManager.removeView(chatRoomView);
            attached = false;

        }
    }

    public void release() {
        // The view is removed only when the window is attached at the time of the call. Both
        // callbacks are always unregistered.
        if (attached) {
            windowManager.removeView(chatRoomView);

        }

        PollMsgManager.getInstance().removeMsgCallback(msgCallback);

        PollMsgManager.getInstance().removeOnlinePerNumCallback(onlineNumCallback);
    }


    /**
     * Starts in the collapsed bar state: bar height, not focusable, translucent. Top-left gravity
     * makes x and y offsets from the screen's top-left corner, and y starts at the status bar
     * height so the window sits just below it.
     */
    private WindowManager.LayoutParams createWindowParams() {

        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

        int width = this.context.getResources().getDimensionPixelSize(R.dimen.csrec_chat_room_width);
        int height = this.context.getResources().getDimensionPixelSize(R.dimen.csrec_min_chat_msg_bar_height);

        mParams.width = width;
        mParams.height = height;

        MiroRoLuUtils.setWindowType(mParams);

        mParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mParams.format = PixelFormat.TRANSLUCENT;

        mParams.x = 0;
        mParams.y = WindowUtils.getStatusBarHeight(this.context);

        mParams.gravity = Gravity.LEFT | Gravity.TOP;

        return mParams;

    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        // Every event is consumed by returning true, so the root view keeps receiving the move and
        // up events of the same gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                windowOrigin.set(chatRoomParams.x, chatRoomParams.y);
                touchDownPos.set(event.getRawX(), event.getRawY());
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag offset is added to the origin: with the window at (0, 60), a down at
                // raw (100, 200) and a move to (130, 250) put the window at (30, 110).
                int targetX = windowOrigin.x + (int) (event.getRawX() - touchDownPos.x);
                int targetY = windowOrigin.y + (int) (event.getRawY() - touchDownPos.y);
                moveWindow(targetX, targetY);

                break;
            case MotionEvent.ACTION_UP:
                Log.d(TAG, " current y == " + event.getY());
                // A release within 180 ms of the down counts as a tap, even after a short drag. It
                // toggles the list only when its view-relative y lies inside the collapsed bar
                // height, and the checkbox listener applies the change.
                if ((System.currentTimeMillis() - touchDownTime) < 180) {
                    if (event.getY() < context.getResources().getDimensionPixelSize(R.dimen.csrec_min_chat_msg_bar_height)) {
                        if (listToggle.isChecked()) {
                            listToggle.setChecked(false);
                        } else {
                            listToggle.setChecked(true);
                        }
                    }
                }
                break;
            default:
                break;

        }

        return true;
    }

    /**
     * 更新窗口坐标
     *
     * @param x x坐标
     * @param y y坐标
     */
    private void moveWindow(int x, int y) {
        // Writes into the shared chatRoomParams, so later toggles of the list keep the dragged
        // position.
        chatRoomParams.x = x;
        chatRoomParams.y = y;
        windowManager.updateViewLayout(chatRoomView, chatRoomParams);
    }


    /**
     * Set on ACTION_DOWN and compared on ACTION_UP to detect a tap.
     */
    long touchDownTime = 0;


    /**
     * Reads msgs directly; each row's view type is its message type, which picks the holder class.
     */
    private class MsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        @Override
        public int getItemCount() {
            return msgs.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Type 5 and any unlisted type both get OthersMsgItemHolder, and only type 6 gets
            // MyMsgItemHolder; all three use the same layout.
            if (viewType == 5) {
                return new OthersMsgItemHolder(LayoutInflater.from(context).inflate(R.layout.csrec_float_chat_room_msg_item, parent, false));
            }
            if (viewType == 6) {
                return new MyMsgItemHolder(LayoutInflater.from(context).inflate(R.layout.csrec_float_chat_room_msg_item, parent, false));
            }
            return new OthersMsgItemHolder(LayoutInflater.from(context).inflate(R.layout.csrec_float_chat_room_msg_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final UserMsgInfo info = msgs.get(position);

            if (holder instanceof OthersMsgItemHolder) {
                final OthersMsgItemHolder othersMsgItemHolder = (OthersMsgItemHolder) holder;
                // The tag marks which message the holder currently shows, so an image that
                // finishes loading after the holder was recycled is not written into another row.
                othersMsgItemHolder.msgContent.setTag(info);

                if (info.type == 3) {

                    // Shown at once as a placeholder, then replaced by the text with the gift icon
                    // when the bitmap is cached or finishes loading.
                    othersMsgItemHolder.msgContent.setText(buildUserNameText(info));
                    if (PollMsgManager.getInstance().getBitmap(info.metaInfo.giftIcon) != null) {
                        othersMsgItemHolder.msgContent.setText(appendGiftIcon(buildUserNameText(info), PollMsgManager.getInstance().getBitmap(info.metaInfo.giftIcon)));
                    } else {
                        ImageLoader.getInstance().loadBitmap(info.metaInfo.giftIcon, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    // This path builds the text through
                                    // MiroRoLuUtils.buildImageSpanText from the plain string, not
                                    // appendGiftIcon, so the nickname colour span is not carried
                                    // over.
                                    if (othersMsgItemHolder.msgContent.getTag() == info) {
                                        othersMsgItemHolder.msgContent.setText(MiroRoLuUtils.buildImageSpanText(buildUserNameText(info).toString(), loadedImage));
                                    }
                                    // Cached even when the row has moved on, so later binds of
                                    // this message find the bitmap.
                                    PollMsgManager.getInstance().putBitmap(info.metaInfo.giftIcon, loadedImage);
                                }
                            }
                        });
                    }
                } else if (info.type == 4) {
                    othersMsgItemHolder.msgContent.setText(plainMsgText(info));
                } else if (info.type == 2) {
                    othersMsgItemHolder.msgContent.setText(buildBroadcastText(info));
                } else {
                    othersMsgItemHolder.msgContent.setText(buildUserNameText(info));
                }

            } else if (holder instanceof MyMsgItemHolder) {
                MyMsgItemHolder myMsgItemHolder = (MyMsgItemHolder) holder;
                // Shows the raw content only; its colour was set once in the holder constructor.
                myMsgItemHolder.msgContent.setText(info.content);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // onCreateViewHolder picks the holder class from this value, so it must match the
            // types handled there.
            return msgs.get(position).type;
        }
    }

    /**
     * Uses the same layout and text view id as OthersMsgItemHolder; only the text colour set here
     * differs.
     */
    private class MyMsgItemHolder extends RecyclerView.ViewHolder {

        TextView msgContent;

        public MyMsgItemHolder(View itemView) {
            super(itemView);
            msgContent = (TextView) itemView.findViewById(R.id.csrec_msg_owner_msg_content);
            msgContent.setTextColor(context.getResources().getColor(R.color.csrec_float_chat_room_my_msg_color));
        }

    }

    private class OthersMsgItemHolder extends RecyclerView.ViewHolder {

        TextView msgContent;

        public OthersMsgItemHolder(View itemView) {
            super(itemView);
            msgContent = (TextView) itemView.findViewById(R.id.csrec_msg_owner_msg_content);
        }

    }


}

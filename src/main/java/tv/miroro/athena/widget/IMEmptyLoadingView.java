/*
 * A full-page status view that swaps its icon, description and action text to show loading,
 * hidden, network error, unknown error, login needed or empty content. Callers pick a state with
 * showView, which records it in state. A tap anywhere on the view goes to onClick, which acts on
 * that stored state, so the last showView call decides whether a tap logs in or reloads. The
 * three-argument showView applies a state and then overrides its texts.
 */
package tv.miroro.athena.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.miroro.im.core.ChatManager;
import tv.miroro.athena.R;
import com.jalvebex.miroro.widget.MyLoadingImageView;

public class IMEmptyLoadingView extends RelativeLayout implements View.OnClickListener {
    /**
     * State codes that showView accepts; any other value hides the view and stores -1 as the
     * state.
     */
    public static final int LOAD = 1;
    public static final int HIDE = 2;
    public static final int NET_ERROR = 3;
    public static final int UNKNOWN_ERROR = 4;
    public static final int NEED_LOGIN = 5;
    public static final int EMPTY = 6;

    private ImageView emptyImage;
    private MyLoadingImageView loadingImage;
    private TextView descText;
    private TextView buttonText;
    /**
     * 目前page的状态
     */
    private int state = UNKNOWN_ERROR;
    private OnClickListener reloadListener = null;
    private OnClickListener loginListener = null;
    private Context context;

    /**
     * Every constructor ends here. It inflates the layout into this view, caches the four children
     * and makes the whole view its own click target, so a tap anywhere reaches onClick.
     */
    public IMEmptyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflation uses the application context, while the context passed in is kept in context
        // for the login call in onClick.
        LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.im_empty_loading_view, this, true);
        emptyImage = (ImageView) findViewById(R.id.iv_empty);
        loadingImage = (MyLoadingImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);
        buttonText = (TextView) findViewById(R.id.tv_button);
        this.setOnClickListener(this);
    }

    public IMEmptyLoadingView(Context context) {
        this(context, null, 0);
    }

    public IMEmptyLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onClick(View v) {
        // Dispatch follows the state stored by the last showView: NEED_LOGIN goes to login, and
        // every other state, including LOAD, EMPTY and -1, goes to reloadListener if one is set;
        // otherwise the tap does nothing.
        switch (state) {
            case NEED_LOGIN:
                if (loginListener != null) {
                    loginListener.onClick(v);
                } else {
                    // With no login listener set, the chat bridge's login is started with the
                    // context given at construction.
                    ChatManager.getImBridge().login(context, true);
                }
                break;
            default:
                if (reloadListener != null) {
                    reloadListener.onClick(v);
                }
                break;
        }
    }

    public void setReloadListener(OnClickListener listener) {
        this.reloadListener = listener;
    }

    public void setLoginListener(OnClickListener listener) {
        this.loginListener = listener;
    }

    public void showView(int index) {
        // Without the loading image nothing changes, not even state.
        if (loadingImage == null) {
            return;
        }
        switch (index) {
            // Only the spinner shows; the icon, description and button are hidden.
            case LOAD: {
                state = LOAD;
                this.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(VISIBLE);
                emptyImage.setVisibility(View.GONE);
                descText.setVisibility(View.GONE);
                buttonText.setVisibility(View.GONE);
                break;
            }
            case HIDE: {
                state = HIDE;
                // Only the container is hidden. Each visible state below sets all four children,
                // so nothing stale shows when the view reappears.
                this.setVisibility(View.GONE);
                break;
            }
            case NET_ERROR: {
                state = NET_ERROR;
                this.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.im_ic_pagestatus_net_error);
                emptyImage.setClickable(false);
                descText.setVisibility(View.VISIBLE);
                descText.setText(R.string.im_pagestatus_net_error);
                buttonText.setVisibility(View.VISIBLE);
                buttonText.setText(R.string.im_pagestatus_action_refresh);
                break;
            }
            case UNKNOWN_ERROR: {
                state = UNKNOWN_ERROR;
                this.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.im_ic_pagestatus_unknown_error);
                emptyImage.setClickable(false);
                descText.setVisibility(View.VISIBLE);
                descText.setText(R.string.im_pagestatus_unknown);
                buttonText.setVisibility(View.VISIBLE);
                buttonText.setText(R.string.im_pagestatus_action_refresh);
                break;
            }
            // No description is shown, only the login action text, and a tap takes the NEED_LOGIN
            // branch of onClick.
            case NEED_LOGIN: {
                state = NEED_LOGIN;
                this.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.im_ic_pagestatus_need_login);
                emptyImage.setClickable(false);
                descText.setVisibility(View.GONE);
                buttonText.setVisibility(View.VISIBLE);
                buttonText.setText(R.string.im_pagestatus_action_login);
                break;
            }
            // The button text is hidden, but the whole view stays clickable and a tap still
            // reaches reloadListener.
            case EMPTY: {
                state = EMPTY;
                this.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.im_ic_pagestatus_empty);
                emptyImage.setClickable(false);
                descText.setVisibility(View.VISIBLE);
                descText.setText(R.string.im_pagestatus_empty);
                buttonText.setVisibility(View.GONE);
                break;
            }
            default: {
                // Unknown codes store -1, which no constant uses, so onClick treats them like the
                // other non-login states.
                state = -1;
                this.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Resource ids of 0 or less leave the chosen state's text as it was. Example: showView(EMPTY,
     * 0, someButtonRes) keeps the empty description and makes the otherwise hidden button visible
     * with that text.
     */
    public void showView(int index, int descRes, int buttonTextRes) {
        if (loadingImage == null) {
            return;
        }
        showView(index);
        if (descRes > 0) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(descRes);
        }
        // These overrides apply even after HIDE or an unknown code; the texts change but the
        // container stays gone.
        if (buttonTextRes > 0) {
            buttonText.setVisibility(View.VISIBLE);
            buttonText.setText(buttonTextRes);
        }
    }
}

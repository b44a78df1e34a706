/*
 * Shows one user's post list, titled as the viewer's own or someone else's by comparing the
 * logged-in uid with the "uid" extra. Only for the owner is the floating action menu shown, which
 * offers video upload and graphic posting. A mask background appears while the menu is expanded,
 * and touches on the root or on the overlay collapse it. A popup opened from the title's filter
 * text sets filterType, which reaches the list fragment through changeType only when the choice
 * differs. Back is consumed first by the photo pager, then by collapsing the menu.
 */
package com.jalvebex.miroro.view.activity.dynamics;

import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.MyUserInfo;
import com.jalvebex.miroro.login.LoginManager;
import com.jalvebex.miroro.prefs.Navigator;
import com.jalvebex.miroro.view.base.BaseActivity;
import com.jalvebex.miroro.view.fragment.dynamics.DynamicsListFragment;

import tv.miroro.zues.utils.NetworkUtils;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.jalvebex.miroro.widget.photoview.PhotoViewPager;

/**
 * 个人主页里的个人动态列表
 */
public class UserDynamicsActivity extends BaseActivity implements View.OnClickListener
{
    private PhotoViewPager expandedImagePager;

    private TextView titleName;
    private TextView filterText;
    private RelativeLayout titleView;

    private RelativeLayout menuLayout;
    private FloatingActionsMenu postMenu;

    private DynamicsListFragment listFragment;

    private PopupWindow filterPopup;

    private String uid;
    /**
     * Current filter. 0, 1 and 2 match the tags the popup gives its rows in order, and they set
     * the filter text to all, timeline or video. It starts at 0.
     */
    private int filterType= 0;

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_user_dynamics_list);
        menuLayout=(RelativeLayout)findViewById(R.id.rl_menu);
        expandedImagePager= (PhotoViewPager) findViewById(R.id.expanded_image);
        postMenu= (FloatingActionsMenu) findViewById(R.id.menu_post_dynamics);
        titleView= (RelativeLayout) findViewById(R.id.title_view);
        findViewById(R.id.btn_upload_video).setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);
        // Returns false, so the touch still goes on to other views. Collapsing the menu is only a
        // side effect.
        findViewById(R.id.root).setOnTouchListener(new View.OnTouchListener()
        {
	        @Override
	        public boolean onTouch(View v, MotionEvent event)
	        {
		        if(postMenu.isExpanded())
		        {
			        postMenu.collapse();
		        }
		        return false;
	        }
        });
        postMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener()
        {
            @Override
            public void onMenuExpanded()
            {
                menuLayout.setBackgroundResource(R.drawable.mask);
            }

            @Override
            public void onMenuCollapsed()
            {
                // Resource 0 clears the mask background set when the menu expanded.
                menuLayout.setBackgroundResource(0);
            }
        });
        // The overlay consumes a touch only when it collapses an open menu. A touch on the masked
        // area therefore closes the menu instead of being handled further.
        menuLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v,MotionEvent event)
            {
                boolean result = false ;
                if (postMenu != null && postMenu.isExpanded())
                {
                    postMenu.collapse() ;
                    result = true ;
                }
                return result;
            }
        });
    }
    @Override
    public void initTitle()
    {
        titleName= (TextView) findViewById(R.id.tittle_name);
        filterText= (TextView) findViewById(R.id.tv_filter);
        filterText.setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }
    @Override
    public void initData()
    {
        // initData reads titleName and menuLayout, so initView and initTitle must already have
        // run.
        uid= getIntent().getStringExtra("uid");

        boolean isMy= false;
        MyUserInfo userInfo=LoginManager.getInstance().getUserInfo();
        // String.valueOf turns the stored uid into text so it can be compared with the string
        // extra. With no login, or with a missing extra, the page is treated as someone else's and
        // the menu is hidden.
        if(userInfo!= null && String.valueOf(userInfo.uid).equals(uid))
        {
            isMy= true;
        }
        if(isMy)
        {
            titleName.setText(R.string.my_news);
            menuLayout.setVisibility(View.VISIBLE);
        }else
        {
            titleName.setText(R.string.his_news);
            menuLayout.setVisibility(View.GONE);
        }
        // Kept in a field so setFilterType can call changeType on the same fragment later.
        listFragment = DynamicsListFragment.newInstance(0, uid);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, listFragment).commit();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.tv_filter:
                // The filter text toggles the popup. A tap while it is showing closes it, and any
                // other tap builds a new one.
                if (filterPopup != null && filterPopup.isShowing()) {
                   dismissFilterPopup();
                } else {
                    showFilterPopup();
                }
                break;
            case R.id.btn_upload_video:
                // The menu is collapsed before navigating so it and its mask are not left expanded
                // behind the next screen.
                if (postMenu.isExpanded())
                {
                    postMenu.collapse();
                }
                Navigator.openVideoUpload(context, null, null, null);
                break;
            case R.id.btn_edit:
                if (postMenu.isExpanded())
                {
                    postMenu.collapse();
                }
                Navigator.openGraphicDynamic(context,null,null,null);
                break;
            case R.id.tv_all:
            case R.id.tv_image_text:
            case R.id.tv_video:
                Object tag = v.getTag();
                // showFilterPopup tags rows with Integers 0 to 2 by position. A view without an
                // Integer tag does nothing.
                if (tag instanceof Integer) {
                    int type = (Integer) tag;
                    switch (type)
                    {
                        case 0:
                            filterText.setText(R.string.str_all);
                            break;
                        case 1:
                            filterText.setText(R.string.str_timeline);
                            break;
                        case 2:
                            filterText.setText(R.string.str_video);
                            break;
                    }
                    // The popup closes even when the same entry is picked again. setFilterType
                    // then skips reloading the list.
                    setFilterType(type);
                    dismissFilterPopup();
                }
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(expandedImagePager != null && expandedImagePager.handleBack())
        {
            return true;
        } else if(postMenu != null && postMenu.isExpanded())
        {
            postMenu.collapse();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void setFilterType(int type)
    {
        // Example: with filterType 0, choosing row 2 stores 2 and calls changeType(2, uid).
        // Choosing row 2 again changes nothing.
        if (filterType != type)
        {
            filterType=type;
            listFragment.changeType(type,uid);
        }
    }

    private void showFilterPopup() {
        // A new popup is built on every show. If it is closed by an outside tap, the field still
        // holds it but isShowing is false, so the next tap on the filter text rebuilds it.
        View v = LayoutInflater.from(this).inflate(R.layout.popwindow_user_dynamics, null);
        filterPopup = new PopupWindow(v, NetworkUtils.dpToPx(context,118.0F),NetworkUtils.dpToPx(context,138.0F));
        filterPopup.setFocusable(true);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setBackgroundDrawable(ContextCompat.getDrawable(context,R.drawable.popow_user_dynamics));
        TextView[] textViews = {
                (TextView) v.findViewById(R.id.tv_all),
                (TextView) v.findViewById(R.id.tv_image_text),
                (TextView) v.findViewById(R.id.tv_video)
        };
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTag(i);
            textViews[i].setOnClickListener(this);
            // Only the row whose index equals the current filter is marked selected.
            if (i == filterType) {
                textViews[i].setSelected(true);
            } else {
                textViews[i].setSelected(false);
            }
        }
        // These use measured sizes, which stay zero until the title has been laid out.
        int width = titleView.getMeasuredWidth();
        int height = titleView.getMeasuredHeight();
        // xOffset aligns the popup's right edge with the title's right edge. For example, a 1080
        // px title with a 354 px popup (118 dp at density 3) gives 726. yOffset of minus the title
        // height lifts the popup from below the title up to the title's top.
        int xOffset=width-NetworkUtils.dpToPx(context,118.0F);
        int yOffset=-height;
        filterPopup.showAsDropDown(titleView, xOffset, yOffset);
    }

    private void dismissFilterPopup() {
        // The field is cleared only when the popup was showing at the time of the call.
        if(filterPopup!=null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            filterPopup=null;
        }
    }
}

/*
 * A game picker panel that shows two users side by side above a tab strip and a pager with one
 * page per game category. bindView builds a GameListSetFragment for each category, wires the pager
 * and tabs, fills both users' avatars and nicknames, and selects the first category. Each page
 * selection then runs onPageSelected, which fills the middle area between the users with the
 * category's description and score, or with a fixed group icon. gameInfo is shared by bindView and
 * onPageSelected and must be set before a selection has any effect.
 */
package tv.miroro.athena.widget.game;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.athena.IMUiCommons;
import tv.miroro.athena.R;
import tv.miroro.athena.model.game.GameCategoryVo;
import tv.miroro.athena.model.game.GameInfo;
import tv.miroro.athena.model.game.GameVo;
import tv.miroro.zues.utils.Utils;
import tv.miroro.zues.widget.adapterview.ListItemClickListener;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;
import tv.miroro.zues.widget.fresco.Resize;
import tv.miroro.zues.widget.psts.PagerSlidingTabStrip;
import tv.miroro.zues.widget.viewpager.KasViewPager;

public class GameListLayout extends FrameLayout implements ViewPager.OnPageChangeListener {
    private KasViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private FrescoThumbnailView leftAvatar;
    private TextView leftNickname;

    private LinearLayout middleLayout;

    private TextView topText;
    private TextView bottomText;

    private FrescoThumbnailView gameModeIcon;

    private FrescoThumbnailView rightAvatar;
    private TextView rightNickname;

    private GameInfo gameInfo;
    /**
     * Set at the end of initViews. onPageSelected checks it together with gameInfo, so a selection
     * event that arrives before the views are found does nothing.
     */
    private boolean initialized = false;

    /**
     * fragments and categories are parallel lists in the same order. getPageTitle reads categories
     * by pager position, so it needs at least as many categories as there are fragments.
     */
    private static class Adapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private List<GameCategoryVo> categories;

        public Adapter(FragmentManager fm, List<Fragment> fragments, List<GameCategoryVo> categories) {
            super(fm);
            this.fragments = fragments;
            this.categories = categories;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }
    }

    public GameListLayout(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public GameListLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GameListLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor runs this. The page listener is registered before the other views are
     * looked up, which is why onPageSelected checks initialized.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.im_view_game_list, this, true);
        viewPager = (KasViewPager) findViewById(R.id.game_category_viewpager);
        viewPager.addOnPageChangeListener(this);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.game_category_tabs);
        leftAvatar = (FrescoThumbnailView) findViewById(R.id.iv_left_avatar);
        leftNickname = (TextView) findViewById(R.id.iv_left_nickname);
        middleLayout = (LinearLayout) findViewById(R.id.ll_middle);
        gameModeIcon = (FrescoThumbnailView) findViewById(R.id.iv_game_mode_icon);
        rightAvatar = (FrescoThumbnailView) findViewById(R.id.iv_right_avatar);
        rightNickname = (TextView) findViewById(R.id.iv_right_nickname);
        topText = (TextView) findViewById(R.id.tv_top);
        bottomText = (TextView) findViewById(R.id.tv_bottom);
        initialized = true;
    }

    /**
     * Needs a gameInfo whose categories, leftUser and rightUser are non-null. Each call replaces
     * the adapter with new fragments built on the given fragment manager.
     */
    public void bindView(FragmentManager fragmentManager,
                         GameInfo gameInfo,
                         ListItemClickListener<GameVo> clickListener) {
        this.gameInfo = gameInfo;
        List<Fragment> fragments = new ArrayList<>();
        // One page per category, in category order, to match the titles the adapter reads.
        for (GameCategoryVo categoryVo : gameInfo.categories) {
            fragments.add(GameListSetFragment.newInstance(categoryVo.games, clickListener));
        }

        // remove change focus
        viewPager.setNoFocus(true);
        viewPager.setAdapter(new Adapter(fragmentManager, fragments, gameInfo.categories));
        tabStrip.setViewPager(viewPager);

        if (!Utils.isEmpty(fragments)) {
            viewPager.setCurrentItem(0);
            tabStrip.selectTab(0);
            // Called directly so that the middle area is filled for the first category even if the
            // pager reports no change while it is already on page 0. With no categories, this step
            // is skipped and the middle area is not updated.
            onPageSelected(0);
        }

        leftAvatar.loadImage(gameInfo.leftUser.avatar, IMUiCommons.getPlaceholderColor(gameInfo.leftUser.gender), Resize.icon.small, Resize.icon.small);
        leftNickname.setText(gameInfo.leftUser.nickname);
        rightAvatar.loadImage(gameInfo.rightUser.avatar, IMUiCommons.getPlaceholderColor(gameInfo.rightUser.gender), Resize.icon.small, Resize.icon.small);
        rightNickname.setText(gameInfo.rightUser.nickname);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (gameInfo == null || !initialized) {
            return;
        }
        List<GameCategoryVo> categories = gameInfo.categories;
        // Out-of-range positions leave the middle area unchanged.
        if (position >= 0 && position < categories.size()) {
            GameCategoryVo categoryVo = categories.get(position);
            // The text pair needs both desc and score to be non-empty; if either is missing, the
            // icon is shown instead. Example: a set desc with an empty score gives the icon.
            if (!Utils.isTextEmpty(categoryVo.desc) && !Utils.isTextEmpty(categoryVo.score)) {
                middleLayout.setVisibility(VISIBLE);
                gameModeIcon.setVisibility(GONE);
                topText.setText(categoryVo.desc);
                bottomText.setText(categoryVo.score);
            } else {
                middleLayout.setVisibility(GONE);
                gameModeIcon.setVisibility(VISIBLE);
                gameModeIcon.loadResource(R.drawable.im_game_group);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

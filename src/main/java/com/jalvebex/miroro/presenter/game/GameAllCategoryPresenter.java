/*
 * Holds per-game category state for a GameAllCategoryFragment: a list of category items, a list of
 * groups, a keyword and the game id, which the constructor stores.
 */
package com.jalvebex.miroro.presenter.game;

import com.jalvebex.miroro.data.CategoryItem;
import com.jalvebex.miroro.data.Group;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.fragment.game.GameAllCategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class GameAllCategoryPresenter extends BasePresenter<GameAllCategoryFragment> {
    public List<CategoryItem> videos = new ArrayList<CategoryItem>();
    private String keyword = "";
    public ArrayList<Group> categories = new ArrayList<Group>();
    private String gameId = "";

    public GameAllCategoryPresenter(String gameId) {
        this.gameId = gameId;
    }



}

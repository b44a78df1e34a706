package com.jalvebex.miroro.data.model;

import com.jalvebex.miroro.constants.GameCategory;
import com.jalvebex.miroro.presenter.base.BasePresenter;
import com.jalvebex.miroro.view.base.BaseFragment;

import java.util.ArrayList;

/**
 * The categories of one kind (type) that a page shows and reorders, in their shown order.
 */
public class CategoryModel extends BasePresenter<BaseFragment> {
    public final ArrayList<GameCategory> dataList = new ArrayList<GameCategory>();
    private final String type;

    public CategoryModel(String type) {
        this.type = type;
    }
}

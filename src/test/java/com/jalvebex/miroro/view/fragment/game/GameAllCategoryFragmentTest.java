package com.jalvebex.miroro.view.fragment.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.miroro.R;
import com.jalvebex.miroro.constants.GameCategory;
import com.jalvebex.miroro.view.adapter.drag.ItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The all-categories page: a long press starts editing, a moved category keeps its place, and leaving hands back the new order with "all" first. */
@RunWith(RobolectricTestRunner.class)
public class GameAllCategoryFragmentTest {

    /** The page opened on the categories all, A, B and C, "all" marked by its id -999. */
    private static GameAllCategoryFragment openPage() {
        ArrayList<GameCategory> categories = new ArrayList<>();
        for (String name : new String[]{"all", "A", "B", "C"}) {
            GameCategory category = new GameCategory();
            category.id = "all".equals(name) ? "-999" : name;
            category.name = name;
            categories.add(category);
        }
        Bundle args = new Bundle();
        args.putSerializable("listData", categories);
        GameAllCategoryFragment page = new GameAllCategoryFragment();
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();
        return page;
    }

    @Test
    public void editedOrderIsHandedBack() {
        GameAllCategoryFragment page = openPage();
        FragmentActivity host = page.getActivity();

        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performLongClick();
        ShadowLooper.idleMainLooper();
        TextView edit = (TextView) page.getView().findViewById(R.id.right_text);
        assertEquals(host.getString(R.string.csrec_save), edit.getText().toString());
        ((ItemAdapter<?>) grid.getAdapter()).onItemMove(0, 2);
        edit.performClick();
        page.getView().findViewById(R.id.back_icon).performClick();

        assertTrue(host.isFinishing());
        @SuppressWarnings("unchecked")
        List<GameCategory> result = (List<GameCategory>) shadowOf(host).getResultIntent().getSerializableExtra("listData");
        List<String> names = new ArrayList<>();
        for (GameCategory category : result) {
            names.add(category.name);
        }
        assertEquals("[all, B, C, A]", names.toString());
    }

    @Test
    public void pickAfterSavingHandsBackTheNewOrder() {
        GameAllCategoryFragment page = openPage();
        FragmentActivity host = page.getActivity();

        RecyclerView grid = (RecyclerView) page.getView().findViewById(R.id.recycler_view);
        TextView edit = (TextView) page.getView().findViewById(R.id.right_text);
        edit.performClick();
        ((ItemAdapter<?>) grid.getAdapter()).onItemMove(0, 2);
        edit.performClick(); // save
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).performClick(); // pick B, now first

        assertTrue(host.isFinishing());
        assertEquals("B", shadowOf(host).getResultIntent().getStringExtra("name"));
        @SuppressWarnings("unchecked")
        List<GameCategory> result = (List<GameCategory>) shadowOf(host).getResultIntent().getSerializableExtra("listData");
        assertEquals("the saved order is not handed back", 4, result == null ? 0 : result.size());
        assertEquals("B", result.get(1).name);
    }
}

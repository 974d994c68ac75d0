package com.dorraro.photovideoeditor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorraro.photovideoeditor.activities.CategoryListActivity;
import com.dorraro.photovideoeditor.activities.HomeActivity;
import com.dorraro.photovideoeditor.models.Info;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: the category strip, the paged effect list and its sort menu. */
public class HomeTest extends AppTest {

    static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    static String title(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.txtEffectName)).getText().toString();
    }

    /** Opens the sort menu and picks an item, as a user taps it. */
    static void sortBy(View sortButton, int position) {
        sortButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.power_menu_list);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private RecyclerView effects(HomeActivity home) {
        return list(home.getSupportFragmentManager().findFragmentById(R.id.CatFrameLayout).getView(), R.id.rvVideoList);
    }

    @Test
    public void listsCategoriesAndPagedEffects() {
        register();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView categories = list(home.getWindow().getDecorView(), R.id.catList);
        assertEquals(3, count(categories));
        waitFor(() -> count(effects(home)) == 10);
        assertEquals("Balloons", title(effects(home), 0)); // most used first
        // scrolled to the bottom, the next page is loaded
        View scroll = home.findViewById(R.id.nestedScroll);
        scroll.scrollTo(0, 100000);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        waitFor(() -> count(effects(home)) == 12);

        categories.getLayoutManager().findViewByPosition(1).findViewById(R.id.llMain).performClick();
        Intent open = nextStarted(home);
        assertEquals(CategoryListActivity.class.getName(), open.getComponent().getClassName());
        Info category = (Info) open.getSerializableExtra("mList");
        assertEquals("2", category.getName());
        assertEquals("Birthday", category.getUrl());
    }

    @Test
    public void sortMenuReloadsInEachOrder() {
        register();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String[] firsts = {"Balloons", "Happy Day", "Heart Frame", null};
        for (int position : new int[]{1, 2, 0, 3}) {
            RecyclerView before = effects(home);
            sortBy(home.findViewById(R.id.imgSort), position);
            waitFor(() -> effects(home) != before && count(effects(home)) == 10);
            if (firsts[position] != null) assertEquals(firsts[position], title(effects(home), 0));
        }
    }
}

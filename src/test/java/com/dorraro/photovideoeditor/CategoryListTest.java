package com.dorraro.photovideoeditor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorraro.photovideoeditor.activities.CategoryListActivity;
import com.dorraro.photovideoeditor.models.Info;
import com.magicvideomaker.photovideoeditor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

import static com.dorraro.photovideoeditor.HomeTest.count;
import static com.dorraro.photovideoeditor.HomeTest.sortBy;
import static com.dorraro.photovideoeditor.HomeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J4: a category's own effects, sortable, and the no-data text. */
public class CategoryListTest extends AppTest {

    private CategoryListActivity open(String id, String name) {
        Info info = new Info();
        info.setName(id);
        info.setUrl(name);
        return Robolectric.buildActivity(CategoryListActivity.class,
                new Intent(app, CategoryListActivity.class).putExtra("mList", info)).setup().get();
    }

    @Test
    public void showsTheCategorysEffectsSorted() {
        register();
        CategoryListActivity list = open("2", "Birthday");
        assertEquals("Birthday", ((TextView) list.findViewById(R.id.tv_cat_name)).getText().toString());
        RecyclerView effects = list.findViewById(R.id.rvCatVideoList);
        waitFor(() -> count(effects) == 5);
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < 5; i++) names.add(title(effects, i));
        assertEquals(new HashSet<>(Arrays.asList("Cake Time", "Balloons", "Party Lights", "Candle Wish", "Happy Day")), names);
        assertEquals("Balloons", title(effects, 0));

        // scrolled to the bottom, the next page is asked for (and comes back empty) before the sort
        View scroll = list.findViewById(R.id.nestedScroll);
        scroll.scrollTo(0, 100000);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue((boolean) ReflectionHelpers.getField(effects.getAdapter(), "loadRequested"));
        waitFor(() -> !(boolean) ReflectionHelpers.getField(effects.getAdapter(), "loadRequested"));

        RecyclerView.Adapter before = effects.getAdapter();
        sortBy(list.findViewById(R.id.imgSort), 2);
        waitFor(() -> effects.getAdapter() != before && count(effects) == 5);
        assertEquals("Cake Time", title(effects, 0));
        list.findViewById(R.id.iv_back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void emptyCategoryShowsNoData() {
        register();
        CategoryListActivity list = open("3", "Festival");
        View noData = list.findViewById(R.id.tvNoData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.rvCatVideoList).getVisibility());
    }
}

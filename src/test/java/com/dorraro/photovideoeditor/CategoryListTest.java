/*
 * Drives CategoryListActivity against the local server after registering through the splash
 * screen. The category comes in as an Info in the "mList" extra. The screen shows the category
 * name and its effects, asks for a next page on reaching the bottom, and re-sorts through the sort
 * menu. It shows tvNoData for an empty category, and on failed requests it hides its progress
 * dialog and raises one toast. The count, title, scroll and sort helpers come from HomeTest.
 */
package com.dorraro.photovideoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorraro.photovideoeditor.activities.CategoryListActivity;
import com.dorraro.photovideoeditor.models.Info;
import com.dorraro.photovideoeditor.utils.Constants;
import com.dorraro.photovideoeditor.utils.PrefManager;
import com.magicvideomaker.photovideoeditor.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import static com.dorraro.photovideoeditor.HomeTest.count;
import static com.dorraro.photovideoeditor.HomeTest.loadRequested;
import static com.dorraro.photovideoeditor.HomeTest.scrollToBottom;
import static com.dorraro.photovideoeditor.HomeTest.sortBy;
import static com.dorraro.photovideoeditor.HomeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A category's own effects, sortable, and the no-data text. */
public class CategoryListTest extends AppTest {

    /**
     * Only id and name are set on the Info; setup() runs create through resume, which starts the
     * first load.
     */
    private CategoryListActivity open(String id, String name) {
        Info info = new Info();
        info.setId(id);
        info.setName(name);
        return Robolectric.buildActivity(CategoryListActivity.class,
                new Intent(app, CategoryListActivity.class).putExtra("mList", info)).setup().get();
    }

    @Test
    public void showsTheCategorysEffectsSorted() {
        register();
        CategoryListActivity list = open("2", "Birthday");
        assertEquals("Birthday", ((TextView) list.findViewById(R.id.tv_cat_name)).getText().toString());
        RecyclerView effects = list.findViewById(R.id.rvCatVideoList);
        // Category "2" holds five effects on the server. The set comparison ignores order, and the
        // line after it checks which effect the default order puts first.
        waitFor(() -> count(effects) == 5);
        HashSet<String> names = new HashSet<>();
        for (int i = 0; i < 5; i++) names.add(title(effects, i));
        assertEquals(new HashSet<>(Arrays.asList("Cake Time", "Balloons", "Party Lights", "Candle Wish", "Happy Day")), names);
        assertEquals("Balloons", title(effects, 0));

        // scrolled to the bottom, the next page is asked for (and comes back empty) before the sort
        scrollToBottom(list.findViewById(R.id.nestedScroll));
        // The flag is true right after the bottom is reached and clears once the empty page has
        // come back.
        assertTrue(loadRequested(effects));
        waitFor(() -> !loadRequested(effects));

        // Sorting installs a new adapter rather than reordering the old one, so the wait compares
        // identities; menu entry 2 moves "Cake Time" to the top.
        RecyclerView.Adapter before = effects.getAdapter();
        sortBy(list.findViewById(R.id.imgSort), 2);
        waitFor(() -> effects.getAdapter() != before && count(effects) == 5);
        assertEquals("Cake Time", title(effects, 0));
        list.findViewById(R.id.iv_back).performClick();
        assertTrue(list.isFinishing());
    }

    private static boolean loading(CategoryListActivity list) {
        // progressDialog is a private field, read here by reflection.
        return ((Dialog) ReflectionHelpers.getField(list, "progressDialog")).isShowing();
    }

    @Test
    public void failedLoadsHideTheDialogAndSaySo() throws Exception {
        register();
        String served = Constants.serverUrl;
        String failed = app.getString(R.string.msg_something_went_wrong);
        // no server, then an answer that does not read: the dialog goes and a toast tells
        HttpServer unreadable = answerWith("not json", new AtomicInteger());
        try {
            // Two failures in turn: a port with nothing listening, then the server from
            // answerWith, whose body is not JSON. Each must add exactly one toast carrying
            // msg_something_went_wrong.
            for (String url : new String[]{deadServer(), Constants.serverUrl}) {
                Constants.serverUrl = url;
                int toasts = ShadowToast.shownToastCount();
                CategoryListActivity list = open("2", "Birthday");
                waitFor(() -> !loading(list));
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                assertEquals(failed, ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // In finally so a failed assertion still frees the port; stop(0) does not wait for
            // open exchanges.
            unreadable.stop(0);
        }
        // the next page fails: the next bottom hit may ask again
        Constants.serverUrl = served;
        CategoryListActivity list = open("2", "Birthday");
        RecyclerView effects = list.findViewById(R.id.rvCatVideoList);
        waitFor(() -> count(effects) == 5);
        // Only the next-page request goes to the dead address. The wait proves the load flag
        // clears after the failure, so another bottom hit may ask again.
        Constants.serverUrl = deadServer();
        scrollToBottom(list.findViewById(R.id.nestedScroll));
        waitFor(() -> !loadRequested(effects));
        // a token the server did not issue (Success false): the dialog goes
        Constants.serverUrl = served;
        PrefManager.getInstance().saveValue("pref_token", "not issued");
        CategoryListActivity refused = open("2", "Birthday");
        waitFor(() -> !loading(refused));
    }

    @Test
    public void emptyCategoryShowsNoData() {
        register();
        // Category "3" has no effects, so the list is hidden and tvNoData is shown.
        CategoryListActivity list = open("3", "Festival");
        View noData = list.findViewById(R.id.tvNoData);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.rvCatVideoList).getVisibility());
    }
}

/*
 * Drives HomeActivity under Robolectric through its category strip, the paged effect list held by
 * the fragment in CatFrameLayout, and the sort popup. Static helpers find views by id, read
 * private adapter and fragment fields through ReflectionHelpers, and act as a user would by
 * tapping menu items or scrolling to the bottom. Each test calls register() before building the
 * activity, then polls with waitFor because the lists fill asynchronously. Tests that change
 * Constants.serverUrl or the stored token set them back before the final activity is built.
 */
package com.dorraro.photovideoeditor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorraro.photovideoeditor.activities.CategoryListActivity;
import com.dorraro.photovideoeditor.activities.HomeActivity;
import com.dorraro.photovideoeditor.models.Info;
import com.dorraro.photovideoeditor.utils.Constants;
import com.dorraro.photovideoeditor.utils.PrefManager;
import com.magicvideomaker.photovideoeditor.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The category strip, the paged effect list and its sort menu. */
public class HomeTest extends AppTest {

    static RecyclerView list(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Reads the effect name from the row laid out at that adapter position; findViewByPosition
     * gives null for rows not on screen, so only visible positions can be read.
     */
    static String title(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.txtEffectName)).getText().toString();
    }

    /** Opens the sort menu and picks an item, as a user taps it. */
    static void sortBy(View sortButton, int position) {
        sortButton.performClick();
        // Robolectric keeps only the most recent popup window, so this must follow the click
        // directly.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.power_menu_list);
        // performItemClick needs a row view, so the adapter builds a fresh one for the position,
        // which also serves as the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    /** Scrolls the list's scroll view to its bottom, where the next page is asked for. */
    static void scrollToBottom(View scroll) {
        // A y far past any content height leaves the scroll view at its bottom.
        scroll.scrollTo(0, 100000);
        // Robolectric does not fire scroll listeners on its own, so the observer's hidden dispatch
        // method is called by reflection to reach the listener that asks for the next page.
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /**
     * Reads the adapter's private flag; the failure test waits for it to clear before it scrolls
     * again.
     */
    static boolean loadRequested(RecyclerView list) {
        return ReflectionHelpers.getField(list.getAdapter(), "loadRequested");
    }

    /**
     * A list with no adapter yet counts as 0, so waitFor can poll before the list is attached.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Looked up again on each call because sorting replaces the RecyclerView, as
     * sortMenuReloadsInEachOrder checks by instance.
     */
    private RecyclerView effects(HomeActivity home) {
        return list(home.getSupportFragmentManager().findFragmentById(R.id.CatFrameLayout).getView(), R.id.rvVideoList);
    }

    @Test
    public void listsCategoriesAndPagedEffects() {
        register();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView categories = list(home.getWindow().getDecorView(), R.id.catList);
        assertEquals(3, count(categories));
        // The first page holds 10 effects; the bottom scroll below adds 2 more, for 12 in all.
        waitFor(() -> count(effects(home)) == 10);
        assertEquals("Balloons", title(effects(home), 0)); // most used first
        // scrolled to the bottom, the next page is loaded
        scrollToBottom(home.findViewById(R.id.nestedScroll));
        waitFor(() -> count(effects(home)) == 12);

        // Taps the second category's row, whose started intent must carry id "2", "Birthday".
        categories.getLayoutManager().findViewByPosition(1).findViewById(R.id.llMain).performClick();
        Intent open = nextStarted(home);
        assertEquals(CategoryListActivity.class.getName(), open.getComponent().getClassName());
        Info category = (Info) open.getSerializableExtra("mList");
        assertEquals("2", category.getId());
        assertEquals("Birthday", category.getName());
    }

    @Test
    public void aSecondFullPageFollowsTheFirst() throws Exception {
        register();
        // Ten complete rows, with every field apart from ID, name and size set to "1".
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= 10; i++) {
            JSONObject row = new JSONObject().put("ID", "" + i).put("EffectName", "Effect " + i).put("VideoW", "9").put("VideoH", "16");
            for (String key : new String[]{"EffectSample", "EffectThumb", "EffectView", "EffectUsed", "EffectZip", "Date", "VideoD", "isActive"}) {
                row.put(key, "1");
            }
            rows.put(row);
        }
        // Ten rows make a full page, so the bottom scroll asks for another, and a count of 20
        // shows that a second ten-row page was appended.
        HttpServer tens = answerWith(new JSONObject().put("Success", true).put("Rows", rows).toString(), new AtomicInteger());
        try {
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            waitFor(() -> count(effects(home)) == 10);
            scrollToBottom(home.findViewById(R.id.nestedScroll));
            waitFor(() -> count(effects(home)) == 20);
        } finally {
            // Stops at once, in finally, so the server is shut down even when a wait fails.
            tens.stop(0);
        }
    }

    /**
     * The fragment's private progress dialog, read to check that it is hidden after a failed load.
     */
    private static Dialog loading(HomeActivity home) {
        return ReflectionHelpers.getField(home.getSupportFragmentManager().findFragmentById(R.id.CatFrameLayout), "progressDialog");
    }

    @Test
    public void failedLoadsHideTheDialogAndPagingGoesOn() throws Exception {
        register();
        String served = Constants.serverUrl;
        String token = (String) PrefManager.getInstance().getValue("pref_token");
        PrefManager.getInstance().saveValue("pref_token", "not issued"); // the server answers Success false
        HomeActivity refused = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A refused answer must still dismiss the dialog.
        waitFor(() -> !loading(refused).isShowing());
        PrefManager.getInstance().saveValue("pref_token", token);
        // The token is restored first, so the only difference from the refused case is a network
        // failure.
        Constants.serverUrl = deadServer();
        HomeActivity failed = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> !loading(failed).isShowing());

        // the next page fails once; the next bottom hit asks for that page again
        Constants.serverUrl = served;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> count(effects(home)) == 10);
        Constants.serverUrl = deadServer();
        scrollToBottom(home.findViewById(R.id.nestedScroll));
        // Once the flag clears, the failed request has been handled; only then is the second
        // bottom hit made.
        waitFor(() -> !loadRequested(effects(home)));
        Constants.serverUrl = served;
        scrollToBottom(home.findViewById(R.id.nestedScroll));
        // Reaching 12 shows that the retried request fetched the same second page rather than
        // skipping it.
        waitFor(() -> count(effects(home)) == 12);
    }

    @Test
    public void sortMenuReloadsInEachOrder() {
        register();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Indexed by menu position; null at position 3 means no first title is checked for that
        // order.
        String[] firsts = {"Balloons", "Happy Day", "Heart Frame", null};
        for (int position : new int[]{1, 2, 0, 3}) {
            RecyclerView before = effects(home);
            sortBy(home.findViewById(R.id.imgSort), position);
            // before is captured so the wait passes only on a new list, not on the old one that
            // already holds 10.
            waitFor(() -> effects(home) != before && count(effects(home)) == 10);
            if (firsts[position] != null) assertEquals(firsts[position], title(effects(home), 0));
        }
    }
}

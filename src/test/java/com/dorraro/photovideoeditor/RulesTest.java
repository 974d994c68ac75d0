/*
 * Checks three rules that the screens depend on. AppUtils must round-trip request text, reject bad
 * input, and read template text encrypted with the template key. EffectAdapter must give item rows
 * and null rows different view types and call load-more only once per page until it is reset.
 * PowerMenuAdapter must bind a selected row without notifying its observers.
 */
package com.dorraro.photovideoeditor;

import android.app.Activity;
import android.database.DataSetObserver;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.ListView;

import com.dorraro.photovideoeditor.PowerMenu.PowerMenuAdapter;
import com.dorraro.photovideoeditor.PowerMenu.PowerMenuItem;
import com.dorraro.photovideoeditor.adapters.EffectAdapter;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.DecriptJsonScript;
import com.dorraro.photovideoeditor.utils.DecriptScript;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The rules the jobs rest on: the protocol's cipher, the effect list's rows and paging, and the menu rows. */
public class RulesTest extends AppTest {

    @Test
    public void requestAndTemplateCiphersReadTheirInput() throws Exception {
        // Non-ASCII characters and a length above one 16-byte AES block make the round trip cover
        // UTF-8 and multi-block input.
        String json = "{\"Success\":101,\"Name\":\"Café ♥ longer than one block\"}";
        assertEquals(json, AppUtils.decryptKey(AppUtils.encryptString(json)));
        // Malformed hex and null both give null instead of throwing.
        assertNull(AppUtils.decryptKey("not hex"));
        assertNull(AppUtils.decryptKey(null));
        for (String empty : new String[]{null, ""}) {
            try {
                new DecriptScript().decrypt(empty);
                // fail() throws AssertionError, which catch (Exception) does not catch, so a
                // decrypt that returns normally still fails the test.
                fail();
            } catch (Exception e) {
                assertEquals("Empty string", e.getMessage());
            }
        }
        // json.txt is encrypted with the template key as key and IV, zero padded
        byte[] key = new DecriptJsonScript().getJsonText().getBytes(StandardCharsets.UTF_8);
        // NoPadding leaves padding to the caller: copyOf pads the 19-byte text with 13 zero bytes
        // to 32, two full blocks, and decryptJson must strip those zeros to return the exact text.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        byte[] plain = "{\"cmd\":\"-i bg.mp4\"}".getBytes(StandardCharsets.UTF_8);
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte turn 32 bytes into 64 characters.
        for (byte b : cipher.doFinal(Arrays.copyOf(plain, 32))) hex.append(String.format("%02x", b));
        assertEquals("{\"cmd\":\"-i bg.mp4\"}", AppUtils.decryptJson(hex.toString()));
        // The request cipher must not read template text, so the two readers really differ.
        assertNotEquals("{\"cmd\":\"-i bg.mp4\"}", AppUtils.decryptKey(hex.toString()));
    }

    @Test
    public void effectListRowsAndLoadMoreOncePerPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NestedScrollView scroll = new NestedScrollView(activity);
        scroll.setFillViewport(true);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        scroll.addView(list);
        activity.setContentView(scroll);
        // A non-null item gives view type 0 and a null gives type 1.
        ArrayList<AdConfig> items = new ArrayList<>(Arrays.asList(new AdConfig(), null));
        EffectAdapter adapter = new EffectAdapter(activity, list, items, scroll);
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        // Both positions now hold null, so the list shows two type-1 rows.
        items.set(0, null);
        list.setAdapter(adapter);
        AtomicInteger loads = new AtomicInteger();
        adapter.setLoadMoreListener(loads::incrementAndGet);
        waitFor(() -> list.getChildCount() == 2);
        // dispatchOnScrollChanged is hidden API, hence the reflection; two scroll events in a row
        // must still call load-more once.
        for (int i = 0; i < 2; i++) ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(1, loads.get());
        // After resetLoadRequested, a single further scroll event calls load-more again, taking
        // the count from 1 to 2.
        adapter.resetLoadRequested();
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertEquals(2, loads.get());
    }

    @Test
    public void aSelectedMenuRowBindsWithoutRefreshingTheMenu() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView menu = new ListView(activity);
        PowerMenuAdapter adapter = new PowerMenuAdapter(menu);
        PowerMenuItem item = new PowerMenuItem();
        item.setSelected(true);
        adapter.addItem(item);
        AtomicInteger refreshes = new AtomicInteger();
        // Counts every notifyDataSetChanged the adapter sends to this observer.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes.incrementAndGet();
            }
        });
        // Binding the selected row must not notify observers; the count stays at 0.
        adapter.getView(0, null, menu);
        assertEquals(0, refreshes.get());
    }
}

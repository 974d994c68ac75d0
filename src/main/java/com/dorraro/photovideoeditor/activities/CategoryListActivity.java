/*
 * Shows a two-column grid of video effects for one category passed in the launching intent,
 * fetched page by page from a server. onCreate reads the category, setupViews builds the toolbar
 * and a four-entry sort menu, and applySortOrder sets the sort key and grid before reloadList
 * resets the list and page counter and requests page 1. fetchVideos posts encrypted form fields,
 * decrypts and parses the JSON reply on the UI thread, and appends rows as AdConfig items. It then
 * installs a load-more callback on the adapter that requests the next page, so currentPage,
 * sortOrder, videoList and adapter are state shared by every request.
 */
package com.dorraro.photovideoeditor.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.PowerMenu.CustomPowerMenu;
import com.dorraro.photovideoeditor.PowerMenu.ItemSelectListener;
import com.dorraro.photovideoeditor.PowerMenu.MenuAnimation;
import com.dorraro.photovideoeditor.adapters.EffectAdapter;
import com.dorraro.photovideoeditor.adapters.SortMenuAdapter;
import com.dorraro.photovideoeditor.callbacks.Callback;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.models.DrawableItem;
import com.dorraro.photovideoeditor.models.Info;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.Constants;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.MyApplication;
import com.dorraro.photovideoeditor.utils.NetworkUtils;
import com.dorraro.photovideoeditor.utils.PrefManager;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging state lives in fields: currentPage counts the pages requested for the current sort order,
 * and videoList accumulates every row received since the last reload.
 */
public class CategoryListActivity extends AppCompatActivity {

    private ImageView sortIcon;
    private NestedScrollView nestedScrollView;

    private RecyclerView videoRecyclerView;
    private EffectAdapter adapter;
    private CustomPowerMenu sortMenu;

    private TextView noDataText;
    private String categoryName;
    private Dialog progressDialog;
    /**
     * Starts at 1 and is reset to 1 by reloadList; the load-more callback increments it and a
     * failed load-more request decrements it again.
     */
    private int currentPage = 1;
    /**
     * Sent as the Srt form field; stays "popular" until a sort menu entry at positions 0 to 3
     * replaces it.
     */
    private String sortOrder = "popular";
    /**
     * Passed to each new EffectAdapter in reloadList; responses append rows to it and then notify
     * the adapter, and a reload clears it.
     */
    private ArrayList<AdConfig> videoList = new ArrayList<>();
    /**
     * Overwritten in onCreate with the category id; fetchVideos sends a Cat field only while it is
     * non-empty.
     */
    private String categoryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_category_list);
        // The launching intent must carry an Info under "mList"; if the extra is absent the cast
        // yields null and the getId call below throws.
        Info mList = (Info) getIntent().getSerializableExtra("mList");
        categoryId = mList.getId();
        categoryName = mList.getName();

        Logger.log("cat_id", "In.." + categoryId);

        MyApplication.showNativeAd(this, findViewById(R.id.mAdsNativeContain));

        setupViews();
        // Position -1 matches no branch in applySortOrder, so the default "popular" order is kept
        // while the grid is set up and page 1 is loaded.
        applySortOrder(-1);
    }

    private void setupViews() {
        sortIcon = findViewById(R.id.imgSort);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView textView = findViewById(R.id.tv_cat_name);
        ImageView iv_toolbar_back = findViewById(R.id.iv_back);

        setSupportActionBar(toolbar);

        AppUtils.applyToolbarFont(toolbar, this);
        toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_settings));
        textView.setText(categoryName);

        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The entries are added in the same order that applySortOrder maps positions: 0 popular, 1
        // newest, 2 oldest, 3 random.
        sortMenu = new CustomPowerMenu.Builder<>(this, new SortMenuAdapter())
                .addItem(new DrawableItem(getResources().getDrawable(R.drawable.ic_popular), "Popular"))
                .addItem(new DrawableItem(getResources().getDrawable(R.drawable.ic_newest), "Newest"))
                .addItem(new DrawableItem(getResources().getDrawable(R.drawable.ic_old), "Oldest"))
                .addItem(new DrawableItem(getResources().getDrawable(R.drawable.ic_random), "Random"))
                .setOnMenuItemClickListener(new ItemSelectListener<DrawableItem>() {
                    @Override
                    public void onItemSelected(int position, DrawableItem item) {
                        sortMenu.dismiss();
                        // The ad helper is called first, and the re-sort below runs right after it
                        // within the same click handling.
                        MyApplication.showInterstitialThenStart(CategoryListActivity.this, CategoryListActivity.class, false, new AdConfig());
                        // Choosing an entry always reloads from page 1, even when the chosen order
                        // equals the current one.
                        applySortOrder(position);
                    }
                })
                .setAnimation(MenuAnimation.ELASTIC_TOP_RIGHT)
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .build();
        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortMenu.showAsDropDown(sortIcon);
            }
        });

    }

    /**
     * Only positions 0 to 3 change sortOrder; any other value keeps the previous order but still
     * rebuilds the layout and reloads.
     */
    private void applySortOrder(int position) {
        if (position == 0) {
            sortOrder = "popular";
        } else if (position == 1) {
            sortOrder = "newest";
        } else if (position == 2) {
            sortOrder = "oldest";
        } else if (position == 3) {
            sortOrder = "random";
        }
        nestedScrollView = findViewById(R.id.nestedScroll);
        videoRecyclerView = findViewById(R.id.rvCatVideoList);

        noDataText = findViewById(R.id.tvNoData);

        // Two vertical columns; items of different heights are stacked in a staggered way rather
        // than in aligned rows.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        videoRecyclerView.setLayoutManager(mLayoutManager);
        videoRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Scrolling is handed to the surrounding NestedScrollView, so the RecyclerView does not
        // scroll on its own.
        videoRecyclerView.setNestedScrollingEnabled(false);

        reloadList();
    }

    /**
     * The adapter is created after the request is enqueued; the response handlers reach it only
     * through runnables posted to the UI thread, and those run after this method returns.
     */
    private void reloadList() {
        videoList.clear();
        currentPage = 1;
        fetchVideos(currentPage, false);
        adapter = new EffectAdapter(CategoryListActivity.this, videoRecyclerView, videoList, nestedScrollView);
    }

    /**
     * Sends one page request. isLoadMore false means a fresh first page with a blocking loading
     * dialog; true means a further page appended below the existing rows without a dialog.
     */
    public void fetchVideos(final int page, final boolean isLoadMore) {

        if (NetworkUtils.isNetworkAvailable(this)) {
            Logger.log("GetVideoCategory", "In.");

            // Only first-page loads show the dialog, so every later path hides it only when
            // isLoadMore is false.
            if (!isLoadMore) {
                progressDialog = AppUtils.showLoadingDialog(this);
            }

            // At BODY level OkHttp logs the full request and response bodies, including the
            // encrypted form fields.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);

            // A new client is built for every page request, with 30-second connect, write and read
            // timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build();

            final String token = (String) PrefManager.getInstance().getValue("pref_token");
            // Only whether a token exists is logged, never the token itself
            Logger.log("FirebaseInstanceId", "" + (token != null));

            // Sort order, page number and token are each passed through AppUtils.encryptString
            // before being sent.
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("Srt", AppUtils.encryptString(sortOrder))
                    .add("Pge", AppUtils.encryptString(String.valueOf(page)))
                    .add("Tkn", AppUtils.encryptString(token));
            // Both checks test for a non-empty id, so the Cat field is added only when categoryId
            // has text; with "" the request carries just Srt, Pge and Tkn.
            if (!categoryId.equals("") || !categoryId.isEmpty()) {
                formBuilder.add("Cat", AppUtils.encryptString(categoryId));
            }

            Logger.print("PAram", "Sort :" + sortOrder + "\tPageNo:" + page + "\tcat_id :" + categoryId);
            FormBody formBody = formBuilder.build();
            // enqueue returns at once; OkHttp calls onFailure or onResponse on a background
            // thread, which is why every UI change below is posted with runOnUiThread.
            client.newCall(new Request.Builder().url(Constants.serverUrl + "videoapp/APIV2/MainList.php?").post(formBody).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.log("GetVideoCategory", "onFailure." + e.getMessage());
                    runOnUiThread(() -> {
                        if (!isLoadMore) {
                            AppUtils.hideDialog(progressDialog);
                        } else {
                            // Undoes the increment made by the load-more callback. For example,
                            // after page 1 the callback sets currentPage to 2; if that request
                            // fails it goes back to 1, so the next trigger asks for page 2 again.
                            currentPage--;
                            adapter.resetLoadRequested();
                        }
                        Toast.makeText(CategoryListActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    try {
                        // The body is read here on the background thread because reading it does
                        // network I/O, and it can be read only once.
                        final String responseCallback = response.body().string();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Logger.log("responseCallback", "" + responseCallback);
                                    // The server reply is decrypted before JSON parsing; a failure
                                    // in either step lands in the catch at 333.
                                    String res = AppUtils.decryptKey(responseCallback);
                                    Logger.log("res", "" + res);
                                    final JSONObject object = new JSONObject(res);
                                    Logger.log("GetVideoCategory", "onResponse." + res);
                                    // getBoolean throws if "Success" is missing, which is handled
                                    // by the same catch as a decryption or parse failure and shows
                                    // the error toast.
                                    boolean mStatus = object.getBoolean("Success");
                                    if (mStatus) {
                                        Logger.log("GetVideoCategory", "mStatus." + mStatus);
                                        // This code already runs on the UI thread, so Android
                                        // executes this runnable immediately rather than queueing
                                        // it.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONArray jsonArray = object.getJSONArray("Rows");
                                                    Logger.log("VideoList", "Videos Length : " + jsonArray.length() + "\tmList : " + videoList.size());
                                                    // Stores the row count of this page alone; each
                                                    // response overwrites the value from the previous
                                                    // page.
                                                    PrefManager.getInstance().saveValue("PREF_VIDEO_ARRAY", jsonArray.length());
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        // Each field is read with getString, so a missing
                                                        // key throws JSONException and ends the loop; rows
                                                        // already added before that row stay in videoList.
                                                        JSONObject item = (JSONObject) jsonArray.get(i);
                                                        String id = item.getString("ID");
                                                        String effectName = item.getString("EffectName");
                                                        String effectSample = item.getString("EffectSample");
                                                        String effectThumb = item.getString("EffectThumb");
                                                        String effectView = item.getString("EffectView");
                                                        String effectUsed = item.getString("EffectUsed");
                                                        String effectZip = item.getString("EffectZip");
                                                        String date = item.getString("Date");
                                                        String videoW = item.getString("VideoW");
                                                        String videoH = item.getString("VideoH");
                                                        String videoD = item.getString("VideoD");
                                                        String isActive = item.getString("isActive");

                                                        Logger.log("JSONObject Encrypt", "In..ItemVideo==> " + effectSample + "\nItemImg==> " + effectThumb);
                                                        Logger.log("jsonArray...", "" + id + " <==> " + effectName);
                                                        Logger.log("jsonArray...", "" + id);

                                                        AdConfig effect = new AdConfig();

                                                        effect.setId(id);
                                                        effect.setEffectName(effectName);
                                                        effect.setEffectSample(effectSample);
                                                        effect.setEffectThumb(effectThumb);
                                                        effect.setEffectView(effectView);
                                                        effect.setEffectUsed(effectUsed);
                                                        effect.setEffectZip(effectZip);
                                                        effect.setVideoW(videoW);
                                                        effect.setDate(date);
                                                        effect.setVideoH(videoH);
                                                        effect.setVideoD(videoD);
                                                        effect.setIsActive(isActive);

                                                        videoList.add(effect);
                                                    }

                                                    Logger.log("jsonArray...", "size=> " + videoList.size());
                                                    // A first page attaches the adapter made in
                                                    // reloadList; later pages only notify the adapter
                                                    // that is already attached.
                                                    if (!isLoadMore) {
                                                        videoRecyclerView.setAdapter(adapter); // set adapter on recyclerview
                                                        adapter.notifyDataSetChanged();// Notify the adapter
                                                    } else {
                                                        Logger.log("setLoaded", "In ");
                                                        adapter.notifyDataSetChanged();
                                                        // For a further page the adapter's pending-load flag
                                                        // is cleared so scrolling can request the next page,
                                                        // and then pause is called.
                                                        adapter.resetLoadRequested();
                                                        adapter.pause();
                                                    }

                                                    if (!isLoadMore) {
                                                        AppUtils.hideDialog(progressDialog);
                                                    }

                                                    // The listener is replaced after every successful
                                                    // response, so only the latest one is registered and
                                                    // each trigger requests exactly one more page.
                                                    adapter.setLoadMoreListener(new Callback() {
                                                        @Override
                                                        public void onComplete() {
                                                            // A null loading row is inserted and removed at
                                                            // once. With 10 rows, the null goes in at index 10,
                                                            // the list briefly has 11 entries, and removing it
                                                            // reports index 10 again.
                                                            videoList.add(null);
                                                            adapter.notifyItemInserted(videoList.size() - 1);

                                                            //Remove loading item
                                                            videoList.remove(videoList.size() - 1);
                                                            adapter.notifyItemRemoved(videoList.size());

                                                            //Load data
                                                            currentPage++;
                                                            fetchVideos(currentPage, true);
                                                        }
                                                    });

                                                    // The check covers the whole list, so a further page
                                                    // with zero rows keeps the earlier rows visible;
                                                    // only an empty first page shows the no-data text.
                                                    if (videoList.size() == 0) {
                                                        Logger.log("mList", "JSONException.0");
                                                        noDataText.setVisibility(View.VISIBLE);
                                                        videoRecyclerView.setVisibility(View.GONE);
                                                    } else {
                                                        Logger.log("mList", "JSONException." + videoList.size());
                                                        noDataText.setVisibility(View.GONE);
                                                        videoRecyclerView.setVisibility(View.VISIBLE);
                                                    }

                                                } catch (JSONException e) {
                                                    // Parse errors inside the rows leave any rows
                                                    // already added in the list without notifying the
                                                    // adapter, and show no toast.
                                                    if (!isLoadMore) {
                                                        AppUtils.hideDialog(progressDialog);
                                                    }
                                                    Logger.log("GetAdsData", "JSONException." + e);
                                                }
                                            }
                                        });
                                    } else {
                                        // When the server reports failure, the user sees no toast;
                                        // only the server's "Msg" is logged, and a missing "Msg"
                                        // is caught and logged instead.
                                        runOnUiThread(() -> {
                                            if (!isLoadMore) {
                                                AppUtils.hideDialog(progressDialog);
                                            }
                                            try {
                                                Logger.log("Exception", "In..." + object.getString("Msg"));
                                            } catch (JSONException e) {
                                                Logger.log("Exception", "In..." + e.getMessage());
                                            }
                                        });
                                    }

                                } catch (Exception e) {
                                    // Reached when decryption, parsing or the "Success" lookup
                                    // fails; on a further page no dialog is open, so only the
                                    // toast is shown.
                                    if (!isLoadMore) {
                                        AppUtils.hideDialog(progressDialog);
                                    }
                                    Toast.makeText(CategoryListActivity.this, getString(R.string.msg_something_went_wrong), Toast.LENGTH_SHORT).show();
                                    Logger.log("Exception", "In..." + e.getMessage());
                                }

                            }
                        });
                    } catch (Exception e) {
                        // Runs on the OkHttp thread when reading the body fails; it hides whatever
                        // dialog progressDialog last held, whether or not this was a first-page
                        // request.
                        AppUtils.hideDialog(progressDialog);
                        Logger.log("Exception", "In..." + e.getMessage());
                    }
                }
            });
        } else {
            // Without a network connection no request is sent and no dialog is shown; only a toast
            // is displayed.
            Toast.makeText(this, getString(R.string.msg_error_internet), Toast.LENGTH_SHORT).show();
        }
    }
}

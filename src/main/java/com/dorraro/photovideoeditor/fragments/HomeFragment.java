/*
 * Shows a two-column staggered grid of effect entries that it fetches from a server page by page,
 * for one category and sort order. newInstance stores the category id and sort in the arguments.
 * onCreateView reads them back, loads a native ad into its container, prepares the grid and starts
 * the first fetch. fetchVideos posts a form whose values pass through AppUtils.encryptString,
 * decodes the reply on the UI thread, appends parsed AdConfig rows to videoList, and installs a
 * load-more listener that advances page and fetches again. The page field and the isLoadMore flag
 * decide when the loading dialog is shown and when page is rolled back after a failure.
 */
package com.dorraro.photovideoeditor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.adapters.EffectAdapter;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.Constants;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.MyApplication;
import com.dorraro.photovideoeditor.utils.NetworkUtils;
import com.dorraro.photovideoeditor.utils.PrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Set when the fragment attaches and cleared on detach, so it is only non-null while attached.
     */
    private Activity activity;
    /**
     * Shown only for a first-page request (isLoadMore false), and hidden on each outcome of that
     * request.
     */
    private Dialog progressDialog;
    ArrayList<Integer> indexes = new ArrayList<Integer>();
    private NestedScrollView nestedScrollView;
    private RecyclerView videoListView;
    private EffectAdapter adapter;
    private String pageSort;
    /**
     * Passed to the adapter in setupList; later pages are appended here and the adapter is
     * notified rather than rebuilt.
     */
    private ArrayList<AdConfig> videoList = new ArrayList();
    /**
     * One-based page number sent to the server; the load-more listener increments it and a failed
     * load-more request decrements it again.
     */
    private int page = 1;
    private String categoryId = "";

    /**
     * The keys "cat_id" and "pageSort" written here must match the keys that onCreateView reads
     * back.
     */
    public static Fragment newInstance(String id, String pageSort) {

        Bundle args = new Bundle();
        args.putString("cat_id", id);
        args.putString("pageSort", pageSort);

        HomeFragment fragments = new HomeFragment();
        fragments.setArguments(args);
        return fragments;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // getArguments() is only filled when the fragment was built through newInstance, so that
        // is the expected way to create it.
        categoryId = getArguments().getString("cat_id");
        pageSort = getArguments().getString("pageSort");
        Logger.log("cat_id", "In.." + categoryId);
        Logger.log("pageSort", "In.." + pageSort);


        FrameLayout mAdsNativeContain = (FrameLayout) view.findViewById(R.id.mAdsNativeContain);
        MyApplication.showNativeAd(getActivity(), mAdsNativeContain);

        nestedScrollView = view.findViewById(R.id.nestedScroll);
        videoListView = view.findViewById(R.id.rvVideoList);
        // Two columns laid out vertically, with items of uneven height allowed by the staggered
        // manager.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        videoListView.setLayoutManager(gridLayoutManager);
        // Turning off nested scrolling leaves scrolling to the surrounding NestedScrollView, which
        // is also handed to the adapter.
        videoListView.setNestedScrollingEnabled(false);

        setupList();

        return view;
    }

    /**
     * The adapter is created after fetchVideos is called, but the response is posted to the UI
     * thread, which is busy running this method, so the adapter always exists before the callback
     * uses it.
     */
    private void setupList() {
        videoList.clear();
        fetchVideos(page, false);
        adapter = new EffectAdapter(getActivity(), videoListView, videoList, nestedScrollView);
    }

    /**
     * isLoadMore false means the first page: a blocking dialog is shown and the adapter is
     * attached on success. isLoadMore true means a later page triggered by the adapter's load-more
     * listener.
     */
    public void fetchVideos(final int pageNumber, final boolean isLoadMore) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            Logger.log("GetVideoCategory", "In.");
            if (!isLoadMore) {
                progressDialog = AppUtils.showLoadingDialog(getActivity());
            }
            // BODY level logs the full request and response bodies, including the encrypted form
            // fields.
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            // A fresh client is built on each call, with connect, write and read each limited to
            // 30 seconds.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .build();

            // The token is read from preferences under "pref_token" and cast to String before it
            // is encrypted into the "Tkn" field.
            String token = (String) PrefManager.getInstance().getValue("pref_token");
            Logger.log("FirebaseInstanceId", "" + token);
            // Request parameters are sent encrypted
            FormBody.Builder bodyBuilder = new FormBody.Builder()
                    .add("Srt", AppUtils.encryptString(pageSort))
                    .add("Pge", AppUtils.encryptString(String.valueOf(pageNumber)))
                    .add("Tkn", AppUtils.encryptString(token));

            // Both tests check the same thing, so "Cat" is added only when a non-empty category id
            // was passed in.
            if (!categoryId.equals("") || !categoryId.isEmpty()) {
                bodyBuilder.add("Cat", AppUtils.encryptString(categoryId));
            }

            FormBody requestBody = bodyBuilder.build();

            // POSTs the form to a fixed path under Constants.serverUrl. enqueue returns at once
            // and delivers the result on an OkHttp background thread.
            httpClient.newCall(new Request.Builder()
                    .url(Constants.serverUrl + "videoapp/APIV2/MainList.php?")
                    .post(requestBody)
                    .build())
                    .enqueue(new Callback() {
                        // A connection or timeout failure. For the first page it only closes the
                        // dialog. For a later page it undoes the page++ done in the load-more
                        // listener: if page 3 fails, page returns to 2, so the next trigger asks
                        // for page 3 again. It also calls resetLoadRequested on the adapter.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Logger.log("GetVideoCategory", "onFailure." + e.getMessage());
                            if (!isLoadMore) {
                                AppUtils.hideDialog(progressDialog);
                            } else {
                                page--;
                                adapter.resetLoadRequested();
                            }
                        }

                        @Override
                        public void onResponse(Call call, final Response response) {
                            try {
                                // The body is read on the background thread because string()
                                // blocks and can only consume the body once. The parsing and list
                                // changes then run on the UI thread.
                                final String responseCallback = response.body().string();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            Logger.log("responseCallback", "" + responseCallback);

                                            // The raw reply goes through AppUtils.decryptKey
                                            // before parsing. The result must be a JSON object
                                            // with a boolean "Success", or the catch below runs.
                                            String res = AppUtils.decryptKey(responseCallback);

                                            Logger.log("res", "" + res);

                                            final JSONObject object = new JSONObject(res);
                                            Logger.log("GetVideoCategory", "onResponse." + res);
                                            final boolean mStatus = object.getBoolean("Success");

                                            // On success the rows are read from "Rows". Otherwise
                                            // the server's "Msg" is logged and the list is left
                                            // unchanged.
                                            if (mStatus) {
                                                Logger.log("GetVideoCategory", "mStatus." + mStatus);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            JSONArray jsonArray = object.getJSONArray("Rows");

                                                            int mSubListCount = jsonArray.length();
                                                            if (mSubListCount >= 10) {
                                                                int total = videoList.size() + jsonArray.length();
                                                                int totalGems = total - 10;

                                                                Logger.log("FAcebook", total + "\t" + totalGems + "\t" + videoList.size() + "\t" + jsonArray.length() + "\t" + mSubListCount);
                                                                int mValueGems1 = new Random().nextInt(Math.abs(total - totalGems)) + totalGems;
                                                                int mValueGems2 = new Random().nextInt(total - (totalGems + 1)) + (totalGems + 1);
                                                            } else if (mSubListCount >= 2) {
                                                                Random r = new Random();
                                                                int result = r.nextInt((mSubListCount - 1)) + 1;
                                                            }


                                                            Logger.log("VideoList", "Videos Length : " + jsonArray.length() + "\tmList : " + videoList.size());
                                                            // Stores the number of rows in this page, not the
                                                            // running total in videoList.
                                                            PrefManager.getInstance().saveValue("PREF_VIDEO_ARRAY", jsonArray.length());

                                                            // Each row must carry all twelve string fields. A
                                                            // missing key throws JSONException, which is handled
                                                            // by the catch below, and rows added before it stay
                                                            // in videoList.
                                                            for (int i = 0; i < jsonArray.length(); i++) {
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

                                                            // The first page attaches the adapter to the grid. A
                                                            // later page only notifies it, then calls
                                                            // resetLoadRequested and pause on the adapter.
                                                            if (!isLoadMore) {
                                                                videoListView.setAdapter(adapter);
                                                                adapter.notifyDataSetChanged();
                                                            } else {
                                                                Logger.log("setLoaded", "In ");
                                                                adapter.notifyDataSetChanged();
                                                                adapter.resetLoadRequested();
                                                                adapter.pause();
                                                            }


                                                            // For the first page, the dialog is closed only
                                                            // after the rows are in the list and the adapter is
                                                            // attached.
                                                            if (!isLoadMore) {
                                                                AppUtils.hideDialog(progressDialog);
                                                            }

                                                            // The listener is replaced after each successful
                                                            // page, so it always belongs to the latest response.
                                                            // It is not installed until the first page succeeds.
                                                            adapter.setLoadMoreListener(new com.dorraro.photovideoeditor.callbacks.Callback() {
                                                                @Override
                                                                public void onComplete() {
                                                                    // A null entry is briefly inserted and then removed
                                                                    // at the same index. With 20 rows, null goes in at
                                                                    // index 20 and notifyItemInserted(20) fires; it is
                                                                    // then removed, notifyItemRemoved(20) fires, and 20
                                                                    // rows remain before the next request.
                                                                    videoList.add(null);
                                                                    adapter.notifyItemInserted(videoList.size() - 1);
                                                                    videoList.remove(videoList.size() - 1);
                                                                    adapter.notifyItemRemoved(videoList.size());
                                                                    // page is incremented before the call, so the
                                                                    // request carries the next page number. onFailure
                                                                    // rolls it back if that request fails.
                                                                    page++;
                                                                    fetchVideos(page, true);
                                                                }
                                                            });

                                                        } catch (JSONException e) {
                                                            if (!isLoadMore) {
                                                                AppUtils.hideDialog(progressDialog);
                                                            }
                                                            Logger.log("GetAdsData", "JSONException." + e);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // A reply with Success false: the dialog is closed
                                                // for the first page. If "Msg" is absent, its
                                                // JSONException is only logged.
                                                getActivity().runOnUiThread(() -> {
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
                                            if (!isLoadMore) {
                                                AppUtils.hideDialog(progressDialog);
                                            }
                                            Logger.log("Exception", "In..." + e.getMessage());
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                AppUtils.hideDialog(progressDialog);
                                Logger.log("Exception", "In..." + e.getMessage());
                            }
                        }
                    });
        } else {
            // Without a network connection no request is made and only a short toast is shown.
            Toast.makeText(getActivity(), getString(R.string.msg_error_internet), Toast.LENGTH_SHORT).show();
        }
    }
}

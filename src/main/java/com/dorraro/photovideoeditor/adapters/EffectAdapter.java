/*
 * Fills a staggered grid with effect cards, progress rows and banner-ad rows, all drawn from one
 * list of AdConfig items. getItemViewType picks the kind of each row: 0 is a card, 1 is progress
 * for a null item and 2 is a banner. onCreateViewHolder then inflates the matching layout and
 * onBindViewHolder fills it. A scroll listener on the enclosing NestedScrollView calls the
 * load-more callback when the bottom is reached and sets loadRequested. That flag blocks further
 * calls until resetLoadRequested clears it, and it also decides whether the progress row shows.
 * The items list is kept by reference, not copied.
 */
package com.dorraro.photovideoeditor.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.activities.FullScreenActivity;
import com.dorraro.photovideoeditor.callbacks.Callback;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.utils.AppUtils;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.MyApplication;

import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * lastVisible, firstVisible and visibleThreshold are rewritten on each scroll to the bottom.
     * The value 5 only holds until the first such scroll.
     */
    private int lastVisible;
    private int firstVisible;
    private int visibleThreshold = 5;
    private Activity activity;
    private ArrayList<AdConfig> items;
    /**
     * Set once a load-more request is sent and cleared only by resetLoadRequested. While it is
     * set, reaching the bottom again sends no new request and a bound progress row stays visible.
     */
    private boolean loadRequested;
    private Callback loadMoreListener;
    private final int spanCount = 2;
    private ArrayList<AdConfig> pendingItems;
    private boolean paused = false;
    private int selectedPosition = -1;

    public EffectAdapter(final Activity activity, RecyclerView recyclerView, ArrayList<AdConfig> items, NestedScrollView nestedScrollView) {
        pendingItems = new ArrayList<>();
        this.activity = activity;
        this.items = items;
        // The RecyclerView must already use a StaggeredGridLayoutManager. Any other manager throws
        // ClassCastException here.
        final StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        nestedScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // The scroll view's last child is its content, and diff is how far that content's
            // bottom lies below the visible area. A diff of 0 means the view is scrolled fully
            // down; for example, a content bottom of 2400 with height 1800 and scrollY 600 gives
            // 0.
            View view = nestedScrollView.getChildAt(nestedScrollView.getChildCount() - 1);

            int diff = (view.getBottom() - (nestedScrollView
                    .getHeight() + nestedScrollView
                    .getScrollY()));
            Logger.log("scrollView", "In" + diff);
            // Scrolled to the bottom: request more items once.
            if (diff == 0) {
                Logger.log("scrollView", "In_1" + diff);
                // Despite the names, visibleThreshold becomes the number of laid-out children and
                // lastVisible the total item count. A request is sent when the total is at most
                // the first visible position plus the child count. For example, 20 items with
                // first visible 14 and 8 children gives 20 <= 22, so it loads.
                visibleThreshold = layoutManager.getChildCount();
                lastVisible = layoutManager.getItemCount();
                // Passing null lets the layout manager allocate an array with one entry per span.
                // Only the first span's position is used.
                int[] positions = layoutManager.findFirstVisibleItemPositions(null);
                if (positions != null && positions.length > 0) {
                    firstVisible = positions[0];
                }
                if (!loadRequested && (lastVisible <= firstVisible + visibleThreshold)) {
                    Logger.log("scrollView", "In_2 => " + lastVisible);
                    // loadRequested is set even when no listener is registered. A listener added
                    // later then gets no call until resetLoadRequested runs.
                    if (loadMoreListener != null) {

                        loadMoreListener.onComplete();
                    }

                    loadRequested = true;
                }
            }
        });
    }

    public void setLoadMoreListener(Callback loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Card and title backgrounds cycle through these six drawables by position. For example,
     * position 7 uses the second one, since 7 % 6 = 1.
     */
    private int[] backgroundResources = {R.drawable.bg_main_item_bottom_1, R.drawable.bg_main_item_bottom_2,
            R.drawable.bg_main_item_bottom_3, R.drawable.bg_main_item_bottom_4, R.drawable.bg_main_item_bottom_5,
            R.drawable.bg_main_item_bottom_6};

    @Override
    public int getItemViewType(int position) {


        // isLoaded decides which ad view is checked: the AdMob view when true, otherwise the
        // Facebook view. If that view is a banner AdView the type is 2. Anything else, including a
        // null view, gives the card type 0.
        AdConfig item = items.get(position);
        if (item == null) {
            return 1;
        }
        if (item.isLoaded()) {
            View view = item.getAdMobView();
            if (view instanceof AdView) {
                return 2;
            } else {
                return 0;
            }

        } else {
            View view = item.getFacebookView();

            if (view instanceof com.facebook.ads.AdView) {

                return 2;
            } else {

                return 0;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View itemLayoutView = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
            return new EffectViewHolder(itemLayoutView);
        }
        if (viewType == 1) {
            View progressView = LayoutInflater.from(activity).inflate(R.layout.item_progress, parent, false);
            Logger.log("LoadingAdapter", "LoadingAdapter-----------------------------------------------------------***\tBind");
            return new LoadingViewHolder(progressView);
        }
        if (viewType == 2) {
            Logger.log("AdViewHolder", "AdViewHolder-----------------------------------------------------------***\tBind");
            View progressView = LayoutInflater.from(activity).inflate(R.layout.item_banner_ads, parent, false);
            return new AdViewHolder(progressView);
        }
        // getItemViewType only produces 0, 1 and 2, so this return is reached only for other view
        // types.
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
          final AdConfig item = items.get(position);
        if (holder instanceof EffectViewHolder) {
            final EffectViewHolder itemViewHolder = (EffectViewHolder) holder;
            // Card width is half the full display width in pixels, minus 26 dp as converted by
            // AppUtils.dpToPx. For example, a 1080 px screen gives 540, and subtracting 78 gives
            // 462.
            int widthP = (int) ((Resources.getSystem().getDisplayMetrics().widthPixels / 2) - AppUtils.dpToPx(activity, 26));
            // Height keeps the ratio videoH to videoW, both parsed as integers. For example,
            // widthP 462 with "16" and "9" gives 16*462/9 = 821 after integer division.
            // Non-numeric text throws NumberFormatException, and a width of "0" throws
            // ArithmeticException.
            int heightP = (Integer.parseInt(item.getVideoH()) * widthP) / Integer.parseInt(item.getVideoW());

            // The cover card gets the computed size so the cell matches the video's aspect ratio
            // before the thumbnail arrives.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthP, heightP);
            itemViewHolder.coverCard.setLayoutParams(layoutParams);

            itemViewHolder.title.setText(item.getEffectName());

            itemViewHolder.root.setBackgroundResource(backgroundResources[position % backgroundResources.length]);
            itemViewHolder.title.setBackgroundResource(backgroundResources[position % backgroundResources.length]);

            // Glide first shows a preview at 60% of full size, and requests the full image at the
            // card's exact pixel size.
            Glide.with(activity).load(item.getEffectThumb()).thumbnail(0.6f).apply(new com.bumptech.glide.request.RequestOptions().override(widthP, heightP)).into(itemViewHolder.image);

            // Open the full-screen page when the card is clicked
            itemViewHolder.mainCard.setOnClickListener(view -> {

                // setOnline(false) changes the item held in the list itself before it is passed
                // on, so later binds see the changed value.
                item.setOnline(false);
                MyApplication.showInterstitialThenStart(activity, FullScreenActivity.class, true, item);

            });
        } else if (holder instanceof LoadingViewHolder) {
            Logger.log("LoadingAdapter", "LoadingAdapter-----------------------------------------------------------***");

            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The progress row is shown while a load request is pending and hidden otherwise.
            if (loadRequested) {
                loadingViewHolder.progressContainer.setVisibility(View.VISIBLE);
            } else {
                loadingViewHolder.progressContainer.setVisibility(View.GONE);
            }
        } else if (holder instanceof AdViewHolder) {
            Logger.log("AdViewHolder", "AdViewHolder-----------------------------------------------------------***");

            AdViewHolder adViewHolder = (AdViewHolder) holder;
            // As in getItemViewType, isLoaded picks which network's view is attached.
            if (items.get(position).isLoaded()) {

                Logger.log("AdMob", "AdMob Ads Call AddBanner()");
                AdView adView = items.get(position).getAdMobView();
                // A view can have only one parent. So the container is emptied and the ad view is
                // detached from any earlier parent before it is added. Otherwise addView throws
                // IllegalStateException when a recycled row or another container still holds the
                // view.
                adViewHolder.adContainer.removeAllViews();
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adViewHolder.adContainer.addView(adView);

            } else {

                Logger.log("facebook", "facebook Ads Call AddBanner()");
                com.facebook.ads.AdView adView = items.get(position).getFacebookView();
                adViewHolder.adContainer.removeAllViews();
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adViewHolder.adContainer.addView(adView);
            }
        }


    }

    /**
     * Holds the container that receives an already created banner view.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout adContainer;

        AdViewHolder(View view) {
            super(view);
            adContainer = (RelativeLayout) view.findViewById(R.id.bannerAds);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds the progress frame, whose visibility follows loadRequested at bind time.
     */
    protected class LoadingViewHolder extends RecyclerView.ViewHolder {
        FrameLayout progressContainer;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressContainer = (FrameLayout) itemView.findViewById(R.id.fl_item_progress);
        }
    }

    /**
     * Holds the views of one effect card. coverCard is resized for each item in onBindViewHolder.
     */
    public class EffectViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private CardView mainCard, coverCard;
        private TextView title;
        private RelativeLayout root;

        EffectViewHolder(View v) {
            super(v);
            image = itemView.findViewById(R.id.ivImageView);
            mainCard = itemView.findViewById(R.id.mainCardView);
            coverCard = itemView.findViewById(R.id.coverCardView);
            title = itemView.findViewById(R.id.txtEffectName);
            root = itemView.findViewById(R.id.rootLayout);
        }
    }

    /**
     * Call this after new items arrive so that reaching the bottom can trigger the next load-more
     * request. A progress row only changes visibility when it is bound again.
     */
    public void resetLoadRequested() {
        loadRequested = false;
    }

    public void pause() {
        this.paused = true;
    }
}

/*
 * Home screen with a horizontal category strip read from PrefManager, a sort drop-down, and a
 * HomeFragment in CatFrameLayout. loadCategories builds Info items from indexed preference keys,
 * then shows the first fragment in the default popular order. Each sort choice maps its menu
 * position to an order string and replaces the fragment with a new one built from categoryId and
 * that order. openCategory reads the same indexed keys to open CategoryListActivity after an
 * interstitial.
 */
package com.dorraro.photovideoeditor.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.magicvideomaker.photovideoeditor.R;
import com.dorraro.photovideoeditor.PowerMenu.CustomPowerMenu;
import com.dorraro.photovideoeditor.PowerMenu.ItemSelectListener;
import com.dorraro.photovideoeditor.PowerMenu.MenuAnimation;
import com.dorraro.photovideoeditor.adapters.SortMenuAdapter;
import com.dorraro.photovideoeditor.adapters.TabAdapter;
import com.dorraro.photovideoeditor.models.AdConfig;
import com.dorraro.photovideoeditor.models.DrawableItem;
import com.dorraro.photovideoeditor.models.Info;
import com.dorraro.photovideoeditor.fragments.HomeFragment;
import com.dorraro.photovideoeditor.utils.Logger;
import com.dorraro.photovideoeditor.utils.MyApplication;
import com.dorraro.photovideoeditor.utils.PrefManager;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity {
	private ImageView sortButton;
	private RecyclerView categoryList;
	private FrameLayout categoryFrame;
	private TabAdapter categoryAdapter;
	private CustomPowerMenu sortMenu;
	private ArrayList<Info> categories = new ArrayList<>();
	private String sortOrder = "popular";
	private int sortIndex = 0;
	private String categoryId = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_home);
		setupViews();
	}


	/**
	 * Throws unconditionally, so any call crashes the activity.
	 */
	public void forceCrash(View view) {
		throw new RuntimeException("This is a crash");
	}

	private void setupViews() {
		sortButton = (ImageView) findViewById(R.id.imgSort);
		categoryList = (RecyclerView) findViewById(R.id.catList);
		categoryFrame = (FrameLayout) findViewById(R.id.CatFrameLayout);
		loadCategories();

		// Items are added in the order popular, newest, oldest, random, which matches the
		// positions applySort maps.
		sortMenu = new CustomPowerMenu
				.Builder<>(HomeActivity.this, new SortMenuAdapter())
				.addItem(new DrawableItem(getResources().getDrawable(R.drawable.ic_popular), "Popular"))
				.addItem(new DrawableItem(getResources().getDrawable(R.drawable.ic_newest), "Newest"))
				.addItem(new DrawableItem(getResources().getDrawable(R.drawable.ic_old), "Oldest"))
				.addItem(new DrawableItem(getResources().getDrawable(R.drawable.ic_random), "Random"))
				.setOnMenuItemClickListener(new ItemSelectListener<DrawableItem>() {
					@Override
					public void onItemSelected(int position, DrawableItem item) {
						sortMenu.dismiss();
						// Passes HomeActivity itself as the target, with an empty AdConfig, before
						// the sort is applied here.
						MyApplication.showInterstitialThenStart(HomeActivity.this, HomeActivity.class, false, new AdConfig());
						applySort(position);
					}
				})
				.setAnimation(MenuAnimation.ELASTIC_TOP_RIGHT)
				.setMenuRadius(10.0f)
				.setMenuShadow(10.0f)
				.build();

		sortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sortMenu.showAsDropDown(sortButton);
			}
		});
	}

	private void loadCategories() {
		// The count under PREF_CATEGORY_ARRAY must be stored as an Integer. Categories are then
		// read from KEY_CAT_ID, KEY_CAT_NAME and KEY_CAT_IMAGE with suffixes 0 to count minus 1.
		int count = (int) PrefManager.getInstance().getValue("PREF_CATEGORY_ARRAY");
		for (int i = 0; i < count; i++) {
			String id = (String) PrefManager.getInstance().getValue("KEY_CAT_ID" + i);
			String name = (String) PrefManager.getInstance().getValue("KEY_CAT_NAME" + i);
			String image = (String) PrefManager.getInstance().getValue("KEY_CAT_IMAGE" + i);
			Info info = new Info();
			info.setId(id);
			info.setName(name);
			info.setThumbPath(image);
			categories.add(info);
		}

		categoryAdapter = new TabAdapter(this, categories);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false);
		categoryList.setLayoutManager(linearLayoutManager);
		categoryList.setItemAnimator(new DefaultItemAnimator());
		categoryList.setAdapter(categoryAdapter);
		// -1 matches no branch in applySort, so the first fragment uses the initial popular order.
		applySort(-1);
	}


	@Override
	public void onPause() {
		super.onPause();
		Logger.debug("ActivityLifeCycle", "----------------onPause :");
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("ActivityLifeCycle", "----------------onResume :");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("ActivityLifeCycle", "----------------onDestroy :");
	}


	/**
	 * position indexes the same preference keys as loadCategories, so it must be below the stored
	 * count.
	 */
	public void openCategory(int position) {
		String id = (String) PrefManager.getInstance().getValue("KEY_CAT_ID" + position);
		String name = (String) PrefManager.getInstance().getValue("KEY_CAT_NAME" + position);

		Info info = new Info();
		info.setId(id);
		info.setName(name);

		MyApplication.showInterstitialThenStart(this, CategoryListActivity.class, true, info);
	}


	/**
	 * The parameter shadows the field of the same name, which stays 0. For example, position 2
	 * sets oldest. An index outside 0 to 3 keeps the previous order but still replaces the
	 * fragment. categoryId stays the empty string throughout this class.
	 */
	private void applySort(int sortIndex) {
		if (sortIndex == 0) {
			sortOrder = "popular";
		} else if (sortIndex == 1) {
			sortOrder = "newest";
		} else if (sortIndex == 2) {
			sortOrder = "oldest";
		} else if (sortIndex == 3) {
			sortOrder = "random";
		}

		// Replacing rather than adding keeps a single HomeFragment in the frame, tagged with the
		// app name.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.CatFrameLayout,
						HomeFragment.newInstance(categoryId, sortOrder),
						getString(R.string.app_name)
				)
				.commit();
	}
}

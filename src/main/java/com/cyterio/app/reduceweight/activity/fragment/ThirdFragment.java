/*
 * Shows three community tab pages, for praise ranking, slimming ranking and the user's group, in a
 * ViewPager tied to a ViewPagerIndicator. Each onCreateView finds the pager and indicator, then
 * rebuilds the pages, the adapter and the tab titles. Titles and pages are matched by position, so
 * the two lists must keep the same order and length.
 */
package com.cyterio.app.reduceweight.activity.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyterio.app.reduceweight.R;
import com.cyterio.app.reduceweight.selfdefineui.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThirdFragment extends BaseFragment {
	/**
	 * The adapter reads both its page count and its pages from this list.
	 */
	private List<Fragment> mcommunitTabContents = new ArrayList<Fragment>();
	/**
	 * The tab titles: index 0 is praise ranking, 1 slimming ranking and 2 my group. They are
	 * matched to pages by index.
	 */
	private List<String> mcommunitDatas = Arrays.asList(
			"表杨排名", "瘦身排名","我的群组");
	private ViewPagerIndicator communitIndicator;
	private ViewPager mcommunitViewPager;
	private FragmentPagerAdapter mcommunitAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_third, container, false);
		initUI(view);
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	private void initUI(View v) {
		mcommunitViewPager = (ViewPager) v.findViewById(R.id.communitviewpager);
		communitIndicator = (ViewPagerIndicator) v
				.findViewById(R.id.communit_indicator);
	}

	private void initData() {
		// A view built again on the same instance starts the tabs afresh instead of adding three more.
		mcommunitTabContents.clear();
		PraiseRankingFragment praiserankingfragment = new PraiseRankingFragment();
		mcommunitTabContents.add(praiserankingfragment);
		
		
		ReduceRankingFragment reducerankingfragment = new ReduceRankingFragment();
		mcommunitTabContents.add(reducerankingfragment);
		
		MyGroupFragment mygroupfragment = new MyGroupFragment();
		mcommunitTabContents.add(mygroupfragment);

		// getItem hands back the instances built above rather than creating new ones. The pager
		// uses this fragment's child fragment manager, so its pages go and come back with this view.
		mcommunitAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return mcommunitTabContents.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mcommunitTabContents.get(position);
			}
		};

		// The titles are set before the pager is linked. The 0 passed to setViewPager selects the
		// first tab, praise ranking, as the starting page.
		communitIndicator.setTabItemTitles(mcommunitDatas);
		mcommunitViewPager.setAdapter(mcommunitAdapter);
		communitIndicator.setViewPager(mcommunitViewPager, 0);
	}
}

/*
 * Subclasses build their page view in setContentView, which onCreateView calls with its own three
 * arguments; the view returned becomes the fragment's view.
 */
package com.caltavia.rmt.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page fragment builds its view in setContentView.
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null return leaves the fragment without a view.
		return setContentView(inflater, container, savedInstanceState);
	}

	public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}

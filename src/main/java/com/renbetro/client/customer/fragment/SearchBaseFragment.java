/*
 * Base for search fragments: at creation it stores the host activity in mActivity, enables the
 * options menu, then calls the empty initActionBar hook that subclasses may override.
 */
package com.renbetro.client.customer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public abstract class SearchBaseFragment extends BaseFragment implements View.OnClickListener {
	protected Activity mActivity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		setHasOptionsMenu(true);
		initActionBar(savedInstanceState);
	}
	
	protected void initActionBar(Bundle savedInstanceState){
	}
}

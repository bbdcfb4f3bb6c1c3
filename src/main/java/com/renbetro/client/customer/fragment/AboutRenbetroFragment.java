/*
 * Builds the about screen: a common title bar whose left button closes the host activity, and a
 * text showing the build's version name.
 */
package com.renbetro.client.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetro.client.customer.BuildConfig;
import com.renbetro.client.customer.R;

/**
 * About us: the app's name and version.
 */
public class AboutRenbetroFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_renbetro, container, false);

        setCommonTitle(view, new OnLeftClickListener() {
            @Override
            public void onLeftClick() {
                // The left action finishes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        }, getResources().getString(R.string.mine_about_us), null, null, null);

        TextView tvVersion = (TextView) view.findViewById(R.id.tv_version_about);
        // The version string resource takes VERSION_NAME as its format argument, so the text
        // follows the build.
        tvVersion.setText(getResources().getString(R.string.mine_about_version, BuildConfig.VERSION_NAME));
        return view;
    }
}

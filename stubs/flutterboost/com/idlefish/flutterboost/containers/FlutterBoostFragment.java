/* A plain stand-in for FlutterBoost 3.x (no Flutter engine here; the Dart pages are not in the tree), written for this project from its callers; not the vendor's code. */
package com.idlefish.flutterboost.containers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/** A fragment hosting one Flutter page; here it shows the name and parameters of the page it stands for. */
public class FlutterBoostFragment extends Fragment {
    private static final String ARG_URL = "url";
    private static final String ARG_URL_PARAM = "url_param";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A text of the page name and parameters, not the rendered Flutter page.
        TextView page = new TextView(inflater.getContext());
        page.setText("Flutter 页面 " + getUrl() + " " + getUrlParams());
        return page;
    }

    public String getUrl() {
        return requireArguments().getString(ARG_URL);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getUrlParams() {
        return (Map<String, Object>) requireArguments().getSerializable(ARG_URL_PARAM);
    }

    public static class CachedEngineFragmentBuilder {
        private String url;
        private HashMap<String, Object> params;

        public CachedEngineFragmentBuilder url(String url) {
            this.url = url;
            return this;
        }

        public CachedEngineFragmentBuilder urlParams(Map<String, Object> params) {
            this.params = params == null ? null : new HashMap<>(params);
            return this;
        }

        public FlutterBoostFragment build() {
            Bundle args = new Bundle();
            args.putString(ARG_URL, url);
            args.putSerializable(ARG_URL_PARAM, params);
            FlutterBoostFragment fragment = new FlutterBoostFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}

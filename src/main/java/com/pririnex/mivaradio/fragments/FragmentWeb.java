/*
 * Displays a web page in a WebView created in code, taking the URL and the JavaScript switch from
 * the fragment's arguments so they survive re-creation.
 */
package com.pririnex.mivaradio.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows a web page inside the app; links open in the same WebView.
 */
public class FragmentWeb extends Fragment {

    private static final String URL = "url", JAVASCRIPT = "javascript";

    /**
     * Fragments must be built through this factory: onCreateView reads both arguments, and a
     * fragment made with the bare constructor has none.
     */
    public static FragmentWeb newInstance(String url, boolean javascript) {
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putBoolean(JAVASCRIPT, javascript);
        FragmentWeb fragment = new FragmentWeb();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // JavaScript stays off unless the caller passed true.
        webView.getSettings().setJavaScriptEnabled(getArguments().getBoolean(JAVASCRIPT));
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(URL));
        return webView;
    }
}

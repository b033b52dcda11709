/*
 * Opens a web page under a title inside an SDK activity. The Builder collects the url and title
 * and starts the activity with HtmlFragment as its entry fragment and both values as arguments.
 * onCreateView reads them back to fill the title view and load the WebView.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.m4399.operate.ResourceHelper;

/**
 * Shows a web page under its title; opened through {@link #builder()}.
 */
public class HtmlFragment extends AbsFragment {
    /**
     * Argument keys shared by Builder.show and onCreateView.
     */
    private static final String KEY_URL = "HtmlFragment.KEY_URL";
    private static final String KEY_TITLE = "HtmlFragment.KEY_TITLE";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.layout("m4399_ope_html_fragment"), container, false);
        // Throws if the fragment was created without arguments, so it depends on being opened
        // through Builder.show.
        Bundle args = requireArguments();
        ((TextView) view.findViewById(ResourceHelper.id("m4399_ope_id_tv_title"))).setText(args.getString(KEY_TITLE));
        WebView webView = view.findViewById(ResourceHelper.id("m4399_ope_id_webview"));
        // Pages the page links to open here too, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(args.getString(KEY_URL));
        return view;
    }

    public static class Builder {
        private String url;
        private String title;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Opens the page in the SDK's activity of the given class.
         */
        public void show(Activity activity, Class<? extends AbsActivity> clazz) {
            // A url or title never set on the builder is passed as null.
            AbsActivity.start(activity, clazz).setEntryFragment(HtmlFragment.class)
                    .putArg(KEY_URL, url).putArg(KEY_TITLE, title).launch();
        }
    }
}

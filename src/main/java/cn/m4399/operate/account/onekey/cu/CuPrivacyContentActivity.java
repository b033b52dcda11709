/*
 * Shows a privacy agreement page in a WebView with a title bar and a progress bar, using the
 * layout from the plugin's UI config. The page address and title come from intent extras, with a
 * string resource as the default address. The WebView is hidden while a page loads and shown when
 * it finishes. On destroy its history, form data, cache and all cookies are cleared.
 */
package cn.m4399.operate.account.onekey.cu;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.OneKeyUiConfig;
import cn.m4399.operate.ResourceHelper;

import component.ComponentRegistry;

public class CuPrivacyContentActivity extends FragmentActivity {
    /**
     * Unlike the login screen's version, this one expects the view to exist.
     */
    private void bindClick(int id, View.OnClickListener listener) {
        View view = findViewById(id);
        view.setClickable(true);
        view.setFocusable(true);

        view.setOnClickListener(listener);
    }

    /**
     * Read fresh on each call from the registered plugin, which must be a UnicomConfigProvider.
     */
    private OneKeyUiConfig getUiConfig() {
        ComponentRegistry registry = ComponentRegistry.getInstance();
        return ((UnicomConfigProvider) registry.getPlugin()).getUiConfig();
    }

    private void setupWebView() {
        TextView title = findViewById(ResourceHelper.id("ct_account_webview_title"));
        // Without the title extra, the layout's own title text stays.
        if (getIntent() != null && getIntent().getStringExtra("UcPrivacyContentActivity.KEY_TITLE") != null) {
            title.setText(getIntent().getStringExtra("UcPrivacyContentActivity.KEY_TITLE"));
        }

        bindClick(ResourceHelper.id("ct_account_webview_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final WebView webView = findViewById(ResourceHelper.id("ct_account_webview"));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                final ProgressBar progressBar = findViewById(ResourceHelper.id("ct_account_progressbar_gradient"));
                // At 100 the bar is filled and then hidden 400 ms later, so the full bar is
                // briefly visible. Any lower value makes it visible again, which covers the next
                // page load.
                if (progress == 100) {
                    progressBar.setProgress(progress);
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 400);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(progress);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The page stays invisible from the start to the finish of each load, so partly
                // drawn content is not shown.
                webView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webView.setVisibility(View.VISIBLE);
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // The entry extra overrides the default agreement address from resources.
        String url = getIntent() != null
                && getIntent().getStringExtra("UcPrivacyContentActivity.KEY_ENTRY") != null
                ? getIntent().getStringExtra("UcPrivacyContentActivity.KEY_ENTRY")
                : getString(ResourceHelper.string("m4399_login_privacy_protocol_unicom"));
        webView.loadUrl(url);
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(getUiConfig().getEnterAnim(), getUiConfig().getExitAnim());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getUiConfig().getPrivacyLayout());

        setupWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final WebView webView = findViewById(ResourceHelper.id("ct_account_webview"));
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        // removeAllCookie wipes every cookie held by the app's CookieManager, not only those set
        // by this page.
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.removeSessionCookie();
        manager.removeAllCookie();
    }
}

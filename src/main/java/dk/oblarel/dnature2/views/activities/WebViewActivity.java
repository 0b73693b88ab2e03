package dk.oblarel.dnature2.views.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.oblarel.dnature2.R;

/**
 * Shows one web page (the shop page of a POI theme). String extras: "extraTitle", shown in the
 * action bar, and "extraUrl", the page to load.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void sendToGoogleAnalytics() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setActionBarTitle(getIntent().getStringExtra("extraTitle"));

        WebView webView = (WebView) findViewById(R.id.webView);
        // Links on the page open in this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("extraUrl"));
    }
}

package com.briledor.android.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util.AllowedHosts;
import app.util.LoggingUtils;
import app.util.NetworkUtil;
import app.util.UserAgentUtils;
import app.analytics.AnalyticsHelper;
import app.action.dispatch.LauncherBundles;
import app.action.dispatch.VendorPackages;

import java.net.URL;
import java.util.Locale;

public class WebViewActivity extends Activity {
	/**
	 * Used to check whether the keyboard was visible or not. If it was visible,
	 * the keyboard will be opened again when the activity is resumed.
	 */
	public boolean keyboardWasVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.launcher_pho_activity_web_search);
		} catch (InflateException e) {
			AnalyticsHelper.logThrowable(e);
			Log.e("WebViewActivity", "onCreate: ", e);
			finish();
			return;
		}

		loadUrlFromIntent(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadUrlFromIntent(getIntent());
	}

	@Override
	public void onPause() {
		if (isKeyboardVisible()) {
			keyboardWasVisible = true;
			// Keyboard is visible so hide it.
			View webviewView = findViewById(R.id.web_search_activity_webview);

			if (webviewView != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(webviewView.getWindowToken(), 0);
			}
		} else {
			keyboardWasVisible = false;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (keyboardWasVisible) {
			keyboardWasVisible = false;

			// show the keyboard again
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Tells if the keyboard is visible or not
	 * 
	 * @return Returns true if the keyboard is visible, otherwise false
	 */
	public final boolean isKeyboardVisible() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		return imm.isAcceptingText();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void loadUrlFromIntent(Intent intent) {
		final WebView webView = findViewById(R.id.web_search_activity_webview);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);

		WebSettings webSettings = webView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(true);
		webView.stopLoading();
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													String url) {
				if (isInternalUrl(WebViewActivity.this, url)) {
					// This is an internal url
					view.loadUrl(url);
					return false;
				}

				// This is an external url.
				Intent intent = new Intent(Intent.ACTION_VIEW);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setData(Uri.parse(url));
		        
		        try {
		        	startActivity(intent);
		        	return true;
		        }
		        catch (Exception e) {
		        	return false;
		        }
			}
		});


        String url;

        if (intent != null && "com.briledor.android.launcher.START_WEB_SEARCH".equals(intent.getAction())) {
            url = "https://www.portal.example/search_smartphone";
        } else if (intent != null && "com.briledor.android.launcher.START_WEATHER".equals(intent.getAction())) {

            url = "https://www.portal.example/meteo";

            if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
                float lat = intent.getFloatExtra("latitude", 0);
                float lon = intent.getFloatExtra("longitude", 0);
                if (0 != lat || 0 != lon) {
                    String addOnUrl = "?input_lat=" + lat + "&input_lon=" + lon;
                    url += addOnUrl;
                }
            }

            LoggingUtils.logDebug("WebViewActivity", "url=" + url);

        } else if (intent != null && "com.briledor.android.launcher.START_USER_MANUAL".equals(intent.getAction())) {
            url = "https://www.portal.example/link/portal/smartphone-tutorials";
        } else if (intent != null && intent.getDataString() != null) {
            url = intent.getDataString();
            if (!isWebScheme(Uri.parse(url).getScheme())) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        if (isSpecialUrl(url)) {
            String newUserAgent = webSettings.getUserAgentString() + " " + UserAgentUtils.Companion.buildUserAgent(this);
            webSettings.setUserAgentString(newUserAgent);
        }

        LauncherBundles.openInternalWebview(this, url);
        webView.loadUrl(url);

        if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            if (url != null && url.startsWith("https://www.portal.example/search_smartphone")) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }

    }


    /**
     * Returns <code>true</code> if the host of the <code>url</code> is one of the domains that get the
     * custom user agent (or a sub-domain of one), and <code>false</code> otherwise.
     *
     * @param url the URL to be tested
     * @return <code>true</code> if the host of the <code>url</code> is on one of these domains,
     * and <code>false</code> otherwise.
     */
    public final boolean isSpecialUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !isWebScheme(uri.getScheme())) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);

        for (String key : AllowedHosts.Companion.getDomains()) {
            if (key == null || key.isEmpty()) {
                continue;
            }
            String domain = key.toLowerCase(Locale.ROOT);
            if (domain.startsWith(".")) {
                domain = domain.substring(1);
            }
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }

        return false;
    }

    private static boolean isWebScheme(String scheme) {
        return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }
    /**
     * Tells if an url is located on one of the internal hosts or not.
     * 
     * @return Return {@code true} if the url is on an internal host,
     *         {@code false} otherwise.
     */
    public static boolean isInternalUrl(WebViewActivity webviewActivity, final String url) {
        return webviewActivity.isInternalHost(url);
    }

    /**
	 * Tells if the host of an url is one of the internal hosts or not.
	 * 
	 * @param urlRedirect
	 *            The url of the redirection
	 * @return Returns true if the host is an internal host, otherwise
	 *         false
	 */
    public final boolean isInternalHost(String urlRedirect) {
		try {
			URL redirectUrl = new URL(urlRedirect);
			String redirectHost = redirectUrl.getHost();

			if (redirectHost != null && redirectHost.startsWith("www."))
				redirectHost = redirectHost.replace("www.", "");

			if (redirectHost != null) {
				for (String allowedHost : VendorPackages.hostPrefixes) {
					if (redirectHost.startsWith(allowedHost)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}

package com.lorveria.cmp.view;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lorveria.R;
import com.lorveria.cmp.model.SPTCmpServerConfig;

/**
 * Shows the consent page held in the CmpManager2 server config. The page reports the user's choice
 * through the "mobileInterface" JavaScript bridge.
 */
public class CmpWebViewActivity extends Activity {
    public enum ButtonEventType {
        save,
        accept,
        refuse,
        cancel;

        /**
         * refuse is sent as "deny", and cancel maps to an empty string.
         */
        public String stringRepresentation() {
            switch (this) {
                case save:
                    return "save";
                case accept:
                    return "accept";
                case refuse:
                    return "deny";
            }
            return "";
        }
    }

    private WebView webView;
    private String consentPageUrl;
    private String consentPageContent;
    private boolean settingsMode = false;

    private boolean loadConsentConfig() {
        SPTCmpServerConfig consentConfig = CmpManager2.getInstance().getServerConfig();
        if (consentConfig == null)
            return false;
        consentPageUrl = consentConfig.getConsentPageUrl();
        consentPageContent = consentConfig.getConsentPageContent();
        settingsMode = CmpManager2.getInstance().isSettingsMode();
        return true;
    }

    /**
     * Outside settings mode, back is blocked so the choice has to be made on the page. In settings
     * mode, back closes the screen and sends the close event.
     */
    @Override
    public void onBackPressed() {
        if (settingsMode) {
            super.onBackPressed();
            notifyClosed();
            this.finish();
        } else {
            Toast.makeText(this, R.string.make_a_choice, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmp_webview);
        // Runs before any page load. The displayed flag stops a second display event when the
        // activity is created again while still marked displayed.
        notifyDisplayed();

        webView = findViewById(R.id.cmp_webview);
        // Kept hidden until onPageFinished, so the page does not show before settings are
        // injected.
        webView.setVisibility(View.INVISIBLE);
        // Remote WebView debugging needs API 19 and is turned on only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // WebView calls these methods on a background thread, not the UI thread. handleAction
        // posts its work to the main looper.
        Object javaScriptBridge = new Object() {
            @JavascriptInterface
            public void onAccept(String acceptedActionsJson, String deniedActionsJson, String customVendorConsentsJson) {
                CmpManager2.getInstance().handleAction(CmpWebViewActivity.this, ButtonEventType.accept, acceptedActionsJson, deniedActionsJson, customVendorConsentsJson);

                notifyClosed();
                CmpWebViewActivity.this.finish();
            }

            @JavascriptInterface
            public void onCancel() {
                CmpManager2.getInstance().handleAction(CmpWebViewActivity.this, ButtonEventType.cancel, null, null, null);
                notifyClosed();

                CmpWebViewActivity.this.finish();
            }

            @JavascriptInterface
            public void onRefuse(String acceptedActionsJson, String deniedActionsJson, String customVendorConsentsJson) {
                CmpManager2.getInstance().handleAction(CmpWebViewActivity.this, ButtonEventType.refuse, acceptedActionsJson, deniedActionsJson, customVendorConsentsJson);
                notifyClosed();
                CmpWebViewActivity.this.finish();
            }

            @JavascriptInterface
            public void onSave(String acceptedActionsJson, String deniedActionsJson, String customVendorConsentsJson) {
                CmpManager2.getInstance().handleAction(CmpWebViewActivity.this, ButtonEventType.save, acceptedActionsJson, deniedActionsJson, customVendorConsentsJson);

                notifyClosed();
                CmpWebViewActivity.this.finish();
            }
        };

        // This name must match the object the page script calls.
        webView.addJavascriptInterface(javaScriptBridge, "mobileInterface");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no config, nothing is loaded and the WebView stays invisible.
        if (!loadConsentConfig())
            return;
        if (loadWebPage())
            CmpManager2.getInstance().setDisplayed(true);
    }

    /**
     * Completion is reported only when displayed is already false. handleAction clears the flag
     * just before this is called, so a choice made on the page counts as completion.
     */
    private void notifyClosed()
    {
        CmpManager2 cm = CmpManager2.getInstance();
        if (cm.getEventsHandler()!=null) {
            if (cm.isSettingsMode())
                cm.getEventsHandler().onCMPSettingsClose();
            else if (!cm.isDisplayed())
                cm.getEventsHandler().onCMPCompletion(true, null);
        }
        cm.setDisplayed(false);
    }
    private void notifyDisplayed()
    {
        CmpManager2 cm = CmpManager2.getInstance();
        if (!cm.isDisplayed() && cm.getEventsHandler()!=null) {
            if (cm.isSettingsMode())
                cm.getEventsHandler().onCMPSettingsDisplay();
            else
                cm.getEventsHandler().onCMPDisplay();
        }
        cm.setDisplayed(true);
    }
    private boolean loadWebPage() {
        // The consent URL is used as the base for resolving relative links and the page origin.
        // The content itself comes from the config, not from that URL.
        webView.loadDataWithBaseURL(consentPageUrl, consentPageContent, null, null, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (settingsMode) {
                    // settingsData is inserted into the script unescaped, so it must be a valid
                    // JavaScript expression such as a JSON object.
                    webView.loadUrl("javascript:setupSettings("+CmpManager2.getInstance().getSettingsData()+")");
                }
                webView.setVisibility(View.VISIBLE);
            }
        });
        return true;
    }
}

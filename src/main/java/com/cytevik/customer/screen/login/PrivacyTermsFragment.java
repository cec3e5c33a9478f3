/*
 * Displays either the terms of use or the privacy policy from the app-wide organization catalog
 * settings, chosen by an int argument that the nested Factory stores. onCreateView binds the views
 * and makes the toolbar the action bar with an up arrow. It then copies the chosen text into
 * contentBuilder and routes it to one of three displays: plain text in a TextView, a URL loaded
 * into the WebView, or HTML rendered in the WebView. The toolbar's navigation button hands control
 * back to the host activity's back handling.
 */
package com.cytevik.customer.screen.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.common.BaseFragment;
import com.cytevik.customer.models.AppSettings;
import com.cytevik.customer.models.OrganizationCatalogSettingsResponse;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.Dialogs;
import com.cytevik.ivjoint.R;

import java.util.HashMap;

/**
 * Shows the terms and conditions or the privacy policy.
 */
public final class PrivacyTermsFragment extends BaseFragment {


    /**
     * These five fields are filled by ButterKnife.bind in onCreateView and stay null until that
     * call runs.
     */
    @BindView(R.id.aboutus_webview)
    public WebView aboutusWebview;

    @BindView(R.id.aboutus_header_content_about)
    public TextView aboutusHeaderContentAbout;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.toolbar_title)
    public TextView toolbarTitle;

    @BindView(R.id.privacy_full_lyt)
    public RelativeLayout privacyFullLyt;

    /**
     * Stays -1 when the fragment has no arguments; only 0 selects the terms, and any other value,
     * this default included, selects the privacy policy.
     */
    private int htmlType = -1;

    private HashMap viewCache;

    /**
     * Text of the chosen document, read again by each display check below; it ends up empty when
     * the settings, their AppSettings or the text itself are missing.
     */
    private StringBuilder contentBuilder = new StringBuilder();

    /**
     * Shared entry point for creating this fragment.
     */
    public static final PrivacyTermsFragment.Factory factory = new PrivacyTermsFragment.Factory();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // container.
        View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.fragment_privecy, container, false);
        // A view built again for the same fragment (back from the back stack) starts from no text.
        this.contentBuilder.setLength(0);
        // Must come before the toolbar and the other bound fields are used below, since until then
        // they are null.
        ButterKnife.bind(this, view);
        // Making the toolbar the support action bar is what lets the two blocks that follow turn
        // on its up arrow and home display.
        BaseActivity activity = (BaseActivity) this.getActivity();
        if (activity != null) {
            activity.setSupportActionBar(this.toolbar);
        }

        activity = (BaseActivity) this.getActivity();
        ActionBar actionBar;
        if (activity != null) {
            actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        activity = (BaseActivity) this.getActivity();
        if (activity != null) {
            actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }

        // Only when the appId string resource equals this id, ignoring case, do the page and
        // toolbar take their backgrounds from AppUtils; otherwise the layout's own backgrounds
        // stay.
        if (this.getResources().getString(R.string.appId).equalsIgnoreCase("com.example.brandedapp")) {
            this.privacyFullLyt.setBackground(AppUtils.getPrivacyBackground());
            this.toolbar.setBackground(AppUtils.getToolbarBackground());
        }

        // With arguments present but no type_of_html key, getInt gives 0, so the terms are shown;
        // with no arguments at all htmlType keeps -1 and the privacy policy is shown.
        if (this.getArguments() != null) {
            Bundle arguments = this.getArguments();
            this.htmlType = arguments != null ? arguments.getInt("type_of_html") : 0;
        }

        // In the terms branch a null text becomes an empty string, and a null or empty text also
        // opens a notice dialog; the empty content then falls to the plain-text display below. If
        // the settings response or its AppSettings is absent, no dialog opens and the content
        // stays empty.
        if (this.htmlType == 0) {
            this.toolbarTitle.setText(this.getString(R.string.tnc_autopay_label));
            if (AppGlobals.getInstance().getOrganizationCatalogSettingsResponse() != null) {
                OrganizationCatalogSettingsResponse settingsResponse = AppGlobals.getInstance().getOrganizationCatalogSettingsResponse();
                if (settingsResponse.getAppSettings() != null) {
                    AppSettings appSettings = AppGlobals.getInstance().getOrganizationCatalogSettingsResponse().getAppSettings();
                    String termsOfUse = appSettings.getTermsOfUse();
                    this.contentBuilder.append(termsOfUse != null ? termsOfUse : "");
                    AppSettings currentSettings = AppGlobals.getInstance().getOrganizationCatalogSettingsResponse().getAppSettings();
                    if (TextUtils.isEmpty(currentSettings.getTermsOfUse())) {
                        Dialogs.Companion.getInstance().show("Terms & Conditions is empty", "Sign Up", null, null);
                    }
                }
            }
        } else {
            // Mirrors the terms branch for the privacy policy, with its own title and its own
            // empty-text notice.
            this.toolbarTitle.setText(this.getString(R.string.privecy_polocy));
            if (AppGlobals.getInstance().getOrganizationCatalogSettingsResponse() != null) {
                OrganizationCatalogSettingsResponse settingsResponse = AppGlobals.getInstance().getOrganizationCatalogSettingsResponse();
                if (settingsResponse.getAppSettings() != null) {
                    AppSettings appSettings = AppGlobals.getInstance().getOrganizationCatalogSettingsResponse().getAppSettings();
                    String privacyPolicy = appSettings.getPrivacyPolicy();
                    this.contentBuilder.append(privacyPolicy != null ? privacyPolicy : "");
                    AppSettings currentSettings = AppGlobals.getInstance().getOrganizationCatalogSettingsResponse().getAppSettings();
                    if (TextUtils.isEmpty(currentSettings.getPrivacyPolicy())) {
                        Dialogs.Companion.getInstance().show("Privacy Policy is Empty", "Sign Up", null, null);
                    }
                }
            }
        }

        WebView webView = this.aboutusWebview;
        WebSettings settings;
        if (webView != null) {
            settings = webView.getSettings();
        } else {
            settings = null;
        }

        settings.setJavaScriptEnabled(true);
        // This is a case-sensitive test of the start of the text. A sentence that mentions http
        // elsewhere is not a link.
        boolean isUrl = this.contentBuilder.toString().startsWith("https")
                || this.contentBuilder.toString().startsWith("http");

        // Content that is neither a link nor markup is shown as plain text
        if (!isUrl && !this.contentBuilder.toString().contains("</") && !this.contentBuilder.toString().contains("<")) {
            // Example: "Read our policy" has no http prefix and no '<', so it lands here; it is
            // shown in the TextView and the WebView is hidden.
            TextView header = this.aboutusHeaderContentAbout;
            if (header != null) {
                header.setText(this.contentBuilder.toString());
            }

            webView = this.aboutusWebview;
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }

            header = this.aboutusHeaderContentAbout;
            if (header != null) {
                header.setVisibility(View.VISIBLE);
            }
        } else {
            if (!this.contentBuilder.toString().contains("</") && !this.contentBuilder.toString().contains("<")) {
                webView = this.aboutusWebview;
                if (webView != null) {
                    webView.loadUrl(this.contentBuilder.toString());
                }
            } else {
                webView = this.aboutusWebview;
                if (webView != null) {
                    // The content string itself is the page source, passed with an explicit HTML
                    // MIME type and UTF-8 encoding, as is: '#' and '%' are not read as URL escapes.
                    webView.loadDataWithBaseURL(null, this.contentBuilder.toString(), "text/html", "UTF-8", null);
                }
            }

            // Both web cases show the WebView and hide the header TextView.
            webView = this.aboutusWebview;
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }

            TextView header = this.aboutusHeaderContentAbout;
            if (header != null) {
                header.setVisibility(View.GONE);
            }
        }

        // Runs in every case; in the two web cases the header is GONE, so this text is not seen
        // there.
        TextView header = this.aboutusHeaderContentAbout;
        if (header != null) {
            header.setText(this.contentBuilder.toString());
        }

        settings.setJavaScriptEnabled(true);

        // Up-arrow taps go to the host activity's onBackPressed; getActivity is checked because
        // the fragment may already be detached when the click arrives.
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentActivity hostActivity = PrivacyTermsFragment.this.getActivity();
                if (hostActivity != null) {
                    hostActivity.onBackPressed();
                }

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    /**
     * Does nothing while viewCache is null; otherwise it empties the map but keeps the map object
     * itself.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * The private constructor limits creation to the outer class, which makes one instance in the
     * static factory field.
     */
    public static final class Factory {

        private Factory() {
        }

        /**
         * Stores htmlType under type_of_html in the arguments Bundle, which Android keeps when it
         * recreates the fragment. For example, newInstance(0) yields the terms page, and
         * newInstance(1) or any other value yields the privacy policy.
         */
        public PrivacyTermsFragment newInstance(int htmlType) {
            Bundle bundle = new Bundle();
            PrivacyTermsFragment aboutusFragment = new PrivacyTermsFragment();
            bundle.putInt("type_of_html", htmlType);
            aboutusFragment.setArguments(bundle);
            return aboutusFragment;
        }
    }
}

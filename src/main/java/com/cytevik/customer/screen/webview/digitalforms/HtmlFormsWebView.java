/*
 * Builds the form page's address from the fragment arguments and loads it in a WebView created in
 * code, with the access token as a header. Page starts and finishes are reported to the host
 * activity as progress. When a finished page's URL contains "/submit", it sets RESULT_OK and
 * finishes the activity. The host activity must implement HomeFragment.Host.Listener.
 */
package com.cytevik.customer.screen.webview.digitalforms;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cytevik.customer.common.BaseFragment;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.screen.home.HomeFragment;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.ivjoint.R;

import java.util.HashMap;
import java.util.Map;

/**
 * One digital form: a WebView with the form's page from the backend. Once the page has been submitted the
 * screen closes with RESULT_OK.
 */
public class HtmlFormsWebView extends BaseFragment {

    private HomeFragment.Host.Listener callbacks;

    /**
     * The values go into the arguments so they survive recreation; onCreateView reads them back by
     * the same keys.
     */
    public static HtmlFormsWebView newInstance(String appointmentId, String centerId, boolean isServiceForm, DigitalFormModel formData, String ownerId) {
        Bundle args = new Bundle();
        args.putString("appointment_id", appointmentId);
        args.putString("center_id", centerId);
        args.putBoolean("is_service_form", isServiceForm);
        args.putParcelable("form_data", formData);
        args.putString("owner_id", ownerId);
        HtmlFormsWebView fragment = new HtmlFormsWebView();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener throws ClassCastException here.
        callbacks = (HomeFragment.Host.Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        DigitalFormModel form = args.getParcelable("form_data");
        // No form, or no detail, gives an empty id in the path.
        String formId = form != null && form.getFormDetail() != null ? form.getFormDetail().getId() : "";
        // Form id f1 with serviceForm false gives
        // base_url/forms/f1/page?appointmentId=…&centerId=…&ownerId=…&serviceForm=false.
        String url = Uri.parse(getString(R.string.base_url)).buildUpon().appendPath("forms").appendPath(String.valueOf(formId)).appendPath("page")
                .appendQueryParameter("appointmentId", args.getString("appointment_id"))
                .appendQueryParameter("centerId", args.getString("center_id"))
                .appendQueryParameter("ownerId", args.getString("owner_id"))
                .appendQueryParameter("serviceForm", String.valueOf(args.getBoolean("is_service_form"))).build().toString();

        WebView webView = new WebView(getActivity());
        // The form page's scripts run only with JavaScript turned on.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                callbacks.showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                callbacks.showProgress(false);
                // The form posts to its submit address: the answer there means the form is done.
                if (url.contains("/submit") && getActivity() != null) {
                    // The result is set before finish so the caller receives RESULT_OK.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
        Map<String, String> headers = new HashMap<>();
        // The header is added only when a token exists, and it carries the raw stored string.
        if (AppGlobals.getInstance().getAccessToken() != null)
            headers.put("Authorization", AppGlobals.getInstance().getAccessToken());
        // WebView sends these headers with this first request only, not with later navigations.
        webView.loadUrl(url, headers);
        return webView;
    }
}

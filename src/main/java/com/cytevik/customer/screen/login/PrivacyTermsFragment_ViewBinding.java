/*
 * Connects PrivacyTermsFragment's five annotated view fields to views inside the inflated layout,
 * and sets them back to null on unbind.
 */
package com.cytevik.customer.screen.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytevik.ivjoint.R;

/**
 * ButterKnife.bind(this, view) in the fragment builds this class, so the lookups below run inside
 * that call.
 */
public final class PrivacyTermsFragment_ViewBinding implements Unbinder {
    private PrivacyTermsFragment target;

    public PrivacyTermsFragment_ViewBinding(PrivacyTermsFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class; the quoted text names the field in that error.
        target.aboutusWebview = Utils.findRequiredViewAsType(source, R.id.aboutus_webview, "field 'aboutusWebview'", WebView.class);
        target.aboutusHeaderContentAbout = Utils.findRequiredViewAsType(source, R.id.aboutus_header_content_about, "field 'aboutusHeaderContentAbout'", TextView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.privacyFullLyt = Utils.findRequiredViewAsType(source, R.id.privacy_full_lyt, "field 'privacyFullLyt'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        PrivacyTermsFragment target = this.target;
        // unbind works once per binding: target is nulled below, so a second call reaches this
        // throw.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            // After unbind the fragment's view fields are null again, as they were before bind.
            target.aboutusWebview = null;
            target.aboutusHeaderContentAbout = null;
            target.toolbar = null;
            target.toolbarTitle = null;
            target.privacyFullLyt = null;
        }
    }
}

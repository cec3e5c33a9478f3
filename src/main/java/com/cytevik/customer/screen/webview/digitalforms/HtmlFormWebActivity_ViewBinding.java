/*
 * Butter Knife binding for the web activity. It looks up the toolbar and its title text by id in
 * the activity's view, failing if either is missing or of another type, and nulls both fields on
 * unbind. Calling unbind a second time throws because the target is already cleared.
 */
package com.cytevik.customer.screen.webview.digitalforms;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytevik.ivjoint.R;

public class HtmlFormWebActivity_ViewBinding implements Unbinder {
  private HtmlFormWebActivity target;

  public HtmlFormWebActivity_ViewBinding(HtmlFormWebActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    HtmlFormWebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.toolbarTitle = null;
  }
}

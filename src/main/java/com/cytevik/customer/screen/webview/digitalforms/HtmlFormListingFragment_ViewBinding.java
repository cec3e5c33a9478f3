/*
 * Butter Knife binding for the listing fragment. It binds the form RecyclerView by id from the
 * fragment's root view, failing if it is missing or not a RecyclerView, and clears the field on
 * unbind; a second unbind throws.
 */
package com.cytevik.customer.screen.webview.digitalforms;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytevik.ivjoint.R;

public class HtmlFormListingFragment_ViewBinding implements Unbinder {
  private HtmlFormListingFragment target;

  public HtmlFormListingFragment_ViewBinding(HtmlFormListingFragment target, View source) {
    this.target = target;

    target.digitalFormRv = Utils.findRequiredViewAsType(source, R.id.digitalFormRv, "field 'digitalFormRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HtmlFormListingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.digitalFormRv = null;
  }
}

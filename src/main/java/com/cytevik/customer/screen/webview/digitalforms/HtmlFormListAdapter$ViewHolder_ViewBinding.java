/*
 * Butter Knife binding for one adapter row. The constructor looks up the row container, status
 * icon, form title, service header layout and header text by id inside the row view and stores
 * each in the matching ViewHolder field. unbind sets those fields back to null.
 */
package com.cytevik.customer.screen.webview.digitalforms;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cytevik.ivjoint.R;

public class HtmlFormListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private HtmlFormListAdapter.ViewHolder target;

  public HtmlFormListAdapter$ViewHolder_ViewBinding(HtmlFormListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the inflated row or the view has another type,
    // so the item layout and the ViewHolder must change together.
    target.formFullRl = Utils.findRequiredViewAsType(source, R.id.form_full_rl, "field 'formFullRl'", RelativeLayout.class);
    target.imageFormStatus = Utils.findRequiredViewAsType(source, R.id.htmlform_list__form_image, "field 'imageFormStatus'", ImageView.class);
    target.formText = Utils.findRequiredViewAsType(source, R.id.htmlform_list__form_text, "field 'formText'", TextView.class);
    target.serviceFormNameLayout = Utils.findRequiredViewAsType(source, R.id.service_form_name_layout, "field 'serviceFormNameLayout'", RelativeLayout.class);
    target.serviceFormName = Utils.findRequiredViewAsType(source, R.id.service_form_name, "field 'serviceFormName'", TextView.class);
  }

  @Override
  public void unbind() {
    HtmlFormListAdapter.ViewHolder target = this.target;
    // The target is cleared on the first unbind, so a second call fails here instead of touching
    // the holder again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.formFullRl = null;
    target.imageFormStatus = null;
    target.formText = null;
    target.serviceFormNameLayout = null;
    target.serviceFormName = null;
  }
}

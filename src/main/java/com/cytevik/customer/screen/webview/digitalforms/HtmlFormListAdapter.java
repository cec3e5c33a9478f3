/*
 * Turns a list of digital forms into RecyclerView rows, each with a title, a filled or unfilled
 * icon, a background colour and, for service and tag forms, an optional service header. A header
 * appears on a row only when its service name differs, ignoring case, from the row before it.
 * Forms of one service must therefore sit next to each other in the list for the headers to group
 * them. Tapping a row hands the whole list and the row's position to the listener, which opens the
 * form.
 */
package com.cytevik.customer.screen.webview.digitalforms;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.models.enums.FormType;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.ivjoint.R;

import java.util.ArrayList;

public class HtmlFormListAdapter extends RecyclerView.Adapter<HtmlFormListAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference. The constructor's argument replaces this initial empty
     * list and may be null, which getItemCount reports as zero rows.
     */
    ArrayList<DigitalFormModel> forms = new ArrayList<>();
    private Context context;
    private FormClickListener listener;

    /**
     * The listener parameter is typed as the listing fragment, although only its FormClickListener
     * method is used.
     */
    public HtmlFormListAdapter(ArrayList<DigitalFormModel> forms, Context context, HtmlFormListingFragment listener) {

        this.forms = forms;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_htmlform, parent, false);
        ViewHolder vh = new ViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        DigitalFormModel form = forms.get(position);
        String serviceName = "";
        // A recycled row drops the header it showed before; the branches below show it again.
        holder.serviceFormNameLayout.setVisibility(View.GONE);
        // Service forms take their title from the detail's name, falling back to the service
        // display name and then the service name. With no detail the title stays empty.
        if (form.isServiceForm()) {
            String formName = "";
            if (form.getFormDetail() != null && form.getFormDetail().getName() != null)
                formName = form.getFormDetail().getName();
            else if (form.getFormDetail() != null && form.getFormDetail().getServiceDisplayName() != null)
                formName = form.getFormDetail().getServiceDisplayName();
            else if (form.getFormDetail() != null && form.getFormDetail().getServiceName() != null)
                formName = form.getFormDetail().getServiceName();

            serviceName = getServiceName(form);
            // The localized mandatory text, with a leading space, is handed to AppUtils together
            // with the title to build the styled row text.
            Spannable serviceDisplay = AppUtils.highlightMandatory(formName, " " + context.getResources().getString(R.string.mandatory));
            holder.formText.setText(serviceDisplay);
            // Only items after the first are compared with their predecessor. The first item has
            // no header.
            if (position > 0) {
                DigitalFormModel prevForm = forms.get(position - 1);
                String prevName = getServiceName(prevForm);
                // Example: if the previous row's service is "Facial" and this row's is "Massage",
                // the header reads "Massage" plus a space plus the forms string. "massage" after
                // "Massage" shows no header. getServiceName returns an empty string rather than
                // null.
                if (prevName != null && !prevName.equalsIgnoreCase(serviceName)) {
                    holder.serviceFormName.setText(serviceName + " " + context.getResources().getString(R.string.forms));
                    holder.serviceFormNameLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.serviceFormNameLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Non-service rows read the detail's form type directly. Guest forms show a fixed
            // guest label with the mandatory suffix and never a header.
            if (form.getFormDetail().getFormType() == FormType.GUEST_HTMLFORM.getValue()) {
                holder.serviceFormNameLayout.setVisibility(View.GONE);
                String mandatory = context.getResources().getString(R.string.mandatory);
                String guest = context.getResources().getString(R.string.guest_form_c);
                Spannable guestDisplay = AppUtils.highlightMandatory(guest, " " + mandatory);

                holder.formText.setText(guestDisplay);
            } else {
                // Tag forms use the same title fallback as service forms, but as plain text
                // without the mandatory suffix, and follow the same header rule.
                if (form.getFormDetail().getFormType() == FormType.TAG_HTML_FORM.getValue()) {
                    String formName = "";
                    if (form.getFormDetail() != null && form.getFormDetail().getName() != null)
                        formName = form.getFormDetail().getName();
                    else if (form.getFormDetail() != null && form.getFormDetail().getServiceDisplayName() != null)
                        formName = form.getFormDetail().getServiceDisplayName();
                    else if (form.getFormDetail() != null && form.getFormDetail().getServiceName() != null)
                        formName = form.getFormDetail().getServiceName();
                    holder.formText.setText(formName);
                    if (position > 0) {
                        DigitalFormModel prevForm = forms.get(position - 1);
                        String prevName = getServiceName(prevForm);
                        serviceName = getServiceName(form);
                        if (!prevName.equalsIgnoreCase(serviceName)) {
                            holder.serviceFormNameLayout.setVisibility(View.VISIBLE);
                            holder.serviceFormName.setText(serviceName + " " + context.getResources().getString(R.string.forms));
                        } else {
                            holder.serviceFormNameLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }


        // A form counts as done when its detail is submitted, view-only or filled. The same test
        // drives the listing fragment's screen message.
        if (form.getFormDetail() != null && (form.getFormDetail().getSubmitted() || form.getFormDetail().getViewonly() || form.getFormDetail().getFilled())) {
            holder.imageFormStatus.setImageResource(R.drawable.ic_filled);
            holder.formFullRl.setBackgroundColor(context.getResources().getColor(R.color.form_submitted_color));
        } else {
            holder.imageFormStatus.setImageResource(R.drawable.ic_unfilled);
            holder.formFullRl.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.formFullRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFormClick(forms, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (forms != null)
            return forms.size();
        else
            return 0;
    }

    /**
     * Fields are left non-private so the generated binding class can assign them; the constructor
     * binds them from the row view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.form_full_rl) RelativeLayout formFullRl;
        @BindView(R.id.htmlform_list__form_image) ImageView imageFormStatus;
        @BindView(R.id.htmlform_list__form_text) TextView formText;
        @BindView(R.id.service_form_name_layout) RelativeLayout serviceFormNameLayout;
        @BindView(R.id.service_form_name) TextView serviceFormName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Prefers the service display name over the service name. Returns an empty string when neither
     * exists or the detail is null, so callers can compare the result without a null check.
     */
    private String getServiceName(DigitalFormModel form) {
        if (form.getFormDetail() != null && form.getFormDetail().getServiceDisplayName() != null)
            return form.getFormDetail().getServiceDisplayName();
        else if (form.getFormDetail() != null && form.getFormDetail().getServiceName() != null)
            return form.getFormDetail().getServiceName();

        return "";
    }

    /**
     * Implemented by the listing fragment, which launches the web activity for the tapped form.
     */
    public interface FormClickListener {
        void onFormClick(ArrayList<DigitalFormModel> forms, int position);
    }
}

/*
 * Shows the forms passed in its arguments as a list through HtmlFormListAdapter, sets the host's
 * toolbar title, and picks a screen message based on whether every form is already done. Tapping a
 * row starts HtmlFormWebActivity for that form with request code 117. An OK result for that code
 * finishes the host activity with an OK result, then tries to open the web activity again for all
 * of the appointment's forms. The host activity must implement HomeFragment.Host.Listener.
 */
package com.cytevik.customer.screen.webview.digitalforms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cytevik.customer.common.BaseFragment;
import com.cytevik.customer.models.appointment.AppointmentGroupWebstore;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.screen.home.HomeFragment;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.ivjoint.R;

import java.util.ArrayList;

import timber.log.Timber;

public class HtmlFormListingFragment extends BaseFragment implements HtmlFormListAdapter.FormClickListener {

    @BindView(R.id.digitalFormRv) RecyclerView digitalFormRv;
    private HomeFragment.Host.Listener callbacks;
    private Context context;
    private TextView screenMsg;
    private AppointmentGroupWebstore appointment;

    public HtmlFormListingFragment() {
    }

    /**
     * The two argument keys written here are the ones onCreateView reads, so the fragment should
     * be built through this factory; without arguments getArguments() returns null.
     */
    public static HtmlFormListingFragment newInstance(ArrayList<DigitalFormModel> data, AppointmentGroupWebstore appointment) {

        Bundle args = new Bundle();
        HtmlFormListingFragment fragment = new HtmlFormListingFragment();
        args.putParcelableArrayList("digital_form", data);
        args.putParcelable("appointment", appointment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws ClassCastException when the attaching context does not implement the
        // host listener interface.
        callbacks = (HomeFragment.Host.Listener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_htmlform_listing, container, false);
        ButterKnife.bind(this, view);
        screenMsg = view.findViewById(R.id.formScreenMsg);
        ArrayList<DigitalFormModel> digitalForms = getArguments().getParcelableArrayList("digital_form");
        appointment = getArguments().getParcelable("appointment");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        HtmlFormListAdapter adapter = new HtmlFormListAdapter(digitalForms, getActivity(), this);
        digitalFormRv.setLayoutManager(layoutManager);
        digitalFormRv.setAdapter(adapter);
        callbacks.setToolbarTitle(getString(R.string.forms));

        // For a null or empty list the message keeps whatever the layout defines.
        if (digitalForms != null && digitalForms.size() > 0)
            updateMessage(digitalForms);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * The loop stops at the first form that is not done. Example: done, not done, done ends at
     * index 1 with false, so R.string.To_ensure_forms is shown. Only a list where every form is
     * done gets R.string.click_forms_to_view.
     */
    private void updateMessage(ArrayList<DigitalFormModel> digitalForms) {
        boolean isEntryDone = false;
        for (int i = 0; i < digitalForms.size(); i++) {
            if (digitalForms.get(i).getFormDetail() != null && (digitalForms.get(i).getFormDetail().getSubmitted() || digitalForms.get(i).getFormDetail().getViewonly() || digitalForms.get(i).getFormDetail().getFilled())) {
                isEntryDone = true;
            } else {
                isEntryDone = false;
                break;
            }
        }
        if (isEntryDone)
            screenMsg.setText(getString(R.string.click_forms_to_view));
        else
            screenMsg.setText(getString(R.string.To_ensure_forms));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 117 is the request code used by onFormClick and openFormsWebActivity. The host
        // activity forwards its own results here by fragment tag.
        if (resultCode == Activity.RESULT_OK && requestCode == 117) {
            Timber.d("form callback coming");
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            openFormsWebActivity();
        }
    }

    public void openFormsWebActivity() {
        // Only launches when the appointment yields more than one form. The first form goes in as
        // form_data, together with the full list and the multiple-forms flag, which makes the new
        // activity show its list.
        ArrayList<DigitalFormModel> digitalForms = AppUtils.getDigitalForms(appointment);
        if (digitalForms != null && digitalForms.size() > 1) {
            Intent intent = new Intent(getActivity(), HtmlFormWebActivity.class);
            intent.putExtra("form_data", digitalForms.get(0));
            intent.putExtra("appointment", appointment);
            intent.putExtra("is_multiple_forms", true);
            intent.putParcelableArrayListExtra("form_data_list", digitalForms);
            startActivityForResult(intent, 117);
        }
    }

    @Override
    public void onFormClick(ArrayList<DigitalFormModel> forms, int position) {

        DigitalFormModel form = forms.get(position);
        Intent intent = new Intent(context, HtmlFormWebActivity.class);
        // Extras are added only when the form has an appointment group id; otherwise the activity
        // starts with none of them.
        if (form != null && form.getAppointmentGrpIdId() != null) {
            intent.putExtra("appointment_id", form.getAppointmentGrpIdId());
            intent.putExtra("center_id", form.getCenterId());
            if (form.getFormDetail() != null) {
                intent.putExtra("owner_id", form.getFormDetail().getOwnerId());
                intent.putExtra("is_service_form", form.getFormDetail().getServiceForm());
            }

            intent.putExtra("form_data", form);
        }
        // Started through the activity, so the result arrives in the activity's onActivityResult
        // rather than this fragment's. It reaches this fragment only through the activity's
        // forwarding.
        getActivity().startActivityForResult(intent, 117);
    }
}

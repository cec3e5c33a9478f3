/*
 * Hosts the digital-form flow for an appointment. onCreate reads ids and flags from the launching
 * intent, sets the toolbar title and resolves the appointment, center and owner ids; loadForms
 * then asks FormResponseService for form details. The callback's addForms wraps each kept detail
 * in a DigitalFormModel, and showForms puts either the listing fragment (several forms) or a
 * single HtmlFormsWebView into the container. Activity results are passed on to whichever of the
 * two fragments is present, and an OK result for request code 117 is passed on to this activity's
 * own caller.
 */
package com.cytevik.customer.screen.webview.digitalforms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cytevik.customer.common.BaseActivity;
import com.cytevik.customer.common.ProgressListener;
import com.cytevik.customer.models.appointment.AppointmentGroupWebstore;
import com.cytevik.customer.models.appointment.DigitalFormModel;
import com.cytevik.customer.models.appointment.FormDetail;
import com.cytevik.customer.models.enums.FormType;
import com.cytevik.customer.models.forms.FormResponseCombined;
import com.cytevik.customer.screen.home.HomeFragment;
import com.cytevik.customer.utils.AppGlobals;
import com.cytevik.customer.utils.AppUtils;
import com.cytevik.customer.utils.FormResponseService;
import com.cytevik.ivjoint.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import timber.log.Timber;

public class HtmlFormWebActivity extends BaseActivity implements ProgressListener, HomeFragment.Host.Listener {

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    private String appointmentId, centerId, ownerId;
    /**
     * isGuestFormFromClasses selects the class guest-form request in loadForms. isMultipleForms
     * starts from the intent, and addForms may turn it on.
     */
    private boolean isServiceForm, isMultipleForms, isGuestFormFromClasses = false;

    private DigitalFormModel formData;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private AppointmentGroupWebstore appointment;
    /**
     * Replaced in onCreate by the intent's list, which is null when the extra is absent. In that
     * case addForms leaves it null and cannot switch to list mode.
     */
    private ArrayList<DigitalFormModel> formDataList = new ArrayList<>();

    // Forms collected from the forms response
    private List<DigitalFormModel> guestForms = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_form);
        AppUtils.initScreen(this, 121);
        ButterKnife.bind(this);
        // For one particular app id the toolbar gets a background from AppUtils; other builds keep
        // the layout's background.
        if (getResources().getString(R.string.appId).equalsIgnoreCase("com.cytevik.massageheights"))
            toolbar.setBackground(AppUtils.getToolbarBackground());
        setSupportActionBar(toolbar);
        appointmentId = getIntent().getStringExtra("appointment_id");
        centerId = getIntent().getStringExtra("center_id");
        ownerId = getIntent().getStringExtra("owner_id");
        appointment = getIntent().getParcelableExtra("appointment");
        isServiceForm = getIntent().getBooleanExtra("is_service_form", false);
        isMultipleForms = getIntent().getBooleanExtra("is_multiple_forms", false);
        isGuestFormFromClasses = getIntent().getBooleanExtra("is_guest_form_from_classes", false);
        formData = getIntent().getParcelableExtra("form_data");
        formDataList = getIntent().getParcelableArrayListExtra("form_data_list");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Title precedence: the service-form flag first, then the class guest flag, then the form
        // type of formData (guest or tag). Any other type keeps the layout's title.
        if (isServiceForm) {
            toolbarTitle.setText(getString(R.string.custom_form_service_title));
        } else if (isGuestFormFromClasses) {
            toolbarTitle.setText(getString(R.string.guest_form_c));
        } else {
            if (formData != null && formData.getFormDetail() != null && formData.getFormDetail().getFormType() == FormType.GUEST_HTMLFORM.getValue()) {
                toolbarTitle.setText(getString(R.string.guest_form_c));
            } else {
                if (formData != null && formData.getFormDetail() != null && formData.getFormDetail().getFormType() == FormType.TAG_HTML_FORM.getValue()) {
                    toolbarTitle.setText(getString(R.string.tag_form_c));
                }
            }
        }
        // In list mode the ids come from the first list entry, with the owner id taken only when
        // that entry has one. Otherwise the ids come from formData with empty-string fallbacks, so
        // the separate id extras read above are overwritten.
        if (isMultipleForms) {
            if (formDataList != null && formDataList.size() > 0) {
                appointmentId = formDataList.get(0).getAppointmentGrpIdId();
                centerId = formDataList.get(0).getCenterId();
                if (formDataList.get(0).getFormDetail() != null && formDataList.get(0).getFormDetail().getOwnerId() != null) {
                    ownerId = formDataList.get(0).getFormDetail().getOwnerId();
                }
            }
        } else {
            appointmentId = formData != null && formData.getAppointmentGrpIdId() != null ? formData.getAppointmentGrpIdId() : "";
            centerId = formData != null && formData.getCenterId() != null ? formData.getCenterId() : "";
            ownerId = formData != null && formData.getFormDetail() != null && formData.getFormDetail().getOwnerId() != null ? formData.getFormDetail().getOwnerId() : "";
        }
        // loadForms sends appointmentId, so it must run after the ids are resolved.
        loadForms();
    }

    public void loadForms() {
        String accessToken = AppGlobals.getInstance().getAccessToken();
        // Both callbacks hide the loader and call showForms even when the response is null. The
        // screen then falls back to whatever formData and flags the intent supplied.
        showLoader(true);
        if (isGuestFormFromClasses) {

            // The class response is repacked into a combined response with an empty service list,
            // so addForms can walk both lists.
            FormResponseService.getFormClasses(accessToken, classes -> {
                if (classes != null) {
                    FormResponseCombined combined = new FormResponseCombined();
                    combined.setGuestFormDetails(classes.getGuestFormDetails());
                    combined.setServiceFormDetails(new ArrayList<>());
                    combined.setError(classes.getError());
                    addForms(combined);
                }
                showLoader(false);
                showForms();
            });
        } else {
            FormResponseService.getFormResponses(appointmentId, accessToken, -1, combined -> {
                if (combined != null)
                    addForms(combined);
                showLoader(false);
                showForms();
            });
        }
    }

    /**
     * Guest details are kept only when their type is the guest form type. Service details are
     * sorted and then kept only when they are active service or tag forms. Guest forms therefore
     * come before service forms in guestForms.
     */
    private void addForms(FormResponseCombined combined) {
        for (FormDetail formDetail : combined.getGuestFormDetails()) {
            DigitalFormModel form = new DigitalFormModel();
            form.setFormDetail(formDetail);
            form.setServiceForm(formDetail.getServiceForm());
            form.setCenterId(centerId);
            form.setAppointmentGrpIdId(appointmentId);
            if (formDetail.getFormType() == FormType.GUEST_HTMLFORM.getValue()) {
                guestForms.add(form);
            }
        }
        // Sorting by service name, ignoring case, makes forms of one service adjacent, which the
        // adapter's header rule relies on. For example, "Yoga", "facial", "Massage" become facial,
        // Massage, Yoga. Each service detail needs a non-null service name for this comparison.
        combined.getServiceFormDetails().sort(new Comparator<FormDetail>() {
            @Override
            public int compare(FormDetail lhs, FormDetail rhs) {
                return compareDetails(lhs, rhs);
            }

            public int compareDetails(FormDetail first, FormDetail second) {
                return first.getServiceName().compareToIgnoreCase(second.getServiceName());
            }
        });

        for (FormDetail formDetail : combined.getServiceFormDetails()) {
            DigitalFormModel form = new DigitalFormModel();
            form.setFormDetail(formDetail);
            form.setAppointmentGrpIdId(appointmentId);
            form.setCenterId(centerId);
            form.setServiceForm(formDetail.getServiceForm());
            if ((formDetail.getFormType() == FormType.SERVICE_HTML_FORM.getValue() || formDetail.getFormType() == FormType.TAG_HTML_FORM.getValue()) && formDetail.getIsActiveForm()) {
                guestForms.add(form);
            }
        }

        // Exactly one kept form becomes formData, and isMultipleForms is left as it was. Otherwise
        // the list is refilled: three forms set isMultipleForms and lead to the list, while zero
        // forms leave an empty list and the flag unchanged.
        if (guestForms.size() == 1) {
            formData = guestForms.get(0);
        } else {
            if (formDataList != null) {
                formDataList.clear();
                formDataList.addAll(guestForms);
                if (formDataList.size() > 1)
                    isMultipleForms = true;
            }
        }
    }

    public void showForms() {
        if (isMultipleForms)
            showFormList();
        else
            showWebView();
    }

    /**
     * Added to the back stack under the tag that onActivityResult looks up.
     */
    private void showFormList() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        HtmlFormListingFragment fragment = HtmlFormListingFragment.newInstance(formDataList, appointment);
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_right, R.anim.slide_to_left);
        transaction.replace(R.id.container, fragment, "html_list_fragment");
        transaction.addToBackStack("html_list_fragment");
        transaction.commit();
    }

    /**
     * Not added to the back stack, so back from the web view follows onBackPressed's count rule.
     */
    private void showWebView() {
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        HtmlFormsWebView webView = HtmlFormsWebView.newInstance(appointmentId, centerId, isServiceForm, formData, ownerId);
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_right, R.anim.slide_to_left);
        transaction.replace(R.id.container, webView, "fragment_html_webview");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Pops only when more than one entry is stacked. With only the list entry, back finishes
        // the activity instead of popping to an empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            getSupportFragmentManager().popBackStack();
        else
            finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showProgress(boolean isShow) {
        showLoader(isShow);
    }

    /**
     * Called by the listing fragment to set the title to its forms string.
     */
    @Override
    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded by fragment tag because the listing fragment starts activities
        // through this activity, so they would otherwise not reach it.
        HtmlFormsWebView webView = (HtmlFormsWebView) getSupportFragmentManager().findFragmentByTag("fragment_html_webview");
        HtmlFormListingFragment formListingFragment = (HtmlFormListingFragment) getSupportFragmentManager().findFragmentByTag("html_list_fragment");
        if (webView != null)
            webView.onActivityResult(requestCode, resultCode, data);
        if (formListingFragment != null)
            formListingFragment.onActivityResult(requestCode, resultCode, data);
        // An OK result for 117 becomes this activity's own result, so its caller also sees
        // success.
        if (resultCode == Activity.RESULT_OK && requestCode == 117) {
            Timber.d("form callback coming");
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onProgressChanged(boolean enabled) {
    }
}

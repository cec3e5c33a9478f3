package com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cytevik.customer.ResourceIds
import com.cytevik.customer.common.BaseActivity
import com.cytevik.customer.common.BaseFragment
import com.cytevik.customer.databinding.MembershipSelectionBinding
import com.cytevik.customer.fitnessmodule.model.ClassSession
import com.cytevik.customer.fitnessmodule.model.membership.MembershipItem
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopInfo
import com.cytevik.customer.fitnessmodule.utils.ClassFormatter
import com.cytevik.customer.fitnessmodule.utils.DialogHelper
import com.cytevik.customer.fitnessmodule.utils.InstructorNameFormatter
import com.cytevik.customer.fitnessmodule.utils.extensions.TextCleaner
import com.cytevik.customer.fitnessmodule.utils.extensions.ViewVisibility
import com.cytevik.customer.models.appointment.CheckoutResponseModel
import com.cytevik.customer.screen.payment.PaymentActivity
import com.cytevik.customer.utils.Analytics2
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.customer.utils.DateTimeUtils
import com.cytevik.ivjoint.R
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

/**
 * Lists memberships and packages for one class session. Picking one and confirming creates an
 * invoice. A free invoice is closed here; any other opens the payment screen.
 */
class MembershipSelectionFragment : BaseFragment(), MembershipListener {
    private var classSession: ClassSession? = null
    private var invoiceId: String? = null
    @JvmField
    @Inject
    var viewModelFactory: AppGlobals? = null
    @Inject
    lateinit var viewModel: ClassMembershipViewModel
    lateinit var binding: MembershipSelectionBinding
    private lateinit var membershipAdapter: MembershipAdapter
    private lateinit var packageAdapter: MembershipAdapter
    private val membershipItems = ArrayList<MembershipItem>()
    private val packageItems = ArrayList<MembershipItem>()

    public override fun onCreate(savedInstanceState : android.os.Bundle?) {
        // Injection runs before super.onCreate so viewModel is set before any base-class code that
        // may use it.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : android.os.Bundle?) : View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_class_membership_selection, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState : Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: classSession must be bound before observeViewModel reads its id, and the
        // adapters must exist before the memberships observer notifies them.
        bindClassSession()
        setupAdapters()
        observeViewModel()
    }

    private fun bindClassSession() {
        // Only runs for a class session; newInstance stores either "class_session" or
        // "workshop_info", never both.
        arguments?.takeIf { it.containsKey("class_session") }?.let {
            ViewVisibility.show(requireView().findViewById(ResourceIds.ViewIds.layoutClasses))
            ViewVisibility.hide(requireView().findViewById(ResourceIds.ViewIds.layoutWorkshop))
            // containsKey was checked above, so the value is expected to be present here.
            val classSession: ClassSession = arguments?.getParcelable("class_session")!!
            this.classSession = classSession
            requireView().findViewById<TextView>(ResourceIds.ViewIds.txt_class_start_time).text = ClassFormatter.format(classSession.startTime, classSession.duration) + " at " + DateTimeUtils.formatTime(classSession.startTime)
            requireView().findViewById<TextView>(ResourceIds.ViewIds.txt_class_duration).text = getString(R.string.classes_duration_in_min, DateTimeUtils.durationMinutes(classSession.startTime, classSession.duration
            ))
            val instructorName = classSession.instructor?.name ?: "Instructor"
            requireView().findViewById<TextView>(ResourceIds.ViewIds.txt_instructor_name).text = InstructorNameFormatter.format(instructorName)
            val avatarImage = requireView().findViewById<AppCompatImageView>(ResourceIds.ViewIds.imgAvatar)
            // Both avatar views start hidden so that exactly one of them is shown below: the image
            // when a "px100" URL exists, otherwise the initials.
            ViewVisibility.hide(avatarImage)
            val txtAvatar = requireView().findViewById<TextView>(ResourceIds.ViewIds.txtAvatar)
            ViewVisibility.hide(txtAvatar)
            classSession.instructor?.avatarUrls?.get("px100")?.let {
                ViewVisibility.show(avatarImage)
                Glide.with(requireContext()).load(classSession.instructor?.avatarUrls?.get("px100")).apply(RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.ic_profile)).into(avatarImage)

            } ?: kotlin.run {
                ViewVisibility.show(txtAvatar)
                // Without an instructor the initials come from an empty name.
                txtAvatar.text = InstructorNameFormatter.abbreviate(classSession.instructor?.name ?: "")
            }
            requireView().findViewById<TextView>(ResourceIds.ViewIds.txt_class_name).text = classSession.className
            requireView().findViewById<ImageView>(ResourceIds.ViewIds.img_sub_instructor_indicator).visibility = if (classSession.isSubInstructor) View.VISIBLE else View.GONE
            requireView().findViewById<ConstraintLayout>(ResourceIds.ViewIds.layout_header_button).visibility = View.GONE
            requireView().findViewById<TextView>(ResourceIds.ViewIds.txt_registration_status).visibility = View.GONE
        }

    }

    private fun setupAdapters() {
        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerViewMemberships).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            membershipAdapter = MembershipAdapter(requireContext(), membershipItems, this@MembershipSelectionFragment)
            adapter = membershipAdapter
        }

        requireView().findViewById<RecyclerView>(ResourceIds.ViewIds.recyclerViewPackages).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            packageAdapter = MembershipAdapter(requireContext(), packageItems, this@MembershipSelectionFragment, false)
            adapter = packageAdapter
        }

        requireView().findViewById<AppCompatTextView>(ResourceIds.ViewIds.btnBack).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<AppCompatTextView>(ResourceIds.ViewIds.btnContinue).setOnClickListener {
            // A package (type 1) gets an invoice straight away. A membership with an existing
            // subscription or contract needs a second confirmation first.
            val selected = getSelectedItem()
            if (selected != null) {
                activity?.let { currentActivity ->
                    DialogHelper.confirmMembership(currentActivity, selected) {
                        // type: 0 = membership, 1 = package
                        if (selected.type != 0) {
                            viewModel.createPackageInvoice(selected.id)
                        } else if (selected.subscriptionId != null || selected.contractId != null) {
                            activity?.let { confirmActivity ->
                                DialogHelper.confirmPackage(confirmActivity, selected) {
                                    viewModel.createMembershipInvoice(selected.id)
                                }
                            }
                        } else {
                            viewModel.createMembershipInvoice(selected.id)
                        }
                    }
                }
            } else {
                activity?.let {
                    DialogHelper.showError(it, getString(R.string.error), getString(R.string.membership_no_selection_error))
                }
            }
        }
    }

    private fun observeViewModel() {
        viewModel.memberships.observe(viewLifecycleOwner, Observer { response ->
            membershipItems.clear()
            // Each emission rebuilds both lists with isSelected false, so any earlier selection is
            // dropped. The cleaned raw name wins over name.
            membershipItems.addAll( response.memberships.map { m ->
                MembershipItem(
                    id = m.id,
                    code = m.code,
                    name = m.rawName?.let { TextCleaner.clean(it) } ?: m.name,
                    count = m.count,
                    type = 0,
                    priceAmount = m.price.amount,
                    currency = m.price.currency,
                    isRecurring = m.isRecurring,
                    description = m.description,
                    category = m.category?.name,
                    validity = m.validity,
                    isSelected = false,
                    isAvailable = m.isAvailable,
                    termsText = m.termsText?.let { TextCleaner.clean(it) },
                    notes = m.notes?.let { TextCleaner.clean(it) }
                )
            }.sortedWith( MembershipNameComparator()))

            packageItems.clear()
            // The package label is the cleaned code when one exists, otherwise the name.
            packageItems.addAll( response.packages.map { p ->
                MembershipItem(
                    id = p.id,
                    code = null,
                    name = p.code?.let { TextCleaner.clean(it) } ?: p.name,
                    count = p.count,
                    type = 1,
                    priceAmount = p.price.amount,
                    currency = p.price.currency,
                    isRecurring = p.isRecurring,
                    description = p.description,
                    category = null,
                    validity = null,
                    isSelected = false
                )
            }.sortedWith(PackageNameComparator()))

            // Both adapters are notified only after both lists have been fully replaced.
            membershipAdapter.notifyDataSetChanged()
            packageAdapter.notifyDataSetChanged()
        })
        viewModel.loading.observe(viewLifecycleOwner, Observer {
            it?.let { isLoading ->
                (activity as BaseActivity).showProgress(isLoading)
            }
        })
        viewModel.invoice.observe(viewLifecycleOwner, Observer { checkoutResponse ->
            if (checkoutResponse.error == null) {
                invoiceId = checkoutResponse.invoice?.id
                val invoicePrice = checkoutResponse.invoice?.price
                // A missing or non-positive final price skips payment. For example, 0.0 closes the
                // invoice through reloadData, while 25.0 opens PaymentActivity.
                if ((invoicePrice?.final ?: 0.0) <= 0.0){
                    reloadData()
                }else{
                    openPaymentScreen(checkoutResponse)
                }
            } else {
                activity?.let {
                    DialogHelper.showError(it, getString(R.string.error), checkoutResponse.error?.message?: getString(R.string.something_wrong))
                }
            }
        })
        // Result of closeInvoice. Only a closed invoice finishes the screen with RESULT_OK.
        viewModel.invoiceDetails.observe(viewLifecycleOwner, Observer { invoice ->
            handleInvoiceClosed(isClosed = invoice?.isClosed == true, errorMessage = invoice?.error?.message)
        })
        viewModel.error.observe(viewLifecycleOwner, Observer {
            activity?.let {
                DialogHelper.showError(it, getString(R.string.error), getString(R.string.something_wrong))
            }
        })
        // -1 stands for "no class session", for example when opened for a workshop.
        viewModel.loadMembershipsAndPackages(classSession?.id ?: -1, 1)
    }

    private fun openPaymentScreen(checkoutResponse: CheckoutResponseModel) {
        activity?.let {
            val i = Intent(it, PaymentActivity::class.java)
            i.putExtra("invoice_id", checkoutResponse.invoice.id )
            i.putExtra("checkout_model", checkoutResponse)
            i.putExtra("invoice_number", checkoutResponse.invoice.invoiceNumber)
            i.putExtra("center_id", viewModel.centerId)
            Analytics2.getInstance().logEvent("payment_center_id", viewModel.centerId)
            // The selection is read again here, so it must not have changed since Continue was
            // pressed.
            val selected = getSelectedItem()
            i.putExtra("fitness_membership_type", selected?.type)//Membership = 0,Package = 1
            i.putExtra("fitness_is_recurring_membership",selected?.isRecurring)
            // Request code 148 must match the check in onActivityResult.
            startActivityForResult(i, 148)
        }
    }

    override fun onItemSelected(selectedItem: MembershipItem, position: Int) {
        // Memberships match by code and packages by id. An item that was already selected becomes
        // unselected, so tapping the same card twice clears the choice.
        membershipItems.forEach { it.isSelected = it.code == selectedItem.code && !it.isSelected }
        packageItems.forEach { it.isSelected = it.id == selectedItem.id && !it.isSelected }
        membershipAdapter.notifyDataSetChanged()
        packageAdapter.notifyDataSetChanged()
        val btnContinue = requireView().findViewById<AppCompatTextView>(ResourceIds.ViewIds.btnContinue)
        // Continue stays enabled only while some item in either list is selected.
        btnContinue.isEnabled = getSelectedItem() != null
        btnContinue.setBackgroundColor(ContextCompat.getColor(requireContext(), if (btnContinue.isEnabled) R.color.button_bg_color else R.color.grey_color))
    }

    /**
     * Packages are checked first, so a selected package wins over a selected membership.
     */
    private fun getSelectedItem(): MembershipItem? = (packageItems.firstOrNull { it.isSelected } ?: membershipItems.firstOrNull { it.isSelected })

    /**
     * Without an invoice id there is nothing to close, and the close-failure message is shown
     * instead.
     */
    private fun reloadData() {
        invoiceId?.let {
            viewModel.closeInvoice(it)
        }?:run {
            handleInvoiceClosed(false)
        }
    }

    /**
     * The message is fixed; errorMessage does not change what is shown.
     */
    private fun handleInvoiceClosed(isClosed: Boolean, errorMessage:String?=null) {
        if (isClosed) {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        } else {
            val message = getString(R.string.membership_close_invoice_error)
            activity?.let {
                DialogHelper.showError(it, getString(R.string.error), message)
            }
        }
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the payment screen closes the invoice.
        if (activity != null && resultCode == Activity.RESULT_OK && requestCode == 148) {
            reloadData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG = MembershipSelectionFragment::class.java.canonicalName

        /**
         * classSession takes precedence; workshopInfo is stored only when classSession is null.
         */
        fun newInstance(classSession: ClassSession? = null, workshopInfo: WorkshopInfo? = null): MembershipSelectionFragment {
            return MembershipSelectionFragment().apply {
                arguments = Bundle().apply {
                    classSession?.let { putParcelable("class_session", it) }
                    ?: workshopInfo?.let { putParcelable("workshop_info", it) }
                }
            }
        }
    }

}

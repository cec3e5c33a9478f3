/*
 * Shows a class session or a workshop header, lists memberships and packages in two horizontal
 * lists, and turns the user's pick into an invoice. onActivityCreated runs bindClassSession,
 * setupViews and observeViewModel in that order. The first two read the fragment arguments into
 * classSession and workshopInfo and build adapters over membershipItems and packageItems. The last
 * subscribes to the view model and requests the options for whichever argument was set. Continue
 * confirms the selected item and asks the view model for an invoice. An invoice whose final price
 * is zero or missing is closed at once; otherwise PaymentActivity runs, and its RESULT_OK reply
 * closes the invoice and finishes the host with RESULT_OK.
 */
package com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership

import android.app.Activity.RESULT_OK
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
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
import com.cytevik.customer.fitnessmodule.utils.extensions.hide
import com.cytevik.customer.fitnessmodule.utils.extensions.show
import com.cytevik.customer.models.appointment.CheckoutResponseModel
import com.cytevik.customer.screen.payment.PaymentActivity
import com.cytevik.customer.utils.Analytics2
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.customer.utils.DateTimeUtils
import com.cytevik.ivjoint.R
import dagger.android.support.AndroidSupportInjection
import java.io.Serializable
import java.util.Locale
import javax.inject.Inject

/**
 * Implements MembershipListener so both adapters can report taps back through
 * onMembershipSelected.
 */
class MembershipSelectionFragment : BaseFragment(), MembershipListener {

    /**
     * Set only by bindClassSession. A non-null value makes observeViewModel fetch options for the
     * class rather than the workshop.
     */
    private var classSession: ClassSession? = null
    /**
     * Set only by setupViews when the arguments carry "workshop_info". Its id is used for the
     * fetch when classSession is null.
     */
    private var workshopInfo: WorkshopInfo? = null
    @JvmField
    @Inject
    var viewModelFactory: AppGlobals? = null

    lateinit var preferences: AppGlobals
    lateinit var binding: MembershipSelectionBinding
    lateinit var viewModel: ClassMembershipViewModel
    /**
     * Holds the id of the last invoice returned without error. closeInvoice reads it after a free
     * invoice or a successful payment.
     */
    private var invoiceId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so injected fields are populated before the rest of
        // fragment creation.
        AndroidSupportInjection.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_class_membership_selection,
            container,
            false
        )

        // Makes this fragment the binding's lifecycle owner so LiveData bound in the layout
        // updates the views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The order matters. The fetch at the end of observeViewModel depends on classSession and
        // workshopInfo being set, and its observers use the lateinit adapters that setupViews
        // creates.
        bindClassSession()
        setupViews()
        observeViewModel()
    }

    private lateinit var membershipAdapter: MembershipAdapter
    private lateinit var packageAdapter: MembershipAdapter
    /**
     * The adapters receive these exact list instances, so the observer refills them in place
     * instead of replacing them.
     */
    private val membershipItems = ArrayList<MembershipItem>()
    private val packageItems = ArrayList<MembershipItem>()

    /**
     * Fills the class header only when the arguments contain "class_session". Otherwise nothing
     * here runs and classSession stays null.
     */
    private fun bindClassSession() {
        arguments?.takeIf { it.containsKey("class_session") }?.let {
            ViewVisibility.show(requireView().findViewById(R.id.layoutClasses))
            ViewVisibility.hide(requireView().findViewById(R.id.layoutWorkshop))
            val classSession: ClassSession = arguments?.getParcelable("class_session")!!
            this.classSession = classSession
            requireView().findViewById<TextView>(R.id.txt_class_start_time).text = ClassFormatter.format(classSession.startTime, classSession.duration) + " at " + DateTimeUtils.formatTime(classSession.startTime)
            requireView().findViewById<TextView>(R.id.txt_class_duration).text = getString(R.string.classes_duration_in_min, DateTimeUtils.durationMinutes(classSession.startTime, classSession.duration
            ))
            // Falls back to the literal "Instructor" when the session has no instructor name.
            val instructorName = classSession.instructor?.name ?: "Instructor"
            requireView().findViewById<TextView>(R.id.txt_instructor_name).text = InstructorNameFormatter.formatName(instructorName)
            val avatarImage = requireView().findViewById<AppCompatImageView>(R.id.imgAvatar)
            // Both avatar views start hidden; exactly one of them is shown below. That is the
            // image when a "px100" URL exists, or the initials otherwise, built from an empty
            // string if the name is missing.
            ViewVisibility.hide(avatarImage)
            val txtAvatar = requireView().findViewById<TextView>(R.id.txtAvatar)
            ViewVisibility.hide(txtAvatar)
            classSession.instructor?.images?.get("px100")?.let {
                ViewVisibility.show(avatarImage)
                Glide.with(requireContext()).load(classSession.instructor?.images?.get("px100")).apply(RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.ic_profile)).into(avatarImage)

            } ?: kotlin.run {
                ViewVisibility.show(txtAvatar)
                txtAvatar.text = InstructorNameFormatter.getInitials(classSession.instructor?.name ?: "")
            }
            requireView().findViewById<TextView>(R.id.txt_class_name).text = classSession.className
            requireView().findViewById<ImageView>(R.id.img_sub_instructor_indicator).visibility = if (classSession.isSubInstructor) View.VISIBLE else View.GONE
            // The header button and registration status are hidden on this screen.
            requireView().findViewById<ConstraintLayout>(R.id.layout_header_button).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txt_registration_status).visibility = View.GONE
        }

    }

    private fun setupViews() {
        // The workshop branch swaps the visible header to layoutWorkshop. The adapter and button
        // setup after this block runs in every case.
        if (arguments?.containsKey("workshop_info") == true) {
            requireView().findViewById<View>(R.id.layoutClasses).hide()
            requireView().findViewById<View>(R.id.layoutWorkshop).show()

            workshopInfo = arguments?.getParcelable<WorkshopInfo>("workshop_info")!!
            // The instructor count decides the header style. A missing instructorNames list counts
            // as 0 and takes the single-instructor path.
            val count = workshopInfo?.instructorNames?.size ?: 0

            requireView().findViewById<ConstraintLayout>(R.id.imgLayoutIns).findViewById<TextView>(
                R.id.txtAvatar
            ).hide()
            requireView().findViewById<ConstraintLayout>(R.id.imgLayoutIns).findViewById<AppCompatImageView>(
                R.id.imgAvatar
            ).hide()

            // With 0 or 1 instructors, this branch shows that instructor's photo or initials and
            // name. Both branches yield the number of events whose time is non-null.
            val events = if (count <= 1) {
                workshopInfo?.instructor?.images?.get("px100")?.let {
                    requireView().findViewById<ConstraintLayout>(R.id.imgLayoutIns)
                        .findViewById<AppCompatImageView>(R.id.imgAvatar)
                        .show()
                    Glide.with(requireContext())
                        .load(
                            workshopInfo?.instructor?.images?.get(
                                "px100"
                            )
                        )
                        .apply(RequestOptions().centerCrop().circleCrop().placeholder(R.drawable.ic_profile))
                        .into(
                            requireView().findViewById<ConstraintLayout>(R.id.imgLayoutIns)
                                .findViewById<AppCompatImageView>(R.id.imgAvatar)
                        )
                } ?: run {
                    requireView().findViewById<ConstraintLayout>(R.id.imgLayoutIns)
                        .findViewById<TextView>(
                            R.id.txtAvatar
                        )
                        .show()
                    requireView().findViewById<ConstraintLayout>(R.id.imgLayoutIns)
                        .findViewById<TextView>(R.id.txtAvatar).text =
                        InstructorNameFormatter.getInitials(workshopInfo?.instructor?.name ?: "")
                }
                requireView().findViewById<TextView>(R.id.txtInstructorName)
                    .text = InstructorNameFormatter.formatName(workshopInfo?.instructor?.name ?: "")
                workshopInfo?.events?.filter { it.time != null }?.size ?: 0
            } else {
                // With several instructors, the avatar text shows the count instead of initials.
                // For example, 3 names show "3" beside the "multiple" string.
                requireView().findViewById<ConstraintLayout>(R.id.imgLayoutIns)
                    .findViewById<TextView>(R.id.txtAvatar).show()
                requireView().findViewById<ConstraintLayout>(R.id.imgLayoutIns)
                    .findViewById<TextView>(R.id.txtAvatar)
                    .text = count.toString()
                requireView().findViewById<TextView>(R.id.txtInstructorName)
                    .text =
                    getString(R.string.multiple)

                workshopInfo?.events?.filter { it.time != null }?.size ?: 0
            }
            requireView().findViewById<TextView>(R.id.txtWorkshopDate).text =
                ClassFormatter.formatDateRange(workshopInfo?.startTime, workshopInfo?.endTime)
            requireView().findViewById<TextView>(R.id.txtWorkshopDuration).text =
                "(${ClassFormatter.formatDuration(workshopInfo?.startTime, workshopInfo?.endTime)})"

            requireView().findViewById<TextView>(R.id.txtWorkshopName).text =
                workshopInfo?.name

            // The plural applies only above 1, so 0 shows "0 Event", 1 shows "1 Event" and 2 shows
            // "2 Events".
            requireView().findViewById<TextView>(R.id.txtWorkshopInfo).text =
                "$events Event" + if (events > 1) "s" else ""


        }

        // Both lists scroll horizontally. The package adapter gets an extra false argument that
        // the membership adapter does not.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMemberships)
            .setLayoutManager(LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false))
        membershipAdapter = MembershipAdapter(requireContext(), membershipItems, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewMemberships)
            .setAdapter(membershipAdapter)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewPackages)
            .setLayoutManager(LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false))
        packageAdapter = MembershipAdapter(requireContext(), packageItems, this, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewPackages)
            .setAdapter(packageAdapter)

        requireView().findViewById<AppCompatTextView>(R.id.btnBack).setOnClickListener{
                activity?.finish()
            }

        // Continue uses findSelectedItem, so a selected package wins over a selected membership.
        // With nothing selected, it shows the no-selection error instead.
        requireView().findViewById<AppCompatTextView>(R.id.btnContinue).setOnClickListener{
                val selected = findSelectedItem()
                selected?.let {
                    activity?.let { it1 ->
                        DialogHelper.confirmSelection(it1, it) {
                            // Type 1 marks items built from packages, and type 0 marks
                            // memberships; see observeViewModel.
                            if (it.type != 0) {
                                viewModel.createInvoiceForPackages(it.id)
                            } else {
                                // A membership with a promo code or promo name needs a second
                                // renewal confirmation before its invoice is created. Without
                                // either, the invoice is created straight after the first dialog.
                                if (it.promoCode == null && it.promoName == null) {
                                    viewModel.createInvoiceForMembership(it.id)
                                } else {
                                    activity?.let { it2 ->
                                        DialogHelper.confirmSelectionWithRenewal(it2,it){
                                            viewModel.createInvoiceForMembership(it.id)
                                        }
                                    }
                                }
                            }
                        }
                    }
                } ?: run {
                    activity?.let {
                        DialogHelper.showError(
                            it,
                            getString(R.string.error),
                            getString(R.string.membership_no_selection_error)
                        )
                    }
                }
            }
    }

    /**
     * Registers every observer before issuing the fetch, so the responses it triggers are handled
     * here.
     */
    private fun observeViewModel() {
        viewModel.getMemberships().observe(viewLifecycleOwner) { result ->
            val membershipItemList = ArrayList<MembershipItem>()
            // Memberships become type 0 items with promo fields. The display name comes from the
            // cleaned rawName, falling back to name.
            result.memberships.forEach { membership ->
                membershipItemList.add(
                    MembershipItem(
                        id = membership.id,
                        code = membership.code,
                        name = membership.rawName?.let { TextCleaner.clean(it) } ?: membership.name,
                        duration = membership.duration,
                        type = 0,
                        price = membership.price.amount,
                        priceText = membership.price.display,
                        recurring = membership.isRecurring,
                        description = membership.description,
                        category = membership.category?.name,
                        expiry = membership.expiry,
                        selected = false,
                        promoCode = membership.discountCode?.let { TextCleaner.clean(it) },
                        promoName = membership.discountName?.let { TextCleaner.clean(it) },
                        isPromoEligible = membership.isPromoEligible
                    )
                )
            }

            val packageItemList = ArrayList<MembershipItem>()
            // Packages become type 1 items with no code, category, expiry or promo. The display
            // name comes from the cleaned package code, falling back to name.
            result.packages.forEach { membershipPackage ->
                packageItemList.add(
                    MembershipItem(
                        id = membershipPackage.id, code = null,
                        name = membershipPackage.code?.let { TextCleaner.clean(it) } ?: membershipPackage.name,
                        duration = membershipPackage.duration, type = 1,
                        price = membershipPackage.price.amount,
                        priceText = membershipPackage.price.display,
                        recurring = membershipPackage.isRecurring,
                        description = membershipPackage.description,
                        category = null,
                        expiry = null,
                        selected = false,
                    )
                )
            }
            // Each response replaces both lists. Sorting by name lowercased with Locale.ROOT gives
            // a case-insensitive order that does not depend on the device locale. Every item
            // arrives unselected, so any earlier selection is dropped.
            membershipItems.clear()
            membershipItems.addAll(membershipItemList.sortedBy { it.name.lowercase(Locale.ROOT) })
            packageItems.clear()
            packageItems.addAll(packageItemList.sortedBy { it.name.lowercase(Locale.ROOT) })
            // Full refreshes are used because the lists are rebuilt wholesale.
            membershipAdapter.notifyDataSetChanged()
            packageAdapter.notifyDataSetChanged()

        }

        // Null loading values are ignored. The cast requires the host activity to be a
        // BaseActivity.
        viewModel.getLoading().observe(viewLifecycleOwner) {
            it?.let {
                (activity as BaseActivity).showLoader(it)
            }
        }

        // An error shows its message, or a generic one. Otherwise the invoice id is stored for
        // closeInvoice before choosing between closing and payment.
        viewModel.getInvoice().observe(viewLifecycleOwner) {
            if (it.error == null) {
                invoiceId = it?.invoice?.id
                // A missing final price counts as 0.0. For example, a final price of 0.0 closes
                // the invoice with no payment screen, while 25.0 opens PaymentActivity.
                if ((it?.invoice?.price?.`final` ?: 0.0) <= 0.0) {
                    closeInvoice()
                } else {
                    launchPayment(it)
                }
            } else {
                activity?.let { it1 ->
                    DialogHelper.showError(
                        it1,
                        getString(R.string.error),
                        it.error?.message ?: getString(R.string.something_wrong)
                    )
                }
            }
        }

        // Reports the outcome of viewModel.closeInvoice. Only an explicit success == true counts
        // as success.
        viewModel.getInvoiceDetails().observe(viewLifecycleOwner) {
            showCloseResult(it?.success == true, it?.error?.message)
        }

        // Any error value shows the same generic message; the value itself is not read.
        viewModel.getError().observe(viewLifecycleOwner) {
            activity?.let { it1 ->
                DialogHelper.showError(
                    it1,
                    getString(R.string.error),
                    getString(R.string.something_wrong)
                )
            }
        }

        // Class sessions are fetched with kind 1 and workshops with kind 3, using -1 when no id is
        // available. With empty arguments, the workshop call runs with -1.
        if (classSession != null) viewModel.getClassMembershipsAndPackages(classSession?.id ?: -1, 1)
        else viewModel.getClassMembershipsAndPackages(workshopInfo?.id ?: -1, 3)
    }

    /**
     * Request code 148 must match the check in onActivityResult, or a completed payment will not
     * close the invoice.
     */
    private fun launchPayment(invoiceRes: CheckoutResponseModel) {
        activity?.let {
            Intent(
                it,
                PaymentActivity::class.java
            ).apply {
                putExtra("invoice_id", invoiceRes.invoice.id)
                putExtra("checkout_model", invoiceRes)
                putExtra(
                    "invoice_number",
                    invoiceRes.invoice.invoiceNumber
                )
                putExtra("center_id", viewModel.getCenterId())
                // Records the center id to analytics each time payment is launched.
                Analytics2.getInstance().track("payment_center_id", viewModel.getCenterId())
                // Type and recurring are read from the selection at launch time. The Serializable
                // casts pick the putExtra overload that accepts a nullable boxed value.
                putExtra("fitness_membership_type", findSelectedItem()?.type as Serializable?)
                putExtra(
                    "fitness_is_recurring_membership",
                    findSelectedItem()?.recurring as Serializable?
                )
            }.let { intent ->
                startActivityForResult(
                    intent,
                    148
                )
            }
        }
    }

    /**
     * Selection toggles. Memberships are matched by code and packages by id; a matching item flips
     * its state and every non-matching item is cleared. Tapping the selected item again therefore
     * leaves nothing selected in that list.
     */
    override fun onMembershipSelected(result: MembershipItem, position: Int) {
        membershipItems.forEach { it.selected = (it.code == result.code) && !it.selected }
        packageItems.forEach { it.selected = (it.id == result.id) && !it.selected }

        membershipAdapter.notifyDataSetChanged()
        packageAdapter.notifyDataSetChanged()
        // Continue is enabled only while some item is selected. Its background switches between
        // the button color and grey to match.
        requireView().findViewById<AppCompatTextView>(R.id.btnContinue).isEnabled = findSelectedItem() != null
        requireView().findViewById<AppCompatTextView>(R.id.btnContinue).setBackgroundColor(
            ContextCompat.getColor(
                requireContext(), if (requireView().findViewById<AppCompatTextView>(R.id.btnContinue).isEnabled) R.color.button_bg_color else R.color.grey_color
            )
        )
    }

    // A selected package takes precedence over a selected membership
    private fun findSelectedItem(): MembershipItem? =
        packageItems.firstOrNull { it.selected } ?: membershipItems.firstOrNull { it.selected }

    companion object {
        private val TAG = MembershipSelectionFragment::class.java.canonicalName
        fun getTag(): String {
            return TAG
        }

        /**
         * When both values are given, only class_session is stored. When both are null, the bundle
         * is empty and the workshop-kind fetch runs with -1.
         */
        fun newInstance(classSession: ClassSession? = null, workshopInfo: WorkshopInfo? = null): MembershipSelectionFragment {
            return MembershipSelectionFragment().apply {
                arguments = Bundle().apply {
                    classSession?.let { putParcelable("class_session", it) }
                    ?: workshopInfo?.let { putParcelable("workshop_info", it) }
                }
            }
        }

        /**
         * Stores only the workshop, so the fragment shows the workshop header.
         */
        fun newInstance(workshopInfo: WorkshopInfo): MembershipSelectionFragment {
            return MembershipSelectionFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("workshop_info", workshopInfo)
                }
            }
        }
    }

    /**
     * Without a stored invoice id, this goes straight to the failure dialog. That happens, for
     * example, when the response had no invoice.
     */
    private fun closeInvoice() {
        if (invoiceId != null) {
            viewModel.closeInvoice(invoiceId!!)
        } else {
            showCloseResult()
        }
    }

    /**
     * Success sets RESULT_OK on the host activity and finishes it. Any other outcome leaves the
     * screen open with an error dialog.
     */
    private fun showCloseResult(success: Boolean = false, message: String? = null) {
        if (success) {
            activity?.setResult(RESULT_OK)
            activity?.finish()
        } else {
            // The dialog always shows the membership_close_invoice_error text.
            val message = getString(R.string.membership_close_invoice_error)
            activity?.let {
                DialogHelper.showError(
                    it, getString(R.string.error), message
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a RESULT_OK reply to request 148 closes the invoice. Cancelled payments leave the
        // screen as it was.
        if (activity != null && resultCode == RESULT_OK && requestCode == 148) {
            closeInvoice()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

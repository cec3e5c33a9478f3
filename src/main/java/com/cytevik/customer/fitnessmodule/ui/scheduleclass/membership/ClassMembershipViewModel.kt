/*
 * Loads the current user's active class memberships and packages for one center, then creates and
 * closes invoices for a chosen item, posting each result to LiveData that the screen observes. The
 * center id is resolved once at construction and reused by every request, while the user id is
 * read from Analytics2 on each call. Each action sets loading to true and runs its repository
 * calls on Dispatchers.IO inside viewModelScope. It then posts the result and clears loading; if
 * an exception is thrown, it clears loading and sets error to true instead. Both invoice creation
 * paths post to invoice, and closeInvoice posts to invoiceDetails.
 */
package com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cytevik.customer.common.BaseViewModel
import com.cytevik.customer.fitnessmodule.data.model.ClassMembership
import com.cytevik.customer.fitnessmodule.data.model.ClassMembershipsData
import com.cytevik.customer.fitnessmodule.data.model.ClassPackage
import com.cytevik.customer.fitnessmodule.data.model.SelectionState
import com.cytevik.customer.fitnessmodule.repository.BookingRepository
import com.cytevik.customer.fitnessmodule.utils.ErrorLogger
import com.cytevik.customer.fitnessmodule.utils.MembershipInvoiceMapper
import com.cytevik.customer.models.appointment.CheckoutResponseModel
import com.cytevik.customer.models.appointment.Error
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.customer.utils.Analytics2
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ClassMembershipViewModel(private val mApiRepository: BookingRepository) : BaseViewModel() {

    /**
     * Replaced as a whole on each successful load, so observers always receive both filtered lists
     * together.
     */
    private val memberships = MutableLiveData<ClassMembershipsData>()
    private val invoice = MutableLiveData<CheckoutResponseModel>()
    private val invoiceDetails = MutableLiveData<SelectionState>()
    private val loading = MutableLiveData<Boolean>()
    private val error = MutableLiveData<Boolean>()

    private var message = MutableLiveData<String>()
    /**
     * Empty when the catalog or its organization is missing; the later toInt() on it then throws,
     * which the catch turns into error = true.
     */
    private var centerId: String
    private val exceptionHandler = CoroutineErrorHandler()

    init {
        // Falls back to the organization's default center when no center is selected
        centerId = if (AppGlobals.getInstance().organisationCatalogResModel != null) {
            if (AppGlobals.getInstance().organisationCatalogResModel.organization != null) {
                AppGlobals.getInstance().getCenterNew().getId()
                    ?: AppGlobals.getInstance().organisationCatalogResModel.organization.defaultCenterId
            } else {
                ""
            }
        } else {
            ""
        }
    }

    /**
     * Attached to every launch, it only sees throwables that get out of the try blocks, such as
     * non-Exception errors or anything thrown inside a catch, and logs them with the coroutine
     * context instead of letting them crash the app.
     */
    class CoroutineErrorHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ErrorLogger.log("$exception happened in $context")
        }
    }

    /**
     * Returns the backing MutableLiveData itself, so callers can both observe and write it.
     */
    fun getMemberships(): MutableLiveData<ClassMembershipsData> {
        return memberships
    }

    fun getInvoice(): MutableLiveData<CheckoutResponseModel> {
        return invoice
    }

    fun getInvoiceDetails(): MutableLiveData<SelectionState> {
        return invoiceDetails
    }

    fun getCenterId(): String {
        return centerId
    }

    /**
     * The repository pages each load by itself, so pageNo and pageSize go unused. Filtering
     * happens after all pages are loaded.
     */
    fun getClassMembershipsAndPackages(pageNo: Int, pageSize: Int) {
        loading.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                val membershipList = ArrayList<ClassMembership>()
                val packageList = ArrayList<ClassPackage>()
                val membershipsResponse = withContext(Dispatchers.IO) {
                    // The user id defaults to "", so a missing id fails toInt() and ends in the
                    // catch. The packages request below starts only after this one returns,
                    // because the two withContext calls run in sequence.
                    mApiRepository.getClassMemberships(getCenterId().toInt(), Analytics2.getInstance().getString("user_id", "")!!.toInt())
                }
                val packagesResponse = withContext(Dispatchers.IO) {
                    mApiRepository.getClassPackages(getCenterId().toInt(), Analytics2.getInstance().getString("user_id", "")!!.toInt())
                }

                // Keep only the active items of the current center
                membershipsResponse?.memberships
                    ?.filter { classMembership -> classMembership.centerId == getCenterId() && classMembership.isActive }
                    ?.let {
                        membershipList.addAll(it)
                    }

                packagesResponse?.packages
                    ?.filter { classPackage -> classPackage.centerId == getCenterId() && classPackage.isActive }
                    ?.let {
                        packageList.addAll(it)
                    }

                // A null response or null list leaves its list empty instead of failing, so
                // memberships still emits. For example, three memberships where one is inactive
                // and one belongs to another center yield a list of one.
                loading.value = false
                memberships.value =
                    ClassMembershipsData(membershipList, packageList)
            } catch (e: Exception) {
                loading.value = false
                error.value = true
            }
        }
    }

    fun createInvoiceForMembership(membershipId: String?) {
        loading.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                val centerId = getCenterId()
                // Unlike the loading path, both ids are passed on as strings without an integer
                // conversion.
                val userId = Analytics2.getInstance().getString("user_id", "")
                val createInvoice = withContext(Dispatchers.IO) {
                    // A null membershipId is sent as an empty string.
                    mApiRepository.createInvoiceForMembership(centerId, userId, membershipId ?: "")
                }
                // A missing invoiceId, including a null response, produces a CheckoutResponseModel
                // that carries only an Error with the server's message and status code, and both
                // are null when the response itself is null.
                if (createInvoice?.invoiceId == null) {
                    val mInvoice = CheckoutResponseModel()
                    val mError = Error().apply {
                        message = createInvoice?.message
                        statusCode = createInvoice?.statusCode
                    }
                    mInvoice.error = mError
                    invoice.value = mInvoice
                } else {
                    // A second request, made only after creation succeeds, fetches the full
                    // invoice, which the mapper turns into the same model type the screen expects.
                    val model = withContext(Dispatchers.IO) {
                        mApiRepository.getInvoiceDetails(createInvoice.invoiceId)
                    }
                    invoice.value = MembershipInvoiceMapper.map(model)
                }
                loading.value = false
            } catch (e: Exception) {
                loading.value = false
                error.value = true
            }
        }
    }

    fun createInvoiceForPackages(packageId: String) {
        loading.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                val centerId = getCenterId()
                val userId = Analytics2.getInstance().getString("user_id", "")
                val createInvoice = withContext(Dispatchers.IO) {
                    mApiRepository.createInvoiceForPackages(centerId, userId, packageId)
                }
                // The package path posts the creation response directly, without the detail fetch
                // and mapping used for memberships.
                invoice.value = createInvoice
                loading.value = false
            } catch (e: Exception) {
                loading.value = false
                error.value = true
            }
        }
    }

    fun closeInvoice(invoiceId: String) {
        loading.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                val closeInvoice = withContext(Dispatchers.IO) {
                    mApiRepository.closeInvoice(invoiceId)
                }
                // The closing result goes to invoiceDetails instead of invoice, so observers of
                // the created invoice are not notified.
                invoiceDetails.value = closeInvoice
                loading.value = false
            } catch (e: Exception) {
                loading.value = false
                error.value = true
            }
        }
    }

    /**
     * Exposes this view model's own error and loading streams to the base class's contract.
     */
    override fun getError(): MutableLiveData<Boolean> {
        return error
    }

    override fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }
}

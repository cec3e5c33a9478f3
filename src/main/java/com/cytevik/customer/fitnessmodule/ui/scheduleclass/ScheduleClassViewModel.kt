/*
 * Loads class schedules for the current center and organization, and books or cancels sessions,
 * publishing each outcome through LiveData that the screen observes. loadOrganizationInfo reads
 * the ids from the AppGlobals singleton and should run first, because the loaders and the
 * post-action reload pass organizationId and centerId straight to BookingRepository. Schedule
 * loads and booking actions share one loading flag, so overlapping calls toggle the same value.
 * Booking and cancellation follow one path: call the repository, publish a null or failed response
 * as it is, otherwise fetch that session again and attach it before publishing.
 */
package com.cytevik.customer.fitnessmodule.ui.scheduleclass

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cytevik.customer.common.BaseViewModel
import com.cytevik.customer.fitnessmodule.model.ActionResult
import com.cytevik.customer.fitnessmodule.model.ApiError
import com.cytevik.customer.fitnessmodule.model.ScheduleResponse
import com.cytevik.customer.fitnessmodule.model.booking.BookingResponse
import com.cytevik.customer.fitnessmodule.repository.BookingRepository
import com.cytevik.customer.fitnessmodule.utils.ErrorLogger
import com.cytevik.customer.utils.AppGlobals
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Suppress("unused", "TooManyFunctions")
class ScheduleClassViewModel(private val mApiRepository: BookingRepository) : BaseViewModel() {
    /**
     * Stays empty until loadOrganizationInfo runs, and an empty id is then sent to every
     * repository call.
     */
    private var organizationId: String = ""
    /**
     * Public so a caller can set the center directly; otherwise it is filled by
     * loadOrganizationInfo.
     */
    var centerId: String = ""
    val initialLoading: MutableLiveData<Boolean> = MutableLiveData()
    val trainingSchedules: MutableLiveData<ScheduleResponse> = MutableLiveData()
    val filterData: MutableLiveData<ScheduleResponse> = MutableLiveData()
    private val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    private val errorLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val bookingStatus: MutableLiveData<Boolean> = MutableLiveData()
    val cancelStatus: MutableLiveData<Boolean> = MutableLiveData()
    private val selectedDate: MutableLiveData<String> = MutableLiveData()
    val startDate: MutableLiveData<String> = MutableLiveData()
    val endDate: MutableLiveData<String> = MutableLiveData()
    val message: MutableLiveData<String> = MutableLiveData()
    val bookingResult: MutableLiveData<BookingResponse> = MutableLiveData()
    val cancelResult: MutableLiveData<ActionResult> = MutableLiveData()

    /**
     * Seeds initial values so observers get a defined state before any request finishes.
     */
    init {
        bookingStatus.value = false
        cancelStatus.value = false
        initialLoading.value = true
    }

    /**
     * getTrainingSchedules and getFilterData launch with this handler; the other loaders rely on
     * their own catch blocks.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        ScheduleClassExceptionHandler(CoroutineExceptionHandler)

    /**
     * Exposes the private flag to BaseViewModel; failed schedule loads set it to true.
     */
    override fun getErrorState(): MutableLiveData<Boolean> {
        return errorLiveData
    }

    override fun getLoadingState(): MutableLiveData<Boolean> {
        return loadingLiveData
    }

    fun loadOrganizationInfo() {
        // When the global catalog or its organization is missing, both ids become empty strings.
        organizationId = if (AppGlobals.getInstance().organisationCatalogResModel != null &&
            AppGlobals.getInstance().organisationCatalogResModel.organization != null
        ) {
            AppGlobals.getInstance().organisationCatalogResModel.organization.id
        } else {
            ""
        }
        // Falls back to the organization's default center when no center is selected
        centerId = if (AppGlobals.getInstance().organisationCatalogResModel != null &&
            AppGlobals.getInstance().organisationCatalogResModel.organization != null
        ) {
            AppGlobals.getInstance().centerNew.id
                ?: AppGlobals.getInstance().organisationCatalogResModel.organization.defaultCenterId
        } else {
            ""
        }
    }

    fun getTrainingSchedules(startDate: String, endDate: String) {
        loadingLiveData.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                val res =
                    async {
                        mApiRepository.getTrainingSchedules(
                            centerId,
                            organizationId,
                            startDate,
                            endDate
                        )
                    }

                // A null result leaves the previous schedules in place, but the loading flag is
                // still cleared.
                res.await()?.let {
                    trainingSchedules.value = it
                }
                loadingLiveData.value = false
            } catch (e: Exception) {
                loadingLiveData.value = false
                errorLiveData.value = true
            }
        }
    }

    fun getFilterData() {
        loadingLiveData.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                val res =
                    async {
                        // Uses the repository overload without a date range, and stores the result
                        // in filterData instead of trainingSchedules.
                        mApiRepository.getTrainingSchedules(centerId, organizationId)
                    }

                res.await()?.let {
                    filterData.value = it
                }
                loadingLiveData.value = false
            } catch (e: Exception) {
                loadingLiveData.value = false
                errorLiveData.value = true
            }
        }
    }

    fun bookSession(sessionId: Int) {
        // Same flag as loadingLiveData, reached through the BaseViewModel accessor.
        getLoadingState().value = true
        viewModelScope.launch {
            try {
                val response = mApiRepository.bookASessionConfirmationRequest(sessionId)
                // Observers receive null when the repository returns null, so they must check for
                // it before reading the success state.
                if (response == null || !response.isSuccess()) {
                    bookingResult.value = response
                } else {
                    // Reloads the booked session so the result carries its current state
                    val schedulesData = mApiRepository.getSingleSessionFromTrainingSchedules(centerId, organizationId, sessionId)
                    bookingResult.setValue(
                        response.apply {
                            // Only the first returned session is attached; a null or empty list
                            // leaves sessionResponse as the booking call set it.
                            if (!schedulesData?.sessions.isNullOrEmpty()) {
                                sessionResponse = schedulesData?.sessions?.get(0)
                            }
                        },
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Exceptions turn into a failed response with -1 codes and an ApiError with an
                // empty message, so observers get a result on every path.
                bookingResult.setValue(
                    BookingResponse(false, -1, -1, null, ApiError(-1, ""), null),
                )
            }
            // Runs after both the try and the catch, so the spinner is cleared whatever the
            // outcome.
            getLoadingState().value = false
        }
    }

    fun cancelSession(bookingId: Int, sessionId: Int) {
        getLoadingState().value = true
        viewModelScope.launch {
            try {
                val response = mApiRepository.cancelBookedClassSession(bookingId)
                if (response == null || !response.isSuccess()) {
                    // As with booking, a null response reaches observers unchanged.
                    cancelResult.value = response
                } else {
                    // Reloads the cancelled session so the result carries its current state
                    val data = mApiRepository.getSingleSessionFromTrainingSchedules(centerId, organizationId, sessionId)
                    cancelResult.setValue(
                        response.apply {
                            if (!data?.sessions.isNullOrEmpty()) {
                                session = data?.sessions?.get(0)
                            }
                        },
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Failure result built the same way as in bookSession: -1 error code and no
                // session.
                cancelResult.value = ActionResult(false, ApiError(-1, ""), null)
            }
            getLoadingState().value = false
        }
    }

    /**
     * Registered under the CoroutineExceptionHandler key, so a coroutine context finds it as its
     * handler; it only logs the exception together with the context string and does not change any
     * LiveData.
     */
    class ScheduleClassExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ErrorLogger.log(exception.toString() + " happened in " + context)
        }
    }
}

package com.cytevik.customer.fitnessmodule.ui.scheduleclass

import androidx.lifecycle.s
import androidx.lifecycle.viewModelScope
import com.cytevik.customer.common.BaseViewModel
import com.cytevik.customer.fitnessmodule.model.ActionResult
import com.cytevik.customer.fitnessmodule.model.ApiError
import com.cytevik.customer.fitnessmodule.model.ScheduleResponse
import com.cytevik.customer.fitnessmodule.model.booking.BookingResponse
import com.cytevik.customer.fitnessmodule.e.BookingRepository
import com.cytevik.customer.fitnessmodule.utils.ErrorLogger
import com.cytevik.customer.utils.AppGlobals
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

@Suppress("unused", "TooManyFunctions")
class ScheduleClassViewModel(private val mApiRepository: BookingRepository) : BaseViewModel() {
    private var organizationId: String = ""
    var centerId: String = ""
    val initialLoading: s<Boolean> = s()
    val trainingSchedules: s<ScheduleResponse> = s()
    val filterData: s<ScheduleResponse> = s()
    private val loadingLiveData: s<Boolean> = s()
    private val errorLiveData: s<Boolean> = s()
    val bookingStatus: s<Boolean> = s()
    val cancelStatus: s<Boolean> = s()
    private val selectedDate: s<String> = s()
    val startDate: s<String> = s()
    val endDate: s<String> = s()
    val message: s<String> = s()
    val bookingResult: s<BookingResponse> = s()
    val cancelResult: s<ActionResult> = s()

    /**
     * Booking and cancel flags start false; initialLoading starts true until the screen clears it.
     */
    init {
        bookingStatus.b(false)
        cancelStatus.b(false)
        initialLoading.b(true)
    }

    /**
     * Only getTrainingSchedules launches with this handler; the other loaders rely on their own
     * catch blocks.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        ScheduleClassExceptionHandler(CoroutineExceptionHandler)

    override fun getErrorState(): s<Boolean> {
        return errorLiveData
    }

    override fun getLoadingState(): s<Boolean> {
        return loadingLiveData
    }

    fun loadOrganizationInfo() {
        // Stays empty when the catalog or its organization is missing; later requests then send
        // that empty id.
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
        loadingLiveData.b(true)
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

                res.await()?.let {
                    loadingLiveData.b(false)
                    trainingSchedules.b(it)
                }
            } catch (e: Exception) {
                // Repository failures clear the loading flag and raise the error flag instead of
                // reaching the handler.
                loadingLiveData.b(false)
                errorLiveData.b(true)
            }
        }
    }

    fun getFilterData() {
        loadingLiveData.b(true)
        viewModelScope.launch {
            try {
                val res =
                    async {
                        mApiRepository.getFilterData(centerId, organizationId)
                    }

                res.await()?.let {
                    loadingLiveData.b(false)
                    filterData.b(it)
                }
            } catch (e: Exception) {
                loadingLiveData.b(false)
                errorLiveData.b(true)
            }
        }
    }

    fun bookSession(sessionId: Int) {
        getLoadingState().b(true)
        viewModelScope.launch {
            try {
                val response = mApiRepository.bookSession(sessionId)
                // A null or unsuccessful response is handed on unchanged, so bookingResult
                // observers can receive null.
                if (response == null || !response.isSuccess()) {
                    bookingResult.b(response)
                } else {
                    // Reloads the booked session so the result carries its current state
                    val schedulesData = mApiRepository.getSessionSchedule(centerId, organizationId, sessionId)
                    bookingResult.b(
                        response.apply {
                            // Only the first returned session is used. A null or empty list leaves
                            // sessionResponse as it came from the booking call.
                            if (!schedulesData?.sessions.isNullOrEmpty()) {
                                sessionResponse = schedulesData?.sessions?.get(0)
                            }
                        },
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed response built locally, so observers always get a result even when the
                // call throws.
                bookingResult.b(
                    BookingResponse(false, -1, -1, null, ApiError(-1, ""), null),
                )
            }
            // Placed after try/catch so the loading flag is cleared on success, failure and
            // exception alike.
            getLoadingState().b(false)
        }
    }

    fun cancelSession(bookingId: Int, sessionId: Int) {
        getLoadingState().b(true)
        viewModelScope.launch {
            try {
                val response = mApiRepository.cancelSession(bookingId)
                // A null or unsuccessful response is handed on unchanged, so cancelResult
                // observers can receive null.
                if (response == null || !response.isSuccess()) {
                    cancelResult.b(response)
                } else {
                    // Reloads the cancelled session so the result carries its current state
                    val data = mApiRepository.getSessionSchedule(centerId, organizationId, sessionId)
                    cancelResult.b(
                        response.apply {
                            // Same rule as booking: only the first session, and the response's
                            // session stays as returned when none come back.
                            if (!data?.sessions.isNullOrEmpty()) {
                                session = data?.sessions?.get(0)
                            }
                        },
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                cancelResult.b(ActionResult(false, ApiError(-1, ""), null))
            }
            getLoadingState().b(false)
        }
    }

    /**
     * Registered under the CoroutineExceptionHandler key so the coroutine machinery picks it up.
     * It only logs exceptions that escape a coroutine; anything caught inside a try block never
     * reaches it.
     */
    class ScheduleClassExceptionHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ErrorLogger.logError(exception.toString() + " happened in " + context)
        }
    }
}

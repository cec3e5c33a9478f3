/*
 * Loads workshop schedules page by page and the filter options, and books or cancels workshops
 * through the repository, publishing each result through LiveData for observers. loadIdentifiers
 * should run first, because the repository calls use centerId and userId, which start out empty.
 * Every request sets the shared loadingState to true and clears it when it finishes. Load failures
 * set errorState, while booking and cancelling failures post an error BookingResult instead.
 */
package com.cytevik.customer.fitnessmodule.ui.workshop

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cytevik.customer.common.BaseViewModel
import com.cytevik.customer.fitnessmodule.model.ErrorInfo
import com.cytevik.customer.fitnessmodule.model.ScheduleFilter
import com.cytevik.customer.fitnessmodule.model.response.BookingResult
import com.cytevik.customer.fitnessmodule.model.response.FilterData
import com.cytevik.customer.fitnessmodule.model.response.WorkshopSchedulePage
import com.cytevik.customer.fitnessmodule.repository.BookingRepository
import com.cytevik.customer.fitnessmodule.utils.ErrorLogger
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.customer.utils.Analytics2
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ScheduleWorkshopViewModel(private val mApiRepository: BookingRepository) : BaseViewModel() {
    private var organisationId = ""
    var centerId = ""
    var userId = ""

    val schedules = MutableLiveData<WorkshopSchedulePage>()
    val filterData = MutableLiveData<FilterData>()
    val bookResult = MutableLiveData<BookingResult?>()
    val cancelResult = MutableLiveData<BookingResult?>()
    private val loadingState = MutableLiveData<Boolean>()
    override fun getLoadingState() = loadingState
    private val errorState = MutableLiveData<Boolean>()
    override fun getErrorState() = errorState
    val scheduleLoaded = MutableLiveData<Boolean>()
    val filterLoaded = MutableLiveData<Boolean>()
    private val errorMessage = MutableLiveData<String>()
    val message = MutableLiveData<String>()

    var page = 1
    /**
     * The companion key of CoroutineExceptionHandler makes this element act as the coroutine's
     * exception handler. Only the two load methods pass it to launch.
     */
    private val exceptionHandler = ExceptionHandler(CoroutineExceptionHandler)

    init {
        scheduleLoaded.value = false
        filterLoaded.value = false
    }

    fun loadIdentifiers() {
        val org = AppGlobals.getInstance().organisationCatalogResModel
        // With no catalog or organization, organisationId and centerId both become empty strings.
        organisationId = if (org?.organization != null) org.organization.id else ""
        centerId = if (org?.organization != null) {
            (AppGlobals.getInstance().centerNew.id ?: org.organization.defaultCenterId)
        } else
            ""
        userId = Analytics2.getInstance().getString("user_id", "").orEmpty()
    }

    fun loadWorkshopSchedules(pageNumber: Int, query: String, filter: ScheduleFilter, lastPage: Int?) {
        loadingState.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                // Page 1 passes null as the base data, so earlier pages are dropped. Later pages
                // pass the current schedules value.
                val data = if (pageNumber == 1) null else schedules.value
                // A null lastPage counts as 0, so most calls go to the single fetch in the else
                // branch.
                if ((lastPage ?: 0) >= pageNumber) {
                    var scheduleData = mApiRepository.getWorkshopSchedules(centerId, pageNumber, query, filter, data)
                    val pageInfo = scheduleData.pageInfo
                    // The loop assumes pages of 20 items. For example, with totalCount 65 and
                    // lastPage 3, starting at page 1: 65 > 20 fetches page 2, 65 > 40 fetches page
                    // 3, then 65 > 60 but pageNo has reached 3, so the loop breaks.
                    var pageNo = pageInfo?.pageNumber ?: pageNumber
                    val totalCount = pageInfo?.totalCount ?: 0

                    // Keep loading pages of 20 until all items or the last requested page are loaded
                    while (totalCount > (pageNo * 20)) {
                        if (pageNo >= lastPage!!) {
                            break
                        }
                        pageNo++
                        scheduleData = mApiRepository.getWorkshopSchedules(centerId, pageNo, query, filter, scheduleData)
                    }
                    schedules.value = scheduleData
                } else
                    schedules.value = mApiRepository.getWorkshopSchedules(centerId, pageNumber, query, filter, data)
                loadingState.value = false
            } catch (e: Exception) {
                loadingState.value = false
                errorState.value = true
            }
        }
    }

    fun loadFilterData() {
        loadingState.value = true
        viewModelScope.launch(exceptionHandler) {
            try {
                val deferredResponse = async {
                    mApiRepository.getWorkshopFilterOptions(centerId)
                }
                val filterResponse = deferredResponse.await()
                loadingState.value = false
                // A null response leaves the earlier filterData value in place, while loading is
                // still cleared.
                if (filterResponse != null) {
                    filterData.value = filterResponse
                }

            } catch (e: Exception) {
                loadingState.value = false
                errorState.value = true
            }
        }
    }

    fun bookWorkshop(workshopId: Int, seats: Int?) {
        loadingState.value = true
        viewModelScope.launch {
            try {
                val data = mApiRepository.bookWorkshopRequest(centerId, workshopId, userId, seats)
                // A response without workshopInfo gets it filled in from a separate schedule
                // lookup. If the response itself is null, bookResult becomes null.
                if (data?.workshopInfo != null)
                    bookResult.value = data
                else {
                    val workshopInfo = mApiRepository.getSingleWorkshopFromSchedulesApi(centerId, workshopId)
                    bookResult.value = data?.apply { this.workshopInfo = workshopInfo }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Failures still post a result, with ErrorInfo code -1 and null data, so observers
                // are notified.
                bookResult.value= BookingResult(ErrorInfo(-1, ""), null)
            }
            // This runs after both success and a caught exception, so loading is always cleared
            // here.
            loadingState.value = false
        }
    }

    fun cancelWorkshop(bookingId: Int, workshopId: Int) {
        loadingState.value = true
        viewModelScope.launch {
            try {
                val data = mApiRepository.cancelWorkshopRegistration(bookingId, workshopId)
                if (data?.workshopInfo != null)
                    cancelResult.value = data
                else {
                    val workshopInfo = mApiRepository.getSingleWorkshopFromSchedulesApi(centerId, workshopId)
                    // Like booking, a null response posts null, and the extra lookup only fills in
                    // a missing workshopInfo.
                    cancelResult.value = data?.apply { this.workshopInfo = workshopInfo }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                cancelResult.value= BookingResult(ErrorInfo(-1, ""), null)
            }
            loadingState.value = false
        }
    }

    private class ExceptionHandler(key: CoroutineContext.Key<*>) :
            AbstractCoroutineContextElement(key),
            CoroutineExceptionHandler {
        /**
         * Only logs uncaught exceptions together with their context. It does not touch
         * loadingState or errorState.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            ErrorLogger.log("$exception happened in $context")
        }
    }
}

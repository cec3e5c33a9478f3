/*
 * Backs a booked-classes screen: each public booking action sets loading to true, launches a
 * coroutine in viewModelScope that calls BookingRepository, posts either the result or a fallback
 * error value to that action's own LiveData, and then sets loading back to false. The check-in,
 * undo, cancel-session and past-classes actions first refresh organizationId and centerId from
 * AppGlobals, but only loadPastClasses passes centerId on. Center details take a separate RxJava
 * path: loadCenter keeps its subscription so that onCleared can unsubscribe it. Each coroutine
 * catches Exception, so loading is reset on both success and failure.
 */
package com.cytevik.customer.fitnessmodule.ui.bookedclasses

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cytevik.customer.common.BaseViewModel
import com.cytevik.customer.network.CenterService
import com.cytevik.customer.fitnessmodule.model.ActionResult
import com.cytevik.customer.fitnessmodule.model.ApiError
import com.cytevik.customer.fitnessmodule.model.ClassState
import com.cytevik.customer.fitnessmodule.model.ErrorInfo
import com.cytevik.customer.fitnessmodule.model.classes.BookedClassList
import com.cytevik.customer.fitnessmodule.model.response.BookingResult
import com.cytevik.customer.fitnessmodule.repository.BookingRepository
import com.cytevik.customer.fitnessmodule.utils.BookingMapper
import com.cytevik.customer.models.center.CenterResponse
import com.cytevik.customer.utils.AppGlobals
import com.cytevik.customer.utils.FormResponseService
import com.cytevik.ivjoint.R
import kotlinx.coroutines.launch
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BookedClassViewModel(private val mApiRepository: BookingRepository) : BaseViewModel() {
    private val loading = MutableLiveData<Boolean>()
    override fun getLoading() = loading
    private val completed = MutableLiveData<Boolean>()
    override fun getCompleted() = completed
    val bookedClasses = MutableLiveData<BookedClassList>()
    val workshopCancelled = MutableLiveData<Boolean>()
    val errorMessage = MutableLiveData<String>()
    val cancelResult = MutableLiveData<ActionResult>()
    val workshopResult = MutableLiveData<BookingResult?>()
    var selectedCenterId: String = ""
    /**
     * Both IDs stay empty until loadCenterIds runs, and each later call overwrites them with the
     * current AppGlobals values.
     */
    private var organizationId: String = ""
    private var centerId: String = ""
    private val mutableCheckInResult = MutableLiveData<ClassState>()
    private val mutableUndoCheckInResult = MutableLiveData<ClassState>()
    val checkInResult: LiveData<ClassState> get() = mutableCheckInResult
    val undoCheckInResult: LiveData<ClassState> get() = mutableUndoCheckInResult
    /**
     * Holds the most recent subscription from loadCenter so that onCleared can unsubscribe it.
     */
    private var centerSubscription: Subscription? = null

    // Falls back to the organization's default center when no center is selected.
    private fun loadCenterIds() {
        organizationId = if (AppGlobals.getInstance().organisationCatalogResModel != null
            && AppGlobals.getInstance().organisationCatalogResModel.organization != null
        )
            AppGlobals.getInstance().organisationCatalogResModel.organization.id
        else
            ""
        // The ID is set only when both the catalog and its organization are present. centerNew.id
        // is used first, and defaultCenterId is used when that ID is null. For example, if
        // centerNew.id is null and defaultCenterId is "7", centerId becomes "7". Otherwise it is
        // "".
        centerId =
            if (AppGlobals.getInstance().organisationCatalogResModel != null && AppGlobals.getInstance().organisationCatalogResModel.organization != null)
            AppGlobals.getInstance().centerNew.id
                ?: AppGlobals.getInstance().organisationCatalogResModel.organization.defaultCenterId else ""
    }

    /**
     * pageSize may be null and is passed through to the repository unchanged, as are the two null
     * arguments.
     */
    fun loadPastClasses(userId: String, pageSize: Int?) {
        loading.value = true
        viewModelScope.launch {
            try {
                loadCenterIds()
                val bookedClassList = mApiRepository.getUserClassesRegistrations(
                    centerId, userId,
                    null,
                    null, pageSize
                )
                bookedClasses.value = BookingMapper.toDomainBookedClassResponse(bookedClassList)

            } catch (e: Exception) {
                // On failure, bookedClasses keeps whatever list it held before, and only completed
                // is set to false.
                getCompleted().value = false
            }
            loading.value = false
        }
    }

    fun cancelSession(sessionId: Int) {
        loading.value = true
        viewModelScope.launch {
            try {
                loadCenterIds()
                val cancellationStatus =
                    mApiRepository.cancelBookedClassSession(
                        sessionId
                    )
                cancelResult.value = cancellationStatus
            } catch (e: Exception) {
                // The fallback ActionResult with error code -1 means cancelResult observers still
                // get a value when the call throws.
                cancelResult.value = ActionResult(
                    false,
                    ApiError(-1, ""),
                    null
                )
            }
            loading.value = false
        }
    }

    fun callClassCheckIn(context: Context?, classId: Int?, scheduleId: Int) {
        loading.value = true
        viewModelScope.launch {
            try {
                loadCenterIds()
                val result =
                    mApiRepository.classCheckIn(
                        classId, scheduleId
                    )
                mutableCheckInResult.value = result
            } catch (e: Exception) {
                // Context may be null, and in that case the error message is an empty string
                // instead of the localized text.
                mutableCheckInResult.value = ClassState(
                    errorInfo = ErrorInfo(
                        -1,
                        context?.getString(R.string.something_wrong) ?: ""
                    )
                )
            }
            loading.value = false
        }
    }

    fun callClassUndoCheckIn(
        context: Context?,
        classId: Int?,
        scheduleId: Int,
        checkInRef: String?
    ) {
        loading.value = true
        viewModelScope.launch {
            try {
                loadCenterIds()
                val result = mApiRepository.classUndoCheckIn(
                    classId, scheduleId,
                    checkInRef
                )
                mutableUndoCheckInResult.value = result
            } catch (e: Exception) {
                mutableUndoCheckInResult.value = ClassState(
                    errorInfo = ErrorInfo(
                        -1,
                        context?.getString(R.string.something_wrong) ?: ""
                    )
                )
            }
            loading.value = false
        }
    }

    fun cancelWorkshop(workshopId: Int, scheduleId: Int?) {
        loading.value = true
        viewModelScope.launch {
            try {
                val cancellationResult =
                    mApiRepository.cancelWorkshopRegistration(scheduleId!!, workshopId)
                workshopResult.value = cancellationResult
            } catch (e: Exception) {
                e.printStackTrace()
                workshopResult.value = BookingResult(
                    ErrorInfo(-1, ""), null
                )
            }
            loading.value = false
        }
    }

    /**
     * Loading is not toggled here, and the center is delivered to the listener rather than to a
     * LiveData.
     */
    fun loadCenter(centerId: String?, listener: FormResponseService.ResultListener) {
        val centerClient = CenterService.getInstance()
        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) means
        // the listener callbacks run on the main thread.
        centerSubscription = centerClient.getCenter(centerId).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(CenterObserver(listener))
    }

    // A centre still on its way when the screen goes is not handed to its listener.
    override fun onCleared() {
        super.onCleared()
        centerSubscription?.unsubscribe()
    }

    /**
     * Forwards each emitted CenterResponse to onCenterLoaded. An error is reported through onError
     * without passing the Throwable along.
     */
    private class CenterObserver(private val listener: FormResponseService.ResultListener) :
        Subscriber<CenterResponse>() {

        override fun onNext(centerResponse: CenterResponse) {
            listener.onCenterLoaded(centerResponse)
        }

        override fun onError(e: Throwable) {
            listener.onError()
        }

        override fun onCompleted() {
            // nothing to do once the center has been delivered
        }
    }
}

/*
 * Wraps the fitness API calls for class schedules, bookings, check-ins, workshops, memberships,
 * packages and invoices, and returns the body of each response, which can be null. Schedules,
 * memberships and packages can span several pages: later pages are requested one by one and
 * appended into the first page's object, which is what gets returned. Merged schedule lists are
 * then de-duplicated. Workshop results have instructors attached from the same response before
 * mapWorkshopSchedule combines them with any page already loaded. The only state held is the api
 * service.
 */
package com.cytevik.customer.fitnessmodule.repository

import com.cytevik.customer.fitnessmodule.api.FitnessApiService
import com.cytevik.customer.fitnessmodule.model.ClassState
import com.cytevik.customer.fitnessmodule.model.ScheduleFilter
import com.cytevik.customer.fitnessmodule.model.ScheduleResponse
import com.cytevik.customer.fitnessmodule.data.model.ClassMembershipsResponse
import com.cytevik.customer.fitnessmodule.data.model.ClassPackagesResponse
import com.cytevik.customer.fitnessmodule.data.model.InvoiceDataResponse
import com.cytevik.customer.fitnessmodule.data.model.InvoiceResponse
import com.cytevik.customer.fitnessmodule.data.model.SelectionState
import com.cytevik.customer.fitnessmodule.model.response.BookingResult
import com.cytevik.customer.fitnessmodule.model.response.FilterData
import com.cytevik.customer.fitnessmodule.model.workshop.WorkshopInfo
import com.cytevik.customer.fitnessmodule.model.response.WorkshopSchedulePage
import com.cytevik.customer.fitnessmodule.utils.ClassFormatter
import com.cytevik.customer.fitnessmodule.utils.mapWorkshopSchedule
import com.cytevik.customer.models.appointment.CheckoutResponseModel
import org.threeten.bp.LocalDate

class BookingRepository(private val api: FitnessApiService) {

    suspend fun callCenterV1(
        includeInactive: Boolean,
        centerId: String?,
        guestId: String?,
        sessionToken: String?
    ) = api.fetchCenterV1(includeInactive, centerId, guestId, sessionToken).body()

    /**
     * The default window runs from midnight today to midnight three days later. Both ends are sent
     * as LocalDateTime ISO text with a 00:00 time.
     */
    suspend fun getTrainingSchedules(centerId: String?, guestId: String?): ScheduleResponse? {
        val startDate = LocalDate.now().atStartOfDay().toString()
        val endDate = LocalDate.now().atStartOfDay().plusDays(3).toString()
        return getTrainingSchedules(centerId, guestId, startDate, endDate)
    }

    suspend fun getTrainingSchedules(centerId: String?, guestId: String?, startDate: String?, endDate: String?): ScheduleResponse? {
        // The state, page number and page size here must match the ones in
        // getTrainingSchedulesNextPage, because that method works out how many more pages exist
        // from the same page size of 100.
        val state = "1"
        val pageNo = 1
        val pageSize = 100

        var scheduleResponse = api.fetchTrainingSchedules(centerId, guestId, startDate, endDate, state, pageNo, pageSize).body()
        // This returns the same first-page object with the later pages' items added to it, or the
        // first page unchanged when there is only one.
        scheduleResponse = getTrainingSchedulesNextPage(scheduleResponse, centerId, guestId, startDate, endDate)

        // Consecutive pages can repeat items, so every list is de-duplicated and the first
        // occurrence is kept. Days are matched by their day value, and every other list by id.
        // Entries without a title take their name as the title.
        scheduleResponse?.apply {
            sessions = sessions?.distinctBy { it.id }?.toCollection(ArrayList())
            entries = entries?.distinctBy { it.id }?.toCollection(ArrayList())
            entries?.forEach { it.title = it.title ?: it.name }
            instructors = instructors?.distinctBy { it.id }?.toCollection(ArrayList())
            categories = categories?.distinctBy { it.id }?.toCollection(ArrayList())
            days = days?.distinctBy { it.day }?.toCollection(ArrayList())
            locations = locations?.distinctBy { it.id }?.toCollection(ArrayList())
        }

        return scheduleResponse
    }

    private suspend fun getTrainingSchedulesNextPage(schedule: ScheduleResponse?, centerId: String?, guestId: String?, startDate: String?, endDate: String?): ScheduleResponse? {
        val totalEvents = schedule?.pageInfo?.totalCount ?: 0
        val state = "1"
        val pageNo = 1
        val pageSize = 100

        // A missing or zero totalCount, or any total up to 100, needs no more requests. With a
        // total of 250, page 2 is fetched and 250 <= 200 fails, then page 3 is fetched and 250 <=
        // 300 returns.
        if (totalEvents <= pageNo * pageSize) {
            return schedule
        }

        var nextPage = 2
        while (true) {
            val scheduleResponse = api.fetchTrainingSchedules(centerId, guestId, startDate, endDate, state, nextPage, pageSize).body()
            // Items are appended only to lists that already exist on the first page, so a list
            // that is null there stays null and later items for it are dropped. A page with a null
            // body adds nothing, but paging still moves on. pageInfo ends up as the last page's.
            scheduleResponse?.let { response ->
                schedule?.apply {
                    response.sessions?.let { sessions?.addAll(it) }
                    response.entries?.let { entries?.addAll(it) }
                    response.instructors?.let { instructors?.addAll(it) }
                    response.categories?.let { categories?.addAll(it) }
                    response.days?.let { days?.addAll(it) }
                    response.locations?.let { locations?.addAll(it) }
                    response.pageInfo?.let { pageInfo = it }
                }
            }

            // The stop test uses the total read from page one, not the pageInfo copied from later
            // pages.
            if (totalEvents <= nextPage * pageSize) {
                return schedule
            }
            nextPage++
        }
    }

    suspend fun bookASessionConfirmationRequest(sessionId: Int) = api.fetchBookASession(sessionId, 1).body()

    suspend fun cancelBookedClassSession(registrationId: Int) = api.fetchCancelBookedClass(registrationId).body()

    suspend fun getSingleSessionFromTrainingSchedules(centerId: String?, guestId: String?, sessionId: Int? = null, classId: Int? = null) =
        api.fetchSingleSession(centerId, guestId, sessionId, classId).body()

    /**
     * The sort field "StartDate" and the false flag are fixed, so callers control only the centre,
     * user, date range and filter type.
     */
    suspend fun getUserClassesRegistrations(centerId: String?, userId: String?, startDate: String?, endDate: String?, filterType: Int?) =
        api.fetchUserClasses(centerId, userId, startDate, endDate, filterType, "StartDate", false).body()

    suspend fun classCheckIn(registrationId: Int?, memberId: Int) = api.fetchClassCheckIn(registrationId, memberId).body()

    suspend fun classUndoCheckIn(registrationId: Int?, memberId: Int, sessionId: String?): ClassState? {
        val bodyMap = HashMap<String, String>()
        // A null session id is sent as an empty string, so the session_id key is always in the
        // body.
        bodyMap["session_id"] = sessionId ?: ""
        return api.fetchClassUndoCheckIn(registrationId, memberId, bodyMap).body()
    }

    /**This will fetch workshop schedules**/
    suspend fun getWorkshopSchedules(centerId: String?, pageNo: Int, guestId: String?, filterCriteria: ScheduleFilter?, workshopSchedulePage: WorkshopSchedulePage?): WorkshopSchedulePage {
        // These values are repeated in getSingleWorkshopFromSchedulesApi and
        // getWorkshopFilterOptions, so the three requests describe the same set of upcoming
        // events.
        val eventTypeId = 3
        val guestIdentifierType = 1
        val status = "upcoming"
        val workshopId: Int? = null
        val pageSize = 20
        val currentDate = ClassFormatter.currentDate()

        // These stay null when no filter is given, so the request carries no center, track or
        // category restriction.
        var centerIds: String? = null
        var trackIds: String? = null
        var categoryIds: String? = null
        filterCriteria?.let {
            // Tracks with id 0 are excluded. joinToString uses
            // ", ", so selected ids 4 and 7 become "4, 7". A list with nothing selected yields an
            // empty string, not null.
            centerIds = it.centers?.filter { it.selected }?.map { it.id }?.joinToString()
            trackIds = it.tracks?.filter { it.id != 0 && it.selected }?.map { it.id }?.joinToString()
            categoryIds = it.categories?.filter { it.selected }?.map { it.id }?.joinToString()
        }

        val schedules = api.fetchWorkshopSchedules(centerId, eventTypeId, guestIdentifierType, currentDate, status, pageNo, pageSize, workshopId, guestId, centerIds, trackIds, categoryIds).body()
        // If no previous page is passed, the results go into a new empty page, which is the case
        // on a first load.
        val updateWorkshopSchedulePage = workshopSchedulePage ?: WorkshopSchedulePage()

        schedules?.workshops?.forEach { workshop ->
            workshop.run {
                // A workshop gets an instructor only when it has exactly one tag. That tag is
                // matched against the instructor ids in the response. With no tags, or with two or
                // more, the instructor is set to null. Each event takes the instructor whose id
                // matches its session's instructor, or null when none matches.
                instructor = if (tags?.size == 1) schedules.instructors?.firstOrNull { it.id == tags?.first() } else null
                events?.forEach { event ->
                    event.instructor = schedules.instructors?.firstOrNull { it.id == event.session?.instructor?.id }
                }
            }
        }
        return mapWorkshopSchedule(updateWorkshopSchedulePage, schedules)
    }

    suspend fun getSingleWorkshopFromSchedulesApi(centerId: String?, workshopId: Int): WorkshopInfo? {
        val eventTypeId = 3
        val guestIdentifierType = 1
        val status = "upcoming"
        val pageNo = 1
        // Even with the workshopId filter, the result is checked by id. If the single item
        // returned belongs to a different workshop, the method returns null.
        val pageSize = 1
        val currentDate = ClassFormatter.currentDate()

        val schedules = api.fetchWorkshopSchedules(centerId, eventTypeId, guestIdentifierType, currentDate, status, pageNo, pageSize, workshopId).body()
        return schedules?.workshops?.firstOrNull { it.id == workshopId }
    }

    suspend fun getWorkshopFilterOptions(centerId: String?): FilterData? {
        val eventTypeId = 3
        val status = "upcoming"
        val currentDate = ClassFormatter.currentDate()

        return api.fetchWorkshopFilters(centerId, eventTypeId, currentDate, status).body()
    }

    suspend fun bookWorkshopRequest(centerId: String?, workshopId: Int, guestId: String?, trackId: Int?): BookingResult? {
        // The request always books for one track: add_to_all is 0, and a missing trackId is sent
        // as -1. booking_source is fixed at 1.
        val bodyMap = HashMap<String, Any?>()
        bodyMap["guest_id"] = guestId
        bodyMap["center_id"] = centerId
        bodyMap["add_to_all"] = 0
        bodyMap["track_id"] = trackId ?: -1
        bodyMap["booking_source"] = 1

        return api.fetchBookWorkshop(workshopId, bodyMap).body()
    }

    suspend fun cancelWorkshopRegistration(workshopRegId: Int, centerId: Int): BookingResult? = api.fetchCancelWorkshop(workshopRegId, centerId).body()

    /**
     * The paging works like getClassPackages: up to 100 per page, with gifting excluded by the 0
     * flag.
     */
    suspend fun getClassMemberships(centerId: Int, userId: Int): ClassMembershipsResponse? {
        val isForGifting = 0
        val pageNo = 1
        val pageSize = 100

        var memberships = api.fetchClassMemberships(isForGifting, centerId, pageNo, pageSize, userId).body()
        val totalCount = memberships?.pageInfo?.totalCount ?: 0
        var nextPage = pageNo + 1

        while (true) {
            // Pages are requested until the collected list reaches page one's totalCount. For
            // example, a total of 230 at 100 per page fetches pages 2 and 3. A null first response
            // gives a count of 0, so no extra request is made. A page that fails or is empty, or
            // a page one without a list to add to, ends the paging short of the total.
            if (totalCount > memberships?.memberships?.size ?: 0) {
                val nextResponse = api.fetchClassMemberships(isForGifting, centerId, nextPage, pageSize, userId).body()
                // The loop stops when the next page fails or brings no memberships, or when page
                // one had no list to append to. Without this check, a total that is never reached
                // would repeat requests forever.
                if (nextResponse?.memberships.isNullOrEmpty() || memberships?.memberships == null) break
                nextResponse?.let {
                    it.memberships?.let { list -> memberships?.memberships?.addAll(list) }
                    // pageInfo is replaced by the latest page's, but the loop keeps comparing
                    // against totalCount from page one.
                    memberships?.pageInfo = it.pageInfo
                }
                nextPage += 1
            } else {
                break
            }
        }

        return memberships
    }

    suspend fun getClassPackages(centerId: Int, userId: Int): ClassPackagesResponse? {
        val isForGifting = 0
        val pageNo = 1
        val pageSize = 100
        var packages = api.fetchClassPackages(isForGifting, centerId, pageNo, pageSize, userId).body()
        val totalCount = packages?.pageInfo?.totalCount ?: 0
        var nextPage = pageNo + 1

        while (true) {
            // Same paging rule as memberships: fetch until the collected packages reach page one's
            // totalCount, or a page brings none to add.
            if (totalCount > packages?.packages?.size ?: 0) {
                val nextResponse = api.fetchClassPackages(isForGifting, centerId, nextPage, pageSize, userId).body()
                if (nextResponse?.packages.isNullOrEmpty() || packages?.packages == null) break
                nextResponse?.let {
                    it.packages?.let { list -> packages?.packages?.addAll(list) }
                    packages?.pageInfo = it.pageInfo
                }
                nextPage += 1
            } else {
                break
            }
        }

        return packages
    }

    /**
     * The body keys here are snake_case. The package invoice endpoint below expects different key
     * names, so each map must keep its own spelling.
     */
    suspend fun createInvoiceForMembership(centerId: String?, userId: String?, membershipId: String?): InvoiceResponse? {
        val bodyMap = HashMap<String, Any?>()
        bodyMap["center_id"] = centerId
        bodyMap["user_id"] = userId
        // A single membership id string goes under the plural membership_ids key exactly as given.
        bodyMap["membership_ids"] = membershipId

        return api.fetchCreateInvoiceMembership(bodyMap).body()
    }

    suspend fun getInvoiceDetails(invoiceId: String?): InvoiceDataResponse? = api.fetchInvoiceDetails(invoiceId).body()

    suspend fun createInvoiceForPackages(centerId: String?, userId: String?, packagesId: String?): CheckoutResponseModel? {
        val bodyMap = HashMap<String, Any?>()
        bodyMap["CenterId"] = centerId
        bodyMap["userId"] = userId
        // The packagesId string is passed through unchanged under packageIds, so any joining of
        // several ids is done by the caller.
        bodyMap["packageIds"] = packagesId

        return api.fetchCreateInvoicePackages(bodyMap).body()
    }

    suspend fun closeInvoice(invoiceId: String?): SelectionState? {
        // Closing an invoice sends is_invoice_closed set to true together with status 0 in a
        // single update body.
        val updateMap = HashMap<String, Any>()
        updateMap["is_invoice_closed"] = true
        updateMap["status"] = 0
        return api.fetchCloseInvoice(invoiceId, updateMap).body()
    }
}

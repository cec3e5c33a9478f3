/*
 * Declares the fitness backend's HTTP calls, which Retrofit implements against base_url. Every
 * call suspends and returns the raw Response, so a non-2xx status arrives as a Response the caller
 * must check for isSuccessful and a body; a network failure still throws. Reads are GETs with
 * query parameters. Booking, cancelling, check-ins and invoice creation are POSTs, and changing an
 * invoice is a PUT. A nullable query parameter that is null is dropped from the URL.
 */
package com.cytevik.customer.fitnessmodule.api

import com.cytevik.customer.fitnessmodule.data.model.ClassMembershipsResponse
import com.cytevik.customer.fitnessmodule.data.model.ClassPackagesResponse
import com.cytevik.customer.fitnessmodule.data.model.InvoiceDataResponse
import com.cytevik.customer.fitnessmodule.data.model.InvoiceResponse
import com.cytevik.customer.fitnessmodule.data.model.SelectionState
import com.cytevik.customer.fitnessmodule.model.ActionResult
import com.cytevik.customer.fitnessmodule.model.ClassState
import com.cytevik.customer.fitnessmodule.model.ScheduleResponse
import com.cytevik.customer.fitnessmodule.model.booking.BookingResponse
import com.cytevik.customer.fitnessmodule.model.classes.BookedClassList
import com.cytevik.customer.fitnessmodule.model.response.BookingResult
import com.cytevik.customer.fitnessmodule.model.response.FilterData
import com.cytevik.customer.fitnessmodule.model.response.WorkshopSchedulePage
import com.cytevik.customer.models.appointment.CheckoutResponseModel
import com.cytevik.customer.models.center.CenterResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** The fitness backend (Retrofit): class schedules and bookings, workshops, memberships, packages and invoices. */
interface FitnessApiService {

    @GET("fitness/v1/center")
    suspend fun fetchCenterV1(
        @Query("include_inactive") includeInactive: Boolean, @Query("center_id") centerId: String?,
        @Query("guest_id") guestId: String?, @Query("session_token") sessionToken: String?
    ): Response<CenterResponse>

    /**
     * Paged by page_no and page_size; the response's pageInfo lets the caller decide whether to
     * ask for another page.
     */
    @GET("fitness/v1/schedules")
    suspend fun fetchTrainingSchedules(
        @Query("center_id") centerId: String?, @Query("guest_id") guestId: String?,
        @Query("start_date") startDate: String?, @Query("end_date") endDate: String?, @Query("state") state: String,
        @Query("page_no") pageNo: Int, @Query("page_size") pageSize: Int
    ): Response<ScheduleResponse>

    /**
     * With both ids null, only the centre and guest are sent. The answer reuses ScheduleResponse,
     * so the session arrives in its sessions list.
     */
    @GET("fitness/v1/schedules/single")
    suspend fun fetchSingleSession(
        @Query("center_id") centerId: String?, @Query("guest_id") guestId: String?,
        @Query("session_id") sessionId: Int?, @Query("class_id") classId: Int?
    ): Response<ScheduleResponse>

    /**
     * The session id goes into the path and cannot be null; booking_source is sent as a plain
     * integer.
     */
    @POST("fitness/v1/sessions/{sessionId}/book")
    suspend fun fetchBookASession(@Path("sessionId") sessionId: Int, @Query("booking_source") bookingSource: Int): Response<BookingResponse>

    @POST("fitness/v1/registrations/{registrationId}/cancel")
    suspend fun fetchCancelBookedClass(@Path("registrationId") registrationId: Int): Response<ActionResult>

    @GET("fitness/v1/registrations")
    suspend fun fetchUserClasses(
        @Query("center_id") centerId: String?, @Query("user_id") userId: String?,
        @Query("start_date") startDate: String?, @Query("end_date") endDate: String?,
        @Query("filter_type") filterType: Int?, @Query("sort_by") sortBy: String,
        @Query("sort_desc") sortDesc: Boolean
    ): Response<BookedClassList>

    /**
     * registration_id is omitted when null, leaving only member_id in the query.
     */
    @POST("fitness/v1/checkins")
    suspend fun fetchClassCheckIn(@Query("registration_id") registrationId: Int?, @Query("member_id") memberId: Int): Response<ClassState>

    @POST("fitness/v1/checkins/undo")
    suspend fun fetchClassUndoCheckIn(
        @Query("registration_id") registrationId: Int?, @Query("member_id") memberId: Int,
        @Body body: HashMap<String, String>
    ): Response<ClassState>

    /**
     * The trailing filters default to null and are then left out, so a caller that names none asks
     * for the unfiltered page. The centre, track and category ids each go as a single string.
     */
    @GET("fitness/v1/workshops")
    suspend fun fetchWorkshopSchedules(
        @Query("center_id") centerId: String?, @Query("event_type_id") eventTypeId: Int,
        @Query("guest_identifier_type") guestIdentifierType: Int, @Query("current_date") currentDate: String,
        @Query("status") status: String, @Query("page_no") pageNo: Int, @Query("page_size") pageSize: Int,
        @Query("workshop_id") workshopId: Int?, @Query("guest_id") guestId: String? = null,
        @Query("center_ids") centerIds: String? = null, @Query("track_ids") trackIds: String? = null,
        @Query("category_ids") categoryIds: String? = null
    ): Response<WorkshopSchedulePage>

    @GET("fitness/v1/workshops/filters")
    suspend fun fetchWorkshopFilters(
        @Query("center_id") centerId: String?, @Query("event_type_id") eventTypeId: Int,
        @Query("current_date") currentDate: String, @Query("status") status: String
    ): Response<FilterData>

    /**
     * Gson serializes the map as the JSON body, so its keys become the request's field names.
     */
    @POST("fitness/v1/workshops/{workshopId}/book")
    suspend fun fetchBookWorkshop(@Path("workshopId") workshopId: Int, @Body body: HashMap<String, Any?>): Response<BookingResult>

    /**
     * Unlike the other calls, the centre id here is an Int and is always sent.
     */
    @POST("fitness/v1/workshops/registrations/{registrationId}/cancel")
    suspend fun fetchCancelWorkshop(@Path("registrationId") workshopRegId: Int, @Query("center_id") centerId: Int): Response<BookingResult>

    /**
     * is_for_gifting goes as an integer, not a Boolean, and all five parameters are required, so
     * all of them always appear in the query.
     */
    @GET("fitness/v1/memberships")
    suspend fun fetchClassMemberships(
        @Query("is_for_gifting") isForGifting: Int, @Query("center_id") centerId: Int, @Query("page_no") pageNo: Int,
        @Query("page_size") pageSize: Int, @Query("user_id") userId: Int
    ): Response<ClassMembershipsResponse>

    @GET("fitness/v1/packages")
    suspend fun fetchClassPackages(
        @Query("is_for_gifting") isForGifting: Int, @Query("center_id") centerId: Int, @Query("page_no") pageNo: Int,
        @Query("page_size") pageSize: Int, @Query("user_id") userId: Int
    ): Response<ClassPackagesResponse>

    @POST("fitness/v1/invoices/memberships")
    suspend fun fetchCreateInvoiceMembership(@Body body: HashMap<String, Any?>): Response<InvoiceResponse>

    /**
     * Retrofit refuses a null path value, so a null invoice id fails before any request is sent.
     */
    @GET("fitness/v1/invoices/{invoiceId}")
    suspend fun fetchInvoiceDetails(@Path("invoiceId") invoiceId: String?): Response<InvoiceDataResponse>

    @POST("fitness/v1/invoices/packages")
    suspend fun fetchCreateInvoicePackages(@Body body: HashMap<String, Any?>): Response<CheckoutResponseModel>

    /**
     * Uses the same path as fetchInvoiceDetails but as a PUT whose map body holds only non-null
     * values. The answer is just a success flag or an error.
     */
    @PUT("fitness/v1/invoices/{invoiceId}")
    suspend fun fetchCloseInvoice(@Path("invoiceId") invoiceId: String?, @Body body: HashMap<String, Any>): Response<SelectionState>
}

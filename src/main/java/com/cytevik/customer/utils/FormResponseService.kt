/*
 * Wraps two backend GET endpoints in a singleton. init builds a Retrofit proxy of the private Api
 * interface once. Each public getter then enqueues one request, and an Answer adapter turns its
 * outcome into a single call on the caller's Callback. init must run before any getter, because
 * api is lateinit and reading it earlier throws UninitializedPropertyAccessException. The getters
 * return at once, and the result arrives later through the callback.
 */
package com.cytevik.customer.utils

import android.os.Handler
import android.os.Looper
import com.cytevik.customer.models.center.CenterResponse
import com.cytevik.customer.models.forms.FormResponseCombined
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The forms client: guest forms of classes and an appointment's form responses from the backend (CustomerApp
 * calls [init] with the base URL). Answers come on the main thread: the parsed response, or null when the call failed.
 */
object FormResponseService {

    /**
     * Single-method interface so Java and Kotlin callers can pass a lambda; the same null arrives
     * for a transport failure and for a non-2xx answer, so callers cannot tell them apart.
     */
    fun interface Callback {
        fun onResult(response: FormResponseCombined?)
    }

    /** Told the centre a screen asked for, or that it could not be loaded. */
    interface ResultListener {
        fun onCenterLoaded(centerResponse: CenterResponse?)

        fun onError()
    }

    /**
     * Retrofit generates the implementation from these annotations; the access token is sent as
     * the Authorization header exactly as given, with no prefix added here.
     */
    private interface Api {
        @GET("forms/classes")
        fun getFormClasses(@Header("Authorization") accessToken: String?): Call<FormResponseCombined>

        /**
         * appointmentId is substituted into the path, and formType is always sent, so asking for
         * all forms sends formType=-1 literally.
         */
        @GET("appointments/{appointmentId}/forms")
        fun getFormResponses(
            @Path("appointmentId") appointmentId: String?,
            @Header("Authorization") accessToken: String?,
            @Query("formType") formType: Int
        ): Call<FormResponseCombined>
    }

    /**
     * Assigned only by init, and replaced if init is called again.
     */
    private lateinit var api: Api

    @JvmStatic
    fun init(baseUrl: String) {
        // Every callback Runnable is posted to a Handler on the main looper, so Callback.onResult
        // runs on the main thread.
        val main = Handler(Looper.getMainLooper())
        // A second init call builds a new proxy for the new base URL; requests already enqueued
        // keep the old one.
        api = Retrofit.Builder().baseUrl(baseUrl).callbackExecutor { main.post(it) }
            .addConverterFactory(GsonConverterFactory.create()).build().create(Api::class.java)
    }

    /**
     * Returns as soon as the call is enqueued; the result comes later through callback.
     */
    @JvmStatic
    fun getFormClasses(accessToken: String?, callback: Callback) =
        api.getFormClasses(accessToken).enqueue(Answer(callback))

    /** [formType]: only forms of that FormType value, or -1 for all. */
    @JvmStatic
    fun getFormResponses(appointmentId: String?, accessToken: String?, formType: Int, callback: Callback) =
        api.getFormResponses(appointmentId, accessToken, formType).enqueue(Answer(callback))

    /**
     * Adapts Retrofit's two-method callback to the single Callback by collapsing both outcomes to
     * a nullable body.
     */
    private class Answer(private val callback: Callback) : retrofit2.Callback<FormResponseCombined> {
        // a non-2xx answer has no body: null
        override fun onResponse(call: Call<FormResponseCombined>, response: Response<FormResponseCombined>) =
            callback.onResult(response.body())

        // Network errors, timeouts, cancellation and body conversion failures all end here as
        // null.
        override fun onFailure(call: Call<FormResponseCombined>, t: Throwable) = callback.onResult(null)
    }
}

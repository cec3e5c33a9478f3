/*
 * A lazily created singleton builds its Retrofit client once, from the app's shared client plus an
 * RxJava 1 adapter. getCenter forwards to the generated interface.
 */
package com.cytevik.customer.network;

import com.cytevik.customer.CustomerApp;
import com.cytevik.customer.models.center.CenterResponse;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Observable;

/**
 * The centre client: the app's Retrofit (Gson, at the base-URL setting) with the RxJava 1 call adapter.
 */
public final class CenterService {

    private static CenterService instance;

    private final Api api;

    interface Api {
        @GET("api/v1/centers/{centerId}")
        Observable<CenterResponse> getCenter(@Path("centerId") String centerId);
    }

    /**
     * newBuilder copies the app Retrofit's settings, so adding the adapter leaves the shared
     * instance unchanged.
     */
    private CenterService() {
        api = CustomerApp.getInstance().getRetrofit().newBuilder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * synchronized stops two threads from each creating an instance on the first call.
     */
    public static synchronized CenterService getInstance() {
        if (instance == null) {
            instance = new CenterService();
        }
        return instance;
    }

    /** The centre of that id; an unknown centre ends in onError. */
    public Observable<CenterResponse> getCenter(String centerId) {
        // The request is sent only when the Observable is subscribed.
        return api.getCenter(centerId);
    }
}

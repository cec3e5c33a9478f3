/*
 * Holds a class booking's outcome as one object. Every field but the session is fixed by the
 * constructor, and setSessionResponse is the only way to change what the object reports
 * afterwards.
 */
package com.cytevik.customer.fitnessmodule.model.booking;

import com.cytevik.customer.fitnessmodule.model.ApiError;
import com.cytevik.customer.fitnessmodule.model.ClassSession;

/**
 * The answer to booking a class session: success, the new registration's id, the session booked, a message or
 * the error, and the session as it now stands.
 */
public class BookingResponse {

    private boolean success;
    /**
     * Primitive ints: an id that was never set reads as 0, not null, so a zero cannot be told
     * apart from a missing id.
     */
    private int registrationId;
    private int sessionId;
    private String message;
    private ApiError error;
    private ClassSession sessionResponse;

    /**
     * The two ints sit next to each other in the argument order, so swapping them compiles without
     * error.
     */
    public BookingResponse(boolean success, int registrationId, int sessionId, String message, ApiError error,
                           ClassSession sessionResponse) {
        this.success = success;
        this.registrationId = registrationId;
        this.sessionId = sessionId;
        this.message = message;
        this.error = error;
        this.sessionResponse = sessionResponse;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getRegistrationId() {
        return registrationId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getMessage() {
        return message;
    }

    public ApiError getError() {
        return error;
    }

    public ClassSession getSessionResponse() {
        return sessionResponse;
    }

    public void setSessionResponse(ClassSession sessionResponse) {
        this.sessionResponse = sessionResponse;
    }
}

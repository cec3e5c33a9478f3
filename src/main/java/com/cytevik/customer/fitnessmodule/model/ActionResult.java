/*
 * Carries the outcome of a booking cancellation. success and error are fixed at construction,
 * while setSession can swap the session later.
 */
package com.cytevik.customer.fitnessmodule.model;

/**
 * The answer to cancelling a class booking: success or the error, and the session as it now stands.
 */
public class ActionResult {

    /**
     * A primitive, so it reads false rather than null when never set.
     */
    private boolean success;
    private ApiError error;
    private ClassSession session;

    public ActionResult(boolean success, ApiError error, ClassSession session) {
        this.success = success;
        this.error = error;
        this.session = session;
    }

    public boolean isSuccess() {
        return success;
    }

    public ApiError getError() {
        return error;
    }

    public ClassSession getSession() {
        return session;
    }

    public void setSession(ClassSession session) {
        this.session = session;
    }
}

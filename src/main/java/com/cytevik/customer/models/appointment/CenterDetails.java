/*
 * A mutable bean of a centre's coordinates and check-in radius. It is Serializable so it can sit
 * inside the parcelized AppointmentGroupWebstore.
 */
package com.cytevik.customer.models.appointment;

import java.io.Serializable;

/**
 * Where an appointment's centre is, and the radius (metres) within which the user may check in.
 */
public class CenterDetails implements Serializable {

    /**
     * Boxed, so it can be null when the centre has no radius.
     */
    private Integer selfCheckinRadius;
    /**
     * Primitive doubles default to 0.0 when unset, which cannot be told apart from a real zero
     * coordinate.
     */
    private double latitude;
    private double longitude;

    public Integer getSelfCheckinRadius() {
        return selfCheckinRadius;
    }

    public void setSelfCheckinRadius(Integer selfCheckinRadius) {
        this.selfCheckinRadius = selfCheckinRadius;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}

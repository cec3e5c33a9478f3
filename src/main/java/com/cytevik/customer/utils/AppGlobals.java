/*
 * An eagerly created singleton holds, in process memory only, the organisation's catalogue data,
 * the chosen centre, the access token, the last screen's class name and the device location.
 * Nothing is persisted here, so every value resets when the process restarts. Getters return
 * whatever was last set.
 */
package com.cytevik.customer.utils;

import android.location.Location;

import com.cytevik.customer.models.OrganisationCatalogResModel;
import com.cytevik.customer.models.OrganizationCatalogSettingsResponse;
import com.cytevik.customer.models.center.CenterResponse;

/**
 * What the app holds in memory for the signed-in user and the organisation.
 */
public class AppGlobals {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final AppGlobals instance = new AppGlobals();

    /**
     * Both catalogue responses stay null until set.
     */
    private OrganizationCatalogSettingsResponse organizationCatalogSettingsResponse;
    private OrganisationCatalogResModel organisationCatalogResModel;
    /**
     * Starts as an empty centre, so getCenterNew() stays non-null unless setCenterNew(null) is
     * called.
     */
    private CenterResponse centerNew = new CenterResponse();
    /**
     * Null until set; HtmlFormsWebView sends it as the Authorization header when present.
     */
    private String accessToken;
    /**
     * Starts empty rather than null.
     */
    private String activityNameDetail = "";
    private Location currentLocation;

    public static AppGlobals getInstance() {
        return instance;
    }

    public OrganizationCatalogSettingsResponse getOrganizationCatalogSettingsResponse() {
        return organizationCatalogSettingsResponse;
    }

    public void setOrganizationCatalogSettingsResponse(OrganizationCatalogSettingsResponse organizationCatalogSettingsResponse) {
        this.organizationCatalogSettingsResponse = organizationCatalogSettingsResponse;
    }

    public OrganisationCatalogResModel getOrganisationCatalogResModel() {
        return organisationCatalogResModel;
    }

    public void setOrganisationCatalogResModel(OrganisationCatalogResModel organisationCatalogResModel) {
        this.organisationCatalogResModel = organisationCatalogResModel;
    }

    /** The centre the user chose; its id is null until one is chosen. */
    public CenterResponse getCenterNew() {
        return centerNew;
    }

    public void setCenterNew(CenterResponse centerNew) {
        this.centerNew = centerNew;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The class name of the screen last shown (AppUtils.initScreen); empty when none. */
    public String getActivityNameDetail() {
        return activityNameDetail;
    }

    public void setActivityNameDetail(String activityNameDetail) {
        this.activityNameDetail = activityNameDetail;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(Location currentLocation) {
        this.currentLocation = currentLocation;
    }
}

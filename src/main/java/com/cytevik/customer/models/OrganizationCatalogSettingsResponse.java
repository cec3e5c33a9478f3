/*
 * A wrapper bean whose only content is the AppSettings object, null until set; AppGlobals keeps
 * one.
 */
package com.cytevik.customer.models;

/**
 * The organisation's catalogue settings.
 */
public class OrganizationCatalogSettingsResponse {

    private AppSettings appSettings;

    public AppSettings getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(AppSettings appSettings) {
        this.appSettings = appSettings;
    }
}

package com.cytevik.customer.utils;

import com.cytevik.customer.models.OrganizationCatalogSettingsResponse;

/**
 * What the app holds in memory for the signed-in user and the organisation.
 */
public class AppGlobals {

    private static final AppGlobals instance = new AppGlobals();

    private OrganizationCatalogSettingsResponse organizationCatalogSettingsResponse;

    public static AppGlobals getInstance() {
        return instance;
    }

    public OrganizationCatalogSettingsResponse getOrganizationCatalogSettingsResponse() {
        return organizationCatalogSettingsResponse;
    }

    public void setOrganizationCatalogSettingsResponse(OrganizationCatalogSettingsResponse organizationCatalogSettingsResponse) {
        this.organizationCatalogSettingsResponse = organizationCatalogSettingsResponse;
    }
}

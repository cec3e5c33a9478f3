/*
 * A mutable bean reached through OrganizationCatalogSettingsResponse.getAppSettings(). Both texts
 * stay null until their setters run, and nothing here checks or changes them.
 */
package com.cytevik.customer.models;

/**
 * The organisation's app settings: the texts of its terms of use and privacy policy.
 */
public class AppSettings {

    private String termsOfUse;
    private String privacyPolicy;

    public String getTermsOfUse() {
        return termsOfUse;
    }

    public void setTermsOfUse(String termsOfUse) {
        this.termsOfUse = termsOfUse;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }
}

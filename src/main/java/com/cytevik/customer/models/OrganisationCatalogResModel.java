/*
 * A mutable bean that nests the organisation's identifiers inside an Organization object. Callers
 * go through getOrganization() first, which is null until set.
 */
package com.cytevik.customer.models;

/**
 * The organisation's catalogue: which organisation the app belongs to and its default centre.
 */
public class OrganisationCatalogResModel {

    private Organization organization;

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    /**
     * Static nested, so it can be created and filled without an outer instance; both ids are
     * strings, null until set.
     */
    public static class Organization {
        private String id;
        private String defaultCenterId;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDefaultCenterId() {
            return defaultCenterId;
        }

        public void setDefaultCenterId(String defaultCenterId) {
            this.defaultCenterId = defaultCenterId;
        }
    }
}

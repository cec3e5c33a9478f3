/*
 * FormDetail's default formType of 0 matches none of these values.
 */
package com.cytevik.customer.models.enums

/**
 * The kinds of digital form; [value] is the backend's formType.
 */
enum class FormType(val value: Int) {
    GUEST_HTMLFORM(1),
    SERVICE_HTML_FORM(2),
    TAG_HTML_FORM(3)
}

package com.cytevik.customer.utils;

import com.cytevik.customer.models.center.CenterResponse;

/** The forms client; here only its listener for a loaded centre. */
public final class FormResponseService {
    public interface ResultListener { void onCenterLoaded(CenterResponse centerResponse); void onError(); }
}

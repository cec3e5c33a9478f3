package com.cytevik.customer;

import com.cytevik.ivjoint.R;

/** The app's resource ids under the names the screens look views up by. */
public final class ResourceIds {

    private ResourceIds() {
    }

    /** View ids, each the R.id of the same name. */
    public static final class ViewIds {
        public static final int btnBack = R.id.btnBack;
        public static final int btnContinue = R.id.btnContinue;
        public static final int btnTabBackward = R.id.btnTabBackward;
        public static final int btnTabForward = R.id.btnTabForward;
        public static final int btn_booked_workshop_close = R.id.btn_booked_workshop_close;
        public static final int btn_class_popup_cancel = R.id.btn_class_popup_cancel;
        public static final int btn_class_popup_confirm = R.id.btn_class_popup_confirm;
        public static final int btn_class_popup_ok = R.id.btn_class_popup_ok;
        public static final int imgAvatar = R.id.imgAvatar;
        public static final int imgInsLayout = R.id.imgInsLayout;
        public static final int imgLayoutIns = R.id.imgLayoutIns;
        public static final int img_sub_instructor_indicator = R.id.img_sub_instructor_indicator;
        public static final int include_footer = R.id.include_footer;
        public static final int include_footer_ok = R.id.include_footer_ok;
        public static final int include_header = R.id.include_header;
        public static final int layoutClasses = R.id.layoutClasses;
        public static final int layoutTab = R.id.layoutTab;
        public static final int layoutWorkshop = R.id.layoutWorkshop;
        public static final int layout_expandable = R.id.layout_expandable;
        public static final int layout_header_button = R.id.layout_header_button;
        public static final int layout_header_label = R.id.layout_header_label;
        public static final int recyclerViewMemberships = R.id.recyclerViewMemberships;
        public static final int recyclerViewPackages = R.id.recyclerViewPackages;
        public static final int tabLayoutEvents = R.id.tabLayoutEvents;
        public static final int tabLayoutInstructors = R.id.tabLayoutInstructors;
        public static final int txtAvatar = R.id.txtAvatar;
        public static final int txtInstructorName = R.id.txtInstructorName;
        public static final int txtRegistrationStatus = R.id.txtRegistrationStatus;
        public static final int txtSessionDescription = R.id.txtSessionDescription;
        public static final int txtSessionInstructorName = R.id.txtSessionInstructorName;
        public static final int txtWorkshopDate = R.id.txtWorkshopDate;
        public static final int txtWorkshopDuration = R.id.txtWorkshopDuration;
        public static final int txtWorkshopInfo = R.id.txtWorkshopInfo;
        public static final int txtWorkshopName = R.id.txtWorkshopName;
        public static final int txt_book_now_counter = R.id.txt_book_now_counter;
        public static final int txt_book_now_footer = R.id.txt_book_now_footer;
        public static final int txt_book_now_header = R.id.txt_book_now_header;
        public static final int txt_booked_event_instructor_description = R.id.txt_booked_event_instructor_description;
        public static final int txt_booked_event_instructor_name = R.id.txt_booked_event_instructor_name;
        public static final int txt_booked_workshop_info = R.id.txt_booked_workshop_info;
        public static final int txt_booked_workshop_name = R.id.txt_booked_workshop_name;
        public static final int txt_cancel_button = R.id.txt_cancel_button;
        public static final int txt_class_duration = R.id.txt_class_duration;
        public static final int txt_class_name = R.id.txt_class_name;
        public static final int txt_class_start_time = R.id.txt_class_start_time;
        public static final int txt_instructor_name = R.id.txt_instructor_name;
        public static final int txt_ok_close = R.id.txt_ok_close;
        public static final int txt_popup_registration_status = R.id.txt_popup_registration_status;
        public static final int txt_popup_workshop_name = R.id.txt_popup_workshop_name;
        public static final int txt_registration_status = R.id.txt_registration_status;
        public static final int txt_workshop_booking_confirmation_message = R.id.txt_workshop_booking_confirmation_message;
        public static final int txt_workshop_booking_confirmation_msg_primary = R.id.txt_workshop_booking_confirmation_msg_primary;
        public static final int txt_workshop_booking_confirmation_msg_secondary = R.id.txt_workshop_booking_confirmation_msg_secondary;
        public static final int txt_workshop_booking_information_msg_primary = R.id.txt_workshop_booking_information_msg_primary;
        public static final int txt_workshop_booking_information_msg_secondary = R.id.txt_workshop_booking_information_msg_secondary;
        public static final int txt_workshop_date_duration = R.id.txt_workshop_date_duration;
        public static final int txt_workshop_popup_header = R.id.txt_workshop_popup_header;

        private ViewIds() {
        }
    }
}

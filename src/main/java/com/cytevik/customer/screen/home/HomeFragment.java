/*
 * Declares the callback contract that fragments cast their host activity to.
 */
package com.cytevik.customer.screen.home;

import com.cytevik.customer.common.BaseFragment;

/**
 * The home screen is not part of this slice; its Host.Listener is what an activity hosting its fragments implements.
 */
public class HomeFragment extends BaseFragment {

    public interface Host {

        /** What hosted fragments ask of their activity. */
        interface Listener {
            void setToolbarTitle(String title);

            /**
             * Fragments pass true while loading and false once done, as HtmlFormsWebView does
             * around page loads.
             */
            void showProgress(boolean isShow);
        }
    }
}

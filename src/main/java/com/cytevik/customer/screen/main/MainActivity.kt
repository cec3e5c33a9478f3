/*
 * Picks the first fragment from the launch intent's extras and adds it to the container once.
 */
package com.cytevik.customer.screen.main

import android.os.Bundle
import com.cytevik.customer.common.BaseActivity
import com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership.MembershipSelectionFragment
import com.cytevik.customer.screen.login.PrivacyTermsFragment
import com.cytevik.ivjoint.R

/**
 * The launcher: hosts the membership selection for a "class_session" or "workshop_info" extra, else the privacy
 * policy / terms screen chosen by the "type_of_html" extra.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Runs only on a fresh start; after recreation the fragment manager restores the fragment,
        // and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            // Either extra suffices, and the absent one is passed as null. With neither extra, the
            // privacy/terms fragment is built instead, taking -1 when type_of_html is absent.
            val fragment = if (intent.hasExtra("class_session") || intent.hasExtra("workshop_info"))
                MembershipSelectionFragment.newInstance(intent.getParcelableExtra("class_session"), intent.getParcelableExtra("workshop_info"))
            else PrivacyTermsFragment.factory.newInstance(intent.getIntExtra("type_of_html", -1))
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        }
    }
}

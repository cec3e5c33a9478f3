package com.cytevik.customer.screen.main

import android.os.Bundle
import com.cytevik.customer.common.BaseActivity
import com.cytevik.customer.screen.login.PrivacyTermsFragment
import com.cytevik.ivjoint.R

/**
 * The launcher: hosts the privacy policy / terms screen chosen by the "type_of_html" extra.
 */
class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            val fragment = PrivacyTermsFragment.factory.newInstance(intent.getIntExtra("type_of_html", -1))
            supportFragmentManager.beginTransaction().add(R.id.container, fragment).commit()
        }
    }
}

/*
 * Stands in for a generated binding that has nothing to evaluate. It observes no fields, accepts
 * no variables and never has pending work, so the view model is attached only through the
 * viewModel property.
 */
package com.cytevik.customer.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership.ClassMembershipViewModel

/**
 * The binding of fragment_class_membership_selection, written by hand in place of the data binding compiler's:
 * its root, lifecycle owner and view model (the layout binds no expressions).
 */
class MembershipSelectionBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {

    var viewModel: ClassMembershipViewModel? = null

    init {
        // Tags the root with this binding, so a lookup from the view returns it.
        setRootTag(root)
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}

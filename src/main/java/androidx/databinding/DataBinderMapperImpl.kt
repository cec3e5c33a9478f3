/*
 * Resolves a bound layout id to its binding. Only fragment_class_membership_selection maps, to
 * MembershipSelectionBinding over the inflated view. Every other id, every multi-root layout and
 * every tag lookup yields null or 0, so no other layout gets a data binding.
 */
package androidx.databinding

import android.view.View
import com.cytevik.customer.databinding.MembershipSelectionBinding
import com.cytevik.ivjoint.R

/** What the data binding compiler generates and DataBindingUtil loads: the app's binding for each bound layout. */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.fragment_class_membership_selection) MembershipSelectionBinding(component, view) else null

    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int): String? = null
}

/** The binding-adapter component the data binding compiler generates; this app's layouts need none. */
interface DataBindingComponent

/*
 * RecyclerView reuses holders, so a subclass overriding bind must call super.bind first, or a
 * recycled row keeps the previous workshop's state.
 */
package com.cytevik.customer.fitnessmodule.ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A workshop list row: bind(position) first resets what the previous binding left, then the subclass fills it. */
abstract class BaseWorkshopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /** Clears the row's state before it is bound again. */
    protected abstract fun onReset()

    open fun bind(position: Int) {
        onReset()
    }
}

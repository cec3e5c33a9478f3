/*
 * Turns a list of MembershipItem into selectable cards. The adapter only reads each item's
 * selected flag; changing it, and any notify call, is left to the MembershipListener that taps are
 * passed to. The list is read at every bind, so changes the caller makes appear after a notify.
 */
package com.cytevik.customer.fitnessmodule.ui.scheduleclass.membership

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytevik.customer.fitnessmodule.model.membership.MembershipItem
import com.cytevik.ivjoint.R

/**
 * The membership (or, with isMembership false, package) cards of the selection screen: name, price, validity and
 * description, marked while selected; a click hands the item to the listener.
 */
class MembershipAdapter(
    private val context: Context,
    private val items: List<MembershipItem>,
    private val listener: MembershipListener,
    private val isMembership: Boolean = true
) : RecyclerView.Adapter<MembershipAdapter.CardHolder>() {

    /** One card's views. */
    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.txtMembershipName)
        val price: TextView = view.findViewById(R.id.txtMembershipPrice)
        val validity: TextView = view.findViewById(R.id.txtMembershipValidity)
        val description: TextView = view.findViewById(R.id.txtMembershipDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CardHolder(LayoutInflater.from(context).inflate(R.layout.item_membership_card, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.name
        holder.price.text = item.priceText
        // a recurring membership renews after its duration; a package or a one-off membership is valid that long
        holder.validity.text = item.duration?.let {
            // The renewal wording applies only to memberships: with isMembership false, even a
            // recurring item reads as valid for its duration. A null duration leaves the line
            // empty. A recurring membership with duration "1 month" fills the renewal string with
            // "1 month".
            context.getString(if (isMembership && item.recurring) R.string.membership_renews_every else R.string.membership_valid_for, it)
        }
        holder.description.text = item.description
        holder.itemView.isSelected = item.selected
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
            if (item.selected) R.color.membership_card_selected else R.color.membership_card))
        // adapterPosition is read at tap time, so the listener gets the card's current place. It
        // is RecyclerView.NO_POSITION while the card is being removed.
        holder.itemView.setOnClickListener { listener.onMembershipSelected(item, holder.adapterPosition) }
    }
}

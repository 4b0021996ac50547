/*
 * RecyclerView adapter that shows one row per claim type. Each row gets the type's icon, a title
 * string and a message string resolved through the given Context. Disabled types are hidden, and a
 * tap on a row hands that type's claimKey to the listener. Rows are inflated once per holder and
 * rebound on reuse.
 */
package ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.fragment.AccidentContactFragment

import elveto.activity.R

/**
 * Adapter to show list of claim types
 */
class AccidentClaimContactAdapter(private val context: Context,
                                  private val itemList : List<AccidentContactFragment.ClaimType>,
                                  private val listener: OnContactSelectedListener
                                    ) : RecyclerView.Adapter<AccidentClaimContactAdapter.ContactViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.count()
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val claimModel = itemList[position]
        holder.image.setImageResource(claimModel.iconRes)
        holder.title.text = context.getString(claimModel.titleRes)
        holder.message.text = context.getString(claimModel.messageRes)
        // INVISIBLE rather than GONE keeps a disabled row's space in the list, so positions do not
        // shift.
        holder.itemView.visibility = if (claimModel.isEnabled) View.VISIBLE else View.INVISIBLE
        // The click listener is reset on every bind because holders are recycled, so the captured
        // claimModel must match the current position.
        holder.itemView.setOnClickListener { this.onItemClicked(claimModel, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val item = LayoutInflater.from(parent.context).inflate(R.layout.adapter_accident_claim_contact_list, parent, false)
        return ContactViewHolder(item)
    }

    /**
     * Looks up the three views once per inflated row so binding does not repeat findViewById.
     */
    inner class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image_accident_claim)
        val title: TextView = view.findViewById(R.id.text_accident_claim_title)
        val message: TextView = view.findViewById(R.id.text_accident_claim_message)
    }

    /**
     * Passes the key of the clicked claim type to the listener
     */
    private fun onItemClicked(claimModel: AccidentContactFragment.ClaimType, it: View) {
        // Only the key is passed on; the clicked view is not used.
        listener.onContactSelected(claimModel.claimKey)
    }

    /**
     * When the claim type selected
     */
    interface OnContactSelectedListener {
        fun onContactSelected(claimKey : String)
    }

}

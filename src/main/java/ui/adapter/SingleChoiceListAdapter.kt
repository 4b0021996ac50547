/*
 * ArrayAdapter for a single-choice list in which each SelectableItem's isEnabled flag serves as
 * its checked state. Rows reuse a ViewHolderItem stored in the view tag. Tapping a row's radio
 * button clears every item, marks the tapped one, redraws the list and enables the next_button
 * found in the parent's root view. Only one item stays checked after a tap.
 */
package ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView

import androidx.cardview.widget.CardView

import app.device.SelectableItem

import elveto.activity.R

class SingleChoiceListAdapter(context: Context, choiceList: List<SelectableItem>) : ArrayAdapter<SelectableItem>(context, 0, choiceList) {

    /**
     * Resource id 0 is passed to the superclass because getView inflates the row layout itself.
     */
    private val layoutInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: ViewHolderItem
        // A new row is inflated only when there is no recycled view; the holder is then stored in
        // the tag for later reuse.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.adapter_single_choice_list, parent, false)
            holder = ViewHolderItem(
                    view.findViewById(R.id.single_choice_radiobutton),
                    view.findViewById(R.id.choice_textview),
                    view.findViewById(R.id.single_choice_view))
            view.tag = holder
        } else {
            holder = view.tag as ViewHolderItem
        }
        val model = getItem(position)!!
        holder.radioButtonItem.isChecked = model.isEnabled
        holder.choiceTextView.text = model.label
        // The item's selectedIndex is passed directly as the card background color value.
        holder.linearLayoutItem.setCardBackgroundColor(model.selectedIndex)
        // Reattached on every getView call so the closure refers to the item now shown in this
        // recycled row.
        holder.radioButtonItem.setOnClickListener { onChoiceClicked(model, parent, it) }
        return view!!
    }

    private fun onChoiceClicked(choiceModel: SelectableItem, parent: ViewGroup, it: View) {
        // All items are unchecked first, which keeps at most one item with isEnabled set.
        for (i in 0 until count) {
            getItem(i)!!.isEnabled = false
        }
        choiceModel.isEnabled = true
        // Redraws the rows so the radio buttons reflect the new flags.
        notifyDataSetChanged()
        // Searches from the root view, so the next_button can sit outside the list; the unchecked
        // cast fails if it is not a Button.
        val nextButton = parent.rootView.findViewById<View>(R.id.next_button) as Button
        nextButton.isEnabled = true
    }

    data class ViewHolderItem(val radioButtonItem: RadioButton,
                              val choiceTextView: TextView,
                              val linearLayoutItem: CardView)

}

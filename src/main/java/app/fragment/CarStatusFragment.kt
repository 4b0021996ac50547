/*
 * Shows a two-row single-choice list of vehicle states and, when the next button is pressed,
 * passes the chosen state to the host. onViewCreated builds the items with the first row enabled,
 * installs the adapter and a row click handler, then sizes the list to fit its rows. A tap
 * rewrites every item's isEnabled flag. On submit, those flags are read back and the first enabled
 * row's index is mapped to a CarStatusSelect value. That value is stored in the fragment
 * arguments, and the host's MenuItemClickListener is called with request code 464.
 */
package app.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import app.analytics.Analytics
import app.callbacks.MenuItemClickListener
import app.device.SelectableItem
import ui.adapter.SingleChoiceListAdapter
import app.ui.binding.FragmentSelectCarStatusBinding
import elveto.activity.R
import elveto.activity.ui.activity.AccidentReceptionCenterContactActivity

/**
 * 自動車の状態画面（車両状態選択）
 *
 */
class CarStatusFragment : BaseWebFragment() {

    /**
     * Non-null only from onCreateView until onDestroyView; getBinding throws a
     * NullPointerException if called outside that window.
     */
    private var binding: FragmentSelectCarStatusBinding? = null
    private fun getBinding(): FragmentSelectCarStatusBinding = binding!!
    /**
     * Null when the host context does not implement MenuItemClickListener, in which case pressing
     * next does nothing.
     */
    private var menuListener: MenuItemClickListener? = null

    private val clickListener: View.OnClickListener = View.OnClickListener { view ->
        onSubmitClick(view)
    }

    /**
     *  「選択した内容」からリストの選択状態を取り出す
     */
    private fun selectedCarStatus(): AccidentReceptionCenterContactActivity.CarStatusSelect {
        // The selection lives on the SelectableItem objects rather than on the ListView's checked
        // position, so it is read back from the items.
        val adapter = getBinding().listViewSelectStatus.adapter as SingleChoiceListAdapter
        // Fallback result when no row is enabled.
        var select = AccidentReceptionCenterContactActivity.CarStatusSelect.DRIVABLE
        for (i in 0 until adapter.count) {
            if ((adapter.getItem(i) as SelectableItem).isEnabled) {
                // The row index is used as the enum ordinal, so rows must stay in the enum's
                // declaration order; for example, an enabled second row gives values()[1].
                select = AccidentReceptionCenterContactActivity.CarStatusSelect.values()[i]
                break
            }
        }
        return select
    }

    /**
     * 状態リスト用のアイテムを生成する
     */
    private fun createStatusItems(): List<SelectableItem> {
        val labels: Array<String> = arrayOf(
            getString(R.string.select_car_status_active),
            getString(R.string.select_car_status_no_active)
        )
        // Index-aligned with labels, so the first row starts selected and submitting without a tap
        // yields values()[0].
        val enableds: Array<Boolean> = arrayOf(
            true,
            false
        )
        val selectColor  = ContextCompat.getColor(requireContext(), R.color.pale_blue)
        return List(labels.size) {
            SelectableItem(
                labels[it],
                enableds[it],
                selectColor,
            )
        }
    }

    private fun onSubmitClick(view: View) {
        // When the fragment has no arguments, nothing is stored and the listener receives null.
        arguments?.putSerializable(
            "KEY_CAR_STATUS_SELECT", selectedCarStatus()
        )
        menuListener?.onMenuItemClick(464, arguments)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        menuListener = context as? MenuItemClickListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FragmentSelectCarStatusBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(context, "h4_2_7_select")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getBinding().listViewSelectStatus.choiceMode = AbsListView.CHOICE_MODE_SINGLE

        context?.let { ctx ->
            val items = createStatusItems()
            val adapter = SingleChoiceListAdapter(ctx, items)

            getBinding().listViewSelectStatus.adapter = adapter
            getBinding().listViewSelectStatus.setOnItemClickListener { parent, cView, position, id ->
                onItemSelected(adapter, parent, cView, position, id)
            }
        }
        getBinding().nextButton.setOnClickListener(clickListener)
        // Must run after the adapter is set, because it measures rows through it; when context was
        // null, no adapter exists and the height is left as laid out.
        fitListHeight()
    }

    private fun onItemSelected(
        adapter: SingleChoiceListAdapter, parent: AdapterView<*>?, cView: View?, position: Int, id: Long
    ) {
        (0 until adapter.count)
            .forEach { i ->
                when (adapter.getItemId(i)) {
                    // Items whose id equals the tapped row's id become enabled and all others are
                    // disabled; if the adapter gave two rows the same id, selectedCarStatus would
                    // take the first enabled one.
                    id -> ((adapter.getItem(i) as SelectableItem?)).let { it?.isEnabled = true };
                    else -> ((adapter.getItem(i) as SelectableItem?)).let { it?.isEnabled = false };
                }
            }

        // The items were changed in place, so the adapter must be told to redraw the rows with
        // their new state.
        adapter.notifyDataSetChanged()
    }

    private fun fitListHeight() {
        // ListViewの全アイテムを表示する高さを求める為の処理（scrollViewのネストは禁止）
        getBinding().listViewSelectStatus.let { listView ->
            listView.adapter?.let { adapter ->
                // list全てのitem viewの高さを取得し、加算する
                val listHeight = (0 until adapter.count).fold(0) { acc, i ->
                    val view = adapter.getView(i, null, listView)
                    // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
                    // height; for example, two rows of 96 px set the list to 192 px.
                    view.measure(0, 0)
                    acc + view.measuredHeight
                }
                // list本体に適応する
                if (listHeight != 0) listView.layoutParams.height = listHeight
            }
        }
    }
}

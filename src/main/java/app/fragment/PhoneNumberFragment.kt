/*
 * Lets the user enter a contact phone number and hands it to the host activity. onAttach resolves
 * the host's MenuItemClickListener and creates a CodeStore. onViewCreated disables the next
 * button, watches the field so the button is enabled only for non-empty text, then pre-fills the
 * field from CodeStore. Pressing next stores the text under "KEY_TEL_NUMBER" in the fragment
 * arguments and calls the listener with request code 465, and the keyboard is hidden on every
 * pause.
 */
package app.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import app.analytics.Analytics
import app.callbacks.MenuItemClickListener
import app.device.CodeStore
import app.ui.binding.PhoneNumberBinding

/**
 * 連絡先電話番号入力画面
 *
 */
class PhoneNumberFragment : BaseWebFragment() {

    companion object {}

    private var binding: PhoneNumberBinding? = null
    private var menuListener: MenuItemClickListener? = null
    /**
     * Created once per fragment instance in onAttach and kept across later attaches.
     */
    private var phoneModel: CodeStore? = null

    private val clickListener: View.OnClickListener = View.OnClickListener { view ->
        onCallClick(this, view)
    }

    /**
     * Throws a NullPointerException outside the onCreateView to onDestroyView window.
     */
    private fun getBinding(): PhoneNumberBinding = binding!!

    private fun hideKeyboard(v: View) {
        val inputMethodManager: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly stays visible.
        inputMethodManager.hideSoftInputFromWindow(v.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun onCallClick(fragment: PhoneNumberFragment, v: View) {
        val bundle: Bundle? = fragment.arguments
        // When the fragment has no arguments, nothing is stored and the listener receives null.
        bundle?.putString("KEY_TEL_NUMBER", fragment.getBinding().editTextTelNumber.text.toString())
        menuListener?.onMenuItemClick(465, bundle)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host does not implement MenuItemClickListener, in which case pressing next
        // does nothing.
        menuListener = context as? MenuItemClickListener
        if (phoneModel == null) {
            phoneModel = CodeStore(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = PhoneNumberBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        view?.let {
            hideKeyboard(it)
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(context, "h4_2_4_input")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts disabled; the watcher below is the only thing that enables it.
        getBinding().nextButton.isEnabled = false
        getBinding().nextButton.setOnClickListener(clickListener)
        getBinding().editTextTelNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                getBinding().nextButton.isEnabled = s.isNotEmpty()
            }

            override fun afterTextChanged(s: Editable) {}
        })

        val telNumberView = getBinding().editTextTelNumber
        val code = phoneModel?.getC003Value()
        // Runs after the watcher is attached, so setText fires onTextChanged and a stored
        // non-empty value enables the button at once; a missing value becomes "" and the button
        // stays disabled.
        telNumberView.setText(code ?: "")
    }
}

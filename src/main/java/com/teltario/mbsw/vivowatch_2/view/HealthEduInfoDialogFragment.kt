/*
 * Shows a full-screen, untitled dialog of health information whose intro text ends with two
 * clickable source links. The text is built in onViewCreated by appending styled spans to one
 * TextView. Tapping a link starts a view intent for that source's web address. Both close targets
 * dismiss the dialog.
 */
package com.teltario.mbsw.vivowatch_2.view

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.TextAppearanceSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.teltario.mbsw.vivowatch_2.R

/**
 * A simple [DialogFragment] subclass.
 * Use the [HealthEduInfoDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */


class HealthEduInfoDialogFragment : DialogFragment() {


    private var mListener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // STYLE_NO_TITLE removes the dialog's title area, and BlackDialogTheme supplies the rest
        // of the look.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BlackDialogTheme)
    }

    override fun onResume()
    {
        // The window size is reset to match the parent on every resume, before super.onResume
        // runs, so the dialog fills the screen rather than using the theme's default size.
        dialog?.window?.apply {
            val params = attributes
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes = params
        }
        super.onResume()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_health_edu_info_dialog, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // dismissAllowingStateLoss avoids the exception a plain dismiss throws once the host's
        // state has been saved.
        requireView().findViewById<FrameLayout>(R.id.view_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        // Intro text followed by two clickable source links
        requireView().findViewById<TextView>(R.id.tv_first_section).movementMethod = LinkMovementMethod.getInstance();
        // Long-click is turned off so that a long press on the link text does not trigger the
        // TextView's default long-click behaviour.
        requireView().findViewById<TextView>(R.id.tv_first_section).isLongClickable = false
        // Setting the text first replaces any layout text, and every append below adds to this
        // intro string.
        requireView().findViewById<TextView>(R.id.tv_first_section).text = getString(R.string.desc_heiu_according_to_website)

        // 12dp is converted to pixels for the current screen density; for example, at density 2.0
        // it becomes 24px, and toInt truncates any fraction.
        val textSizeDef = 12f
        val px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                textSizeDef,
                resources.displayMetrics
        )
        val textSize = px.toInt()

        var linkColor = Color.parseColor("#BCBCBC")

        // The span covers the whole source string, so the entire label is one link.
        val descSource1 = SpannableString(getString(R.string.desc_heiu_data_source_1))
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // we sidestep any issue of default non-active
                // by just making all clickable spans
                // actively dispatch an invalidate when clicked
                widget.invalidate()
                launchSource1()
            }

            // Overriding updateDrawState replaces the default link colour and size with the grey
            // colour, the 12dp size and an underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = linkColor
                ds.textSize = textSize.toFloat()
                ds.setUnderlineText(true)
            }
        }
        // SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text that is later inserted at
        // either edge.
        descSource1.setSpan(clickableSpan1, 0, descSource1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val descSource2 = SpannableString(getString(R.string.desc_heiu_data_source_2))
        val clickableSpan2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // we sidestep any issue of default non-active
                // by just making all clickable spans
                // actively dispatch an invalidate when clicked
                widget.invalidate()
                launchSource2()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = linkColor
                ds.textSize = textSize.toFloat()
                ds.setUnderlineText(true)
            }
        }
        descSource2.setSpan(clickableSpan2, 0, descSource2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The parentheses and semicolon get the same size and grey colour as the links but no
        // click handling. Each piece has its own span instance.
        val desc1 = TextAppearanceSpan(null, Typeface.NORMAL , textSize, ColorStateList.valueOf(linkColor), null)
        val desc2 = TextAppearanceSpan(null, Typeface.NORMAL , textSize, ColorStateList.valueOf(linkColor), null)
        val desc3 = TextAppearanceSpan(null, Typeface.NORMAL , textSize, ColorStateList.valueOf(linkColor), null)

        val spannedFirst = SpannableString("(")
        val spannedLast = SpannableString(")")
        val spannedSemicolon = SpannableString(";")

        spannedFirst.setSpan(desc1, 0, spannedFirst.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannedLast.setSpan(desc2, 0, spannedLast.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannedSemicolon.setSpan(desc3, 0, spannedSemicolon.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The appends produce: intro, space, "(", source 1, space, ";", space, source 2, ")", then
        // the symptoms text directly after the closing parenthesis.
        requireView().findViewById<TextView>(R.id.tv_first_section).append(" ")
        requireView().findViewById<TextView>(R.id.tv_first_section).append(spannedFirst)
        requireView().findViewById<TextView>(R.id.tv_first_section).append(descSource1)
        requireView().findViewById<TextView>(R.id.tv_first_section).append(" ")
        requireView().findViewById<TextView>(R.id.tv_first_section).append(spannedSemicolon)
        requireView().findViewById<TextView>(R.id.tv_first_section).append(" ")
        requireView().findViewById<TextView>(R.id.tv_first_section).append(descSource2)
        requireView().findViewById<TextView>(R.id.tv_first_section).append(spannedLast)
        requireView().findViewById<TextView>(R.id.tv_first_section).append(getString(R.string.desc_heiu_covid_19_symptoms))
        // A transparent highlight hides the background that LinkMovementMethod paints on a tapped
        // link.
        requireView().findViewById<TextView>(R.id.tv_first_section).highlightColor = Color.TRANSPARENT
    }

    interface OnFragmentInteractionListener {
          fun close()
    }


    /**
     * Opens the first source through an ACTION_VIEW intent. Any exception from startActivity, such
     * as having no app that can handle the link, is caught and ignored, so the tap then does
     * nothing.
     */
    fun launchSource1() {
        val webpage: Uri = Uri.parse("https://www.who.int/health-topics/coronavirus#tab=tab_3")
        val intent = Intent(Intent.ACTION_VIEW, webpage).apply {
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
    /**
     * Same as launchSource1, for the second source's document link.
     */
    fun launchSource2() {
        val webpage: Uri = Uri.parse("https://www.afro.who.int/sites/default/files/Covid-19/Techinical%20documents/GUIDELINES%20FOR%20THE%20USE%20OF%20PULSE%20OXIMETRY%20IN%20MONITORING%20COVID-19%20PATIENTS%20IN%20HBIC.pdf")
        val intent = Intent(Intent.ACTION_VIEW, webpage).apply {
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
        }
    }
    /**
     * newInstance takes no parameters and returns a new instance, so it behaves the same as
     * calling the constructor directly.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment HealthEduInfoDialogFragment.
         */
        @JvmStatic
        fun newInstance( ) =
                HealthEduInfoDialogFragment()
    }
}

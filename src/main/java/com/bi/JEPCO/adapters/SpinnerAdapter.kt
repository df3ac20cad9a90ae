/*
 * An ArrayAdapter of strings for spinners that inflates its own layouts, with one dropdown style
 * and three closed-view styles chosen by type. Colours are passed as colour resource ids and are
 * resolved with ContextCompat.getColor each time a view is built. An item can hold a '+'
 * separator, which the dropdown shows as a space and the two-line style splits on. Every view is
 * inflated fresh, and convertView is not reused.
 */
package com.bi.JEPCO.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bi.JEPCO.R

class SpinnerAdapter(
    context: Context,
    resource: Int,
    private val objects: List<String>,
    private val txtColor: Int,
    private val popUpTxtColor: Int,
    private val type: Int = 0
) :
    ArrayAdapter<String>(context, resource, R.id.text1, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(parent.context)

        val view: View = layoutInflater.inflate(R.layout.spinner_dropdown_item, parent, false)

        val textView: TextView = view.findViewById(R.id.text1)
        // For example, "North+Gate" shows as "North Gate" in the popup list.
        textView.text = objects[position].replace("+", " ")
        textView.setTextColor(ContextCompat.getColor(context, popUpTxtColor))
        textView.setBackgroundResource(R.drawable.btn_ripple_rect_white_gray_bg)

        return view
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Type 0, the default, gives a single line with a tinted icon; 1 gives plain text with no
        // colouring; any other value gives the two-line view.
        return when (type) {
            0 -> getCustomView(position, convertView, parent)
            1 -> {
                val layoutInflater = LayoutInflater.from(parent.context)

                val view: View = layoutInflater.inflate(R.layout.spinner_view_item, parent, false)

                val textView: TextView = view.findViewById(R.id.text1)
                // The bounds check leaves the layout's default text when the position is out of
                // range, for example when the list is empty.
                if (objects.size > 0 && position < objects.size) {
                    textView.text = objects[position]
                }

                view
            }
            else -> getDoubleCustomView(position, convertView, parent)
        }
    }

    private fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(parent.context)

        val view: View = layoutInflater.inflate(R.layout.spinner_item, parent, false)

        val textView: TextView = view.findViewById(R.id.text1)
        if (objects.size > 0 && position < objects.size) {
            textView.text = objects[position]
        }
        textView.setTextColor(ContextCompat.getColor(context, txtColor))
        // The text is aligned to the end, and SRC_IN tints the icon with the text colour while
        // keeping the icon's own shape and transparency.
        textView.gravity = Gravity.END

        val imageView: ImageView = view.findViewById(R.id.icon)
        imageView.setColorFilter(
            ContextCompat.getColor(context, txtColor),
            PorterDuff.Mode.SRC_IN
        )

        return view
    }

    private fun getDoubleCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = LayoutInflater.from(parent.context)

        val view: View = layoutInflater.inflate(R.layout.line2_spinner_item, parent, false)

        val textView: TextView = view.findViewById(R.id.text1)
        val textView2: TextView = view.findViewById(R.id.text2)
        if (objects.size > 0 && position < objects.size) {
            // Items are stored as "first line+second line"
            val stringList = objects[position].split("+")
            textView.text = stringList[0]
            textView.setTextColor(ContextCompat.getColor(context, txtColor))
            textView2.text = stringList[1]
            textView2.setTextColor(ContextCompat.getColor(context, txtColor))
        }

        val imageView: ImageView = view.findViewById(R.id.icon)
        imageView.setColorFilter(
            ContextCompat.getColor(context, txtColor),
            PorterDuff.Mode.SRC_IN
        )

        return view
    }

    /**
     * The count comes from objects, the same list every view method indexes.
     */
    override fun getCount(): Int {
        return objects.size
    }
}

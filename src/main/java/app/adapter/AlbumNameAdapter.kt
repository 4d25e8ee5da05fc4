/*
 * Supplies the rows of a list of album names. Each row is inflated fresh from item_text_album
 * without reusing convertView, and its name scrolls as a marquee. The last row hides its
 * bottom_bar view.
 */
package app.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.caltabex.blurphoto.R

import java.util.ArrayList

class AlbumNameAdapter(context: Context, private val albumNames: ArrayList<String>) :
    ArrayAdapter<String>(context, R.layout.item_text_album, albumNames) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        val newView = inflater.inflate(R.layout.item_text_album, parent, false)
        val textName: TextView = newView.findViewById(R.id.text_album_name)
        textName.ellipsize = TextUtils.TruncateAt.MARQUEE
        // A marquee only scrolls while its TextView is selected, so setting isSelected is what
        // starts it.
        textName.isSelected = true
        textName.text = albumNames[position]
        // Only the final position matches: with 3 names, only position 2 hides bottom_bar.
        if(albumNames.size - 1 == position) {
            val bottomBar = newView.findViewById<View>(R.id.bottom_bar)
            bottomBar?.visibility = View.GONE
        }
        return newView
    }
}

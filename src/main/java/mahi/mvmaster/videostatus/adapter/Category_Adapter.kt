/*
 * Binds MainActivity.Category entries into item_category rows, each showing the category name and
 * an image that Glide loads. The image URL is built from the server_host string resource, port
 * 3007, the path /getcat/ and the entry's cat_image. Tapping a row's card passes that category's
 * name and totalpage to the Oncatclick listener the owner supplies. The list is held by reference,
 * and the item count follows its current size.
 */
package mahi.mvmaster.videostatus.adapter

import app.text.TextHelper

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.activity.MainActivity

class Category_Adapter(
        var context: Context,
        var categorylist: ArrayList<MainActivity.Category>,
        var click: Oncatclick
) : RecyclerView.Adapter<Category_Adapter.ViewHolder>() {


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categorylist[position]
        holder.tv_cat_name.text = category.category

        Glide.with(context).load(TextHelper.newBuilder("http://" + context.getString(R.string.server_host) + ":3007/getcat/").append(category.cat_image).toString())
                .into(holder.iv_cat_image)

        // Set on every bind, so a recycled holder's earlier listener is replaced and the click
        // reports this position's category.
        holder.card_back.setOnClickListener { click.catclick(category.category, category.totalpage) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives correct layout params while leaving
        // attachment to the RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return categorylist.size
    }

    /**
     * Looks up the three child views once per inflated row, so binding does not search the
     * hierarchy again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_cat_image: ImageView
        var tv_cat_name: TextView
        var card_back: LinearLayout

        init {
            iv_cat_image = itemView.findViewById(R.id.iv_cat_image)
            tv_cat_name = itemView.findViewById(R.id.tv_cat_name)
            card_back = itemView.findViewById(R.id.card_back)
        }
    }

    val CENTER = Int.MAX_VALUE

    /**
     * Implemented by the owner, and receives totalpage as the String stored in the category.
     */
    interface Oncatclick {
        fun catclick(name: String, totalpage: String)
    }

}

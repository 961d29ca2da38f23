/*
 * Feeds MainActivity's template list into the grid using Mycreation_Adapter's ViewHolder type, so
 * both lists share one row class. Null entries hand creating and binding to an internal
 * Mycreation_Adapter's ad-row code. Other entries inflate item_video and load the template's image
 * with Glide.
 */
package mahi.mvmaster.videostatus.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.activity.MainActivity

/**
 * The template grid: a null entry is an ad row, made and filled as My creations makes its own;
 * a video row shows the template's image and passes its position to click.
 */
class Videolist_Adapter(
        var context: Context,
        var videoarray: ArrayList<MainActivity.Videodata?>,
        var click: Onclick
) : RecyclerView.Adapter<Mycreation_Adapter.ViewHolder>() {

    /**
     * Only its ad-row create and bind methods are called here.
     */
    val adRows = Mycreation_Adapter(context, ArrayList())

    override fun getItemViewType(position: Int): Int {
        return if (videoarray[position] == null) VIEW_TYPE_AD else VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Mycreation_Adapter.ViewHolder {
        if (viewType == VIEW_TYPE_AD) {
            return adRows.onCreateViewHolder(parent, viewType)
        }
        // Ad holders and video holders share one class, so onBindViewHolder picks the right code
        // from the data at the position, not from the holder.
        return Mycreation_Adapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false))
    }

    override fun onBindViewHolder(holder: Mycreation_Adapter.ViewHolder, position: Int) {
        val video = videoarray[position]
        if (video == null) {
            adRows.onBindViewHolder(holder, position)
            return
        }
        Glide.with(context).load(video.image).into(holder.iv_video_image)
        // The position counts ad rows too, so the receiver must index videoarray with it, not a
        // list without nulls.
        holder.iv_video_image.setOnClickListener { click.videoclick(position) }
    }

    override fun getItemCount(): Int {
        return videoarray.size
    }

    companion object {
        // The same view types as Mycreation_Adapter, whose ad rows these are.
        private const val VIEW_TYPE_ITEM: Int = 1
        private const val VIEW_TYPE_AD: Int = 0
    }

    interface Onclick {
        fun videoclick(pos: Int)
    }
}

/*
 * Feeds a grid of thumbnails from one folder's image paths, loading each with Glide and handing
 * the tapped path to the Oncatclick callback. Count and binding both read al_imagepath of the
 * folder at int_position, so after changing al_images or int_position the adapter needs
 * notifyDataSetChanged to keep them in step.
 */
package mahi.mvmaster.videostatus.galleryimage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.util.ArrayList

import mahi.mvmaster.videostatus.R

/**
 * Shows the images of one folder, al_images[int_position]. That index must be valid and the folder's
 * al_imagepath non-null, or counting and binding throw.
 */
class Photo_Adapter(
    var context: Context,
    var al_images: ArrayList<Model_images>,
    var int_position: Int,
   var click:Oncatclick

) : RecyclerView.Adapter<Photo_Adapter.ViewHolder>() {


    override fun getItemCount(): Int {
        return al_images[int_position].al_imagepath!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Photo_Adapter.ViewHolder {

        val view:View= LayoutInflater.from(context).inflate(R.layout.gallery_image_list, parent, false)
        return ViewHolder(view)

    }

    class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {

        var iv_photo:ImageView
        init {
            iv_photo = itemView.findViewById(R.id.set_folder_image)
        }
    }

    override fun onBindViewHolder(holder: Photo_Adapter.ViewHolder, position: Int) {

        // The position indexes the same list whose size getItemCount returned, so it runs from 0
        // to that size minus one.
        Glide.with(context).load(al_images[int_position].al_imagepath!![position])
            .into(holder.iv_photo)


        holder.iv_photo.setOnClickListener {
            click.catclick(al_images[int_position].al_imagepath!![position])
        }
    }

    /**
     * PhotosActivity implements this to open the cropper on the tapped path.
     */
    interface Oncatclick{
        fun catclick(path:String)
    }
    
}

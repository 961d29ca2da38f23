/*
 * Shows the slot paths in a horizontal strip, outlining the slot at pos and forwarding taps on an
 * image or its delete icon to onitemclick with the item's position. The array is the one the
 * caller passes, so PhotosActivity's writes to Imagefolder.listselect appear after it calls
 * notifyDataSetChanged.
 */
package mahi.mvmaster.videostatus.galleryimage

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView

import mahi.mvmaster.videostatus.R

class SelectedimageAdapter(
    var context: Context,
    var imageliist: Array<String>,
    var click:onitemclick,
    var pos:Int
) : RecyclerView.Adapter<SelectedimageAdapter.ViewHolder>() {



    override fun getItemCount(): Int {
        return imageliist.size
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view: View =
            LayoutInflater.from(context).inflate(R.layout.selected_image_list,parent,false)
        return ViewHolder(view)
    }

    class ViewHolder(view:View) : RecyclerView.ViewHolder(view) {

        var iv_selected_image:RoundedImageView =view.findViewById(R.id.iv_selected_image)
        var iv_border:ImageView =view.findViewById(R.id.iv_border)
        var iv_selected_image_delete:ImageView =view.findViewById(R.id.iv_selected_image_delete)


    }

    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {

        // Entries may be plain file paths or cropped-image URI strings; Glide loads either from
        // the string.
        Glide.with(context).load(imageliist[position]).into(viewholder.iv_selected_image)
        // Border marks the currently selected slot
        if (position==pos){
            Log.e("clickpos",""+pos)
            viewholder.iv_border.visibility=View.VISIBLE
        }else{
            viewholder.iv_border.visibility=View.INVISIBLE
        }


        viewholder.iv_selected_image.setOnClickListener {

            // PhotosActivity answers by rebuilding this adapter with the tapped position as pos.
            click.clickpos(position)

        }

        viewholder.iv_selected_image_delete.setOnClickListener {


            click.onclickdelete(position)
        }

    }

    /**
     * Both callbacks receive the position of the bound item; PhotosActivity implements them.
     */
    interface onitemclick{
        fun clickpos(position: Int)
        fun onclickdelete(position: Int)
    }



}

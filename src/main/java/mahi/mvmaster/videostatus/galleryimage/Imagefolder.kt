/*
 * Lists the device's image folders from MediaStore and holds the slot selection that the editor,
 * this screen and PhotosActivity share through the companion object. listselect holds each slot's
 * chosen image and imageclickpos the slot to fill next. PhotosActivity receives only an index into
 * al_images. Each change redraws the slot row with a fresh SelectedimageAdapter, also kept in
 * selectadpter.
 */
package mahi.mvmaster.videostatus.galleryimage

import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_imagefolder.*

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.activity.VideoEditor_Activity

/**
 * The device's image folders, with the template's slots below them. A folder opens its photos in
 * PhotosActivity, which fills the selected slot.
 */
class Imagefolder : AppCompatActivity(), SelectedimageAdapter.onitemclick {

    companion object {
        var instance: Imagefolder? = null
        /**
         * Rebuilt on each onCreate; the "value" index sent to PhotosActivity points into this
         * list, so its order must hold while that screen is open.
         */
        var al_images: ArrayList<Model_images> = ArrayList()
        // The chosen image of each slot; VideoEditor_Activity starts it as a copy of its defaults.
        var listselect: Array<String> = arrayOf()
        /**
         * Index into listselect of the slot the next chosen photo fills.
         */
        var imageclickpos: Int = 0
        lateinit var selectadpter: SelectedimageAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imagefolder)
        supportActionBar!!.hide()
        instance = this

        getimagefolders()
        rv_folder.layoutManager = GridLayoutManager(this, 2)
        rv_folder.adapter = Folder_Adapter()
        rv_selected.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        showslots()

        iv_folder_back.setOnClickListener { onBackPressed() }
    }

    /**
     * Groups the device's images by folder, newest first.
     */
    fun getimagefolders() {
        // Cleared first, so repeated onCreate calls do not list folders twice.
        al_images.clear()
        // Column 0 is the file path and column 1 the folder name, matching the getString indexes
        // below.
        val columns = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        // A null cursor leaves the list empty; use closes the cursor when done.
        contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val path = cursor.getString(0)
                val folder = cursor.getString(1)
                // A linear search per row, so folders keep the order of their newest image: rows
                // camera/a, pictures/b, camera/c give [camera: a, c], [pictures: b].
                val model = al_images.find { it.str_folder == folder }
                if (model == null) {
                    al_images.add(Model_images(folder, arrayListOf(path)))
                } else {
                    model.al_imagepath!!.add(path)
                }
            }
        }
    }

    fun showslots() {
        // A fresh adapter picks up the current imageclickpos as the highlighted slot.
        selectadpter = SelectedimageAdapter(this, listselect, this, imageclickpos)
        rv_selected.adapter = selectadpter
    }

    /**
     * Tapping a slot here only changes the selection; the photo itself comes later from
     * PhotosActivity.
     */
    override fun clickpos(position: Int) {
        imageclickpos = position
        showslots()
    }

    override fun onclickdelete(position: Int) {
        // The same restore as in the editor: the slot gets back the template's default from
        // VideoEditor_Activity.imagePaths.
        listselect[position] = VideoEditor_Activity.imagePaths[position]
        imageclickpos = position
        showslots()
    }

    inner class Folder_Adapter : RecyclerView.Adapter<Folder_Adapter.ViewHolder>() {

        override fun getItemCount(): Int {
            return al_images.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(this@Imagefolder).inflate(R.layout.gallery_image_list, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val folder = al_images[position]
            // Every folder is created holding its first path, so index 0 always exists, and it is
            // the folder's newest image.
            Glide.with(this@Imagefolder).load(folder.al_imagepath!![0]).into(holder.iv_folder_image)
            // Shows the name and image count, such as "Camera (12)".
            holder.tv_folder_name.text = folder.str_folder + " (" + folder.al_imagepath!!.size + ")"
            holder.tv_folder_name.visibility = View.VISIBLE
            holder.iv_folder_image.setOnClickListener {
                val intent = Intent(this@Imagefolder, PhotosActivity::class.java)
                // Only the position travels; the receiving screen finds the folder in al_images.
                intent.putExtra("value", position)
                startActivity(intent)
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var iv_folder_image: ImageView = itemView.findViewById(R.id.set_folder_image)
            var tv_folder_name: TextView = itemView.findViewById(R.id.tv_folder_name)
        }
    }
}

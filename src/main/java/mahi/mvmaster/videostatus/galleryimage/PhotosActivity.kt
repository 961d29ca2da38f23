/*
 * Lets the user replace one slot of a shared image list with a cropped photo from a chosen folder.
 * State lives on Imagefolder: al_images supplies the folder grid, listselect holds one path per
 * slot, imageclickpos marks the active slot, and selectadpter is another adapter over the same
 * slots. Tapping a grid photo runs catclick, which starts UCrop, and onActivityResult then writes
 * the crop's URI into listselect at imageclickpos. Tapping a slot moves imageclickpos, and delete
 * restores that slot from VideoEditor_Activity.imagePaths.
 */
package mahi.mvmaster.videostatus.galleryimage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.yalantis.ucrop.UCrop

import java.io.File

import kotlinx.android.synthetic.main.imagelist.*

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.activity.VideoEditor_Activity

class PhotosActivity : AppCompatActivity(), Photo_Adapter.Oncatclick, SelectedimageAdapter.onitemclick {

    internal var int_position: Int = 0

    override fun catclick(path: String) {


        Log.e("croppath", path)

        // A millisecond timestamp names the output, so each crop gets its own cache file and a
        // crop already placed in a slot is not overwritten.
        val fileName = System.currentTimeMillis().toString() + ".png"

        val options = UCrop.Options()
        options.setHideBottomControls(true)
        options.setToolbarColor(Color.parseColor("#d31786"))
        options.setStatusBarColor(Color.parseColor("#000000"))

        UCrop.of(
            Uri.parse("file://" + path),
            Uri.fromFile(File(cacheDir, fileName))
        )
            .withAspectRatio(540f, 980f)
            .withOptions(options)

            .start(this@PhotosActivity)


    }

    override fun clickpos(position: Int) {

        Imagefolder.imageclickpos = position
        // The highlighted slot is a constructor argument of SelectedimageAdapter, so a fresh
        // adapter and layout manager are built to move the border.
        mAdapter = SelectedimageAdapter(
            this@PhotosActivity, Imagefolder.listselect,
            this@PhotosActivity, Imagefolder.imageclickpos
        )
        val mLayoutManager = LinearLayoutManager(
            this@PhotosActivity,
            RecyclerView.HORIZONTAL,
            false
        )
        rv_selected_photo.layoutManager = mLayoutManager
        rv_selected_photo.adapter = mAdapter

        Imagefolder.selectadpter.notifyDataSetChanged()

    }

    // Result of the UCrop screen: OK with UCrop's request code stores the cropped image for the current slot
    override fun onActivityResult(requestCode: Int, resultCode: Int, result: Intent?) {
        super.onActivityResult(requestCode, resultCode, result)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // The URI points at the cache file passed to UCrop.of, and it lands in whichever slot
            // imageclickpos named when the crop was started.
            val resultUri = UCrop.getOutput(result!!)
            Imagefolder.listselect[Imagefolder.imageclickpos] = resultUri.toString()

            // Both adapters show listselect, so both are refreshed.
            mAdapter.notifyDataSetChanged()
            Imagefolder.selectadpter.notifyDataSetChanged()
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(result!!)
        }
    }

    val SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage"


    lateinit var mAdapter: SelectedimageAdapter


    override fun onBackPressed() {
        super.onBackPressed()


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.imagelist)
        supportActionBar!!.hide()


        int_position = intent.getIntExtra("value", 0)

        val adapter = Photo_Adapter(this@PhotosActivity, Imagefolder.al_images, int_position,this@PhotosActivity)
        rv_photo!!.layoutManager = GridLayoutManager(this, 3)
        rv_photo.adapter = adapter

        mAdapter = SelectedimageAdapter(
            this@PhotosActivity, Imagefolder.listselect,
            this@PhotosActivity, Imagefolder.imageclickpos
        )
        val mLayoutManager = LinearLayoutManager(
            this@PhotosActivity,
            RecyclerView.HORIZONTAL,
            false
        )
        rv_selected_photo.layoutManager = mLayoutManager
        rv_selected_photo.adapter = mAdapter

        cv_done.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Finishing Imagefolder.instance closes the folder screen along with this one;
                // instance must be non-null here.
                Imagefolder.instance!!.finish()
                this@PhotosActivity.finish()
            }
        })

        iv_photo_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })


    }

    override fun onclickdelete(position: Int) {
        Log.e("deletepath",Imagefolder.listselect[position])
        // Delete keeps the array length and puts back the entry at the same index of
        // VideoEditor_Activity.imagePaths, then makes that slot active.
        Imagefolder.listselect[position]= VideoEditor_Activity.imagePaths[position]
        Imagefolder.imageclickpos = position
        mAdapter = SelectedimageAdapter(
            this@PhotosActivity, Imagefolder.listselect,
            this@PhotosActivity, Imagefolder.imageclickpos
        )
        val mLayoutManager = LinearLayoutManager(
            this@PhotosActivity,
            RecyclerView.HORIZONTAL,
            false
        )
        rv_selected_photo.layoutManager = mLayoutManager
        rv_selected_photo.adapter = mAdapter
        Imagefolder.selectadpter.notifyDataSetChanged()

    }
}

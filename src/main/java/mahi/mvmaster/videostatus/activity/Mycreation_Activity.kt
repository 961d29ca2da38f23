/*
 * Shows the video paths passed under the "myvideo" intent extra in a two-column staggered grid.
 * When the list is non-empty, the no-video text is hidden at once, but the loading indicator stays
 * for four seconds. After that delay the grid is made visible, the scroll view returns to the top
 * and the indicator is removed. When the list is empty, the indicator goes away immediately. The
 * back icon behaves like the system back action.
 */
package mahi.mvmaster.videostatus.activity

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.wang.avi.AVLoadingIndicatorView

import mahi.mvmaster.videostatus.R
import mahi.mvmaster.videostatus.adapter.Mycreation_Adapter

class Mycreation_Activity : AppCompatActivity() {

    var videolist: ArrayList<String> = ArrayList()
    lateinit var adapter: Mycreation_Adapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videolist)

        supportActionBar!!.hide()

        // The !! means the launching intent must always carry "myvideo", or onCreate throws.
        videolist = intent.getStringArrayListExtra("myvideo")!!

        if (videolist.size != 0) {
            val tv_novideo = findViewById<TextView>(R.id.tv_novideo)
            tv_novideo.setVisibility(View.INVISIBLE)
            // The runnable runs on this thread's looper (the main thread in onCreate) after 4000
            // ms, and only then is the grid set visible.
            Handler().postDelayed({
                val rv_videolist_creation = findViewById<RecyclerView>(R.id.rv_videolist_creation)
                rv_videolist_creation.setVisibility(View.VISIBLE)
                val nsv_list_creation = findViewById<NestedScrollView>(R.id.nsv_list_creation)
                // Scrolls back to the top after the reveal so the grid starts at its first row.
                nsv_list_creation.scrollTo(0, 0)
                val avi = findViewById<AVLoadingIndicatorView>(R.id.avi)
                avi.visibility = View.GONE
            }, 4000)

        } else {
            val avi = findViewById<AVLoadingIndicatorView>(R.id.avi)
            avi.visibility = View.GONE
        }

        // The adapter receives a list read again from the intent, not the videolist field, so
        // later changes to videolist do not reach it.
        adapter = Mycreation_Adapter(this, intent.getStringArrayListExtra("myvideo")!!)
        val rv_videolist_creation = findViewById<RecyclerView>(R.id.rv_videolist_creation)
        rv_videolist_creation.layoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        rv_videolist_creation.adapter = adapter
        val iv_list_back = findViewById<ImageView>(R.id.iv_list_back)
        // Uses the default back handling.
        iv_list_back.setOnClickListener { v: View? -> onBackPressed() }
    }

}

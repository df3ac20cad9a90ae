/*
 * Shows the details of one archived meter reading, which is passed in as a serialized SMRRNArchive
 * under the "smrfna" extra. onCreate reads the record first, then hookWidgets binds the views and
 * decides whether the second row is shown, and populateData fills the rows. The first row always
 * gets an image and a reading. The second row is filled and visible only for net-metering records,
 * which also relabel the first row as the 180 reading.
 */
package com.bi.JEPCO.activities.smr

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.customwidgets.AppTextView
import com.bi.JEPCO.models.SMRRNArchive
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

class SMRRNADetailsActivity : BaseActivity() {
    lateinit var mContext: Context

    private lateinit var ll1: LinearLayout
    private lateinit var iv1: ImageView
    private lateinit var tvReading1: TextView

    private lateinit var ll2: LinearLayout
    private lateinit var iv2: ImageView
    private lateinit var tvReading2: TextView
    private lateinit var smrrnArchive: SMRRNArchive

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_smra_details)
        mContext = this@SMRRNADetailsActivity

        // With no extras the activity closes and returns before hookWidgets, so the lateinit
        // record is never read uninitialized. If extras exist but carry no "smrfna" entry, the
        // cast fails.
        if (intent.extras != null) {
            smrrnArchive = intent.getSerializableExtra("smrfna") as SMRRNArchive
        } else {
            finish()
            return
        }

        // This must run after the record is assigned, because hookWidgets reads isNetMetering and
        // then calls populateData.
        hookWidgets()

    }

    private fun hookWidgets() {
        val title = findViewById<AppTextView>(R.id.toolbar_txt_title)
        title.text = getString(R.string.read_details)

        ll1 = findViewById(R.id.ll_1)
        iv1 = findViewById(R.id.iv_img_1)
        tvReading1 = findViewById(R.id.tv_meter_read_1)

        tvReading2 = findViewById(R.id.tv_meter_read_2)
        iv2 = findViewById(R.id.iv_img_2)
        ll2 = findViewById(R.id.ll_2)

        // For a non-net-metering record the second row is collapsed, and populateData never loads
        // anything into it.
        if (!smrrnArchive.isNetMetering)
            ll2.visibility = View.GONE

        populateData()
    }

    private fun populateData() {

        val errorPlaceholderDrawable: Drawable?
        errorPlaceholderDrawable = ResourcesCompat.getDrawable(resources, R.drawable.ic_expired, null)
        // Until the image arrives, the progress animation is shown; a failed load shows the
        // ic_expired drawable. Disk caching is turned off, so every visit fetches the first image
        // again.
        Glide.with(mContext).load(smrrnArchive.firstImageRead).apply(RequestOptions().error(errorPlaceholderDrawable)).
            placeholder(R.drawable.progress_animation).diskCacheStrategy(DiskCacheStrategy.NONE).into(iv1)
        tvReading1.text = smrrnArchive.firstReadNumber.toString()


        if (smrrnArchive.isNetMetering) {
            findViewById<AppTextView>(R.id.tv_meter_read_1_title).text = getString(R.string.meter_read_180_title)       //180 reading
            // The second image reuses the same error drawable and placeholder, but this request
            // does not set a disk cache strategy.
            Glide.with(mContext).load(smrrnArchive.secondImageRead).apply(RequestOptions().error(errorPlaceholderDrawable)).placeholder(R.drawable.progress_animation).into(iv2)
            tvReading2.text = smrrnArchive.secondReadNumber.toString()
        }

    }

    fun onClick(view: View) {
    }
}

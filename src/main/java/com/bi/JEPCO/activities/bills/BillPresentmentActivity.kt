/*
 * Shows one bill as filled-in HTML and lets the user share it or save it as a JPEG image. onCreate
 * reads a FileNumber and a Bill from the intent extras and fills the bundled template through
 * replaceWithData. It then loads the same markup into two WebViews: one is shown on screen, and
 * the other is the source that onClick turns into a bitmap. shareBitmap writes that bitmap to the
 * external cache and offers it through a FileProvider URI. saveToGallery writes it under DCIM,
 * using MediaStore or a direct file depending on the API level.
 */
package com.bi.JEPCO.activities.bills

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.core.view.drawToBitmap
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.helpers.BarcodeHelper
import com.bi.JEPCO.models.Bill
import com.bi.JEPCO.models.FileNumber
import com.bi.JEPCO.utils.Utils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class BillPresentmentActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set from the extras in onCreate; its billPeriod gives the toolbar title and the image file
     * names.
     */
    lateinit var bill: Bill
    var from = 0
    private lateinit var currentFileNumber: FileNumber
    private lateinit var mContext: Context
    /**
     * Holds the snapshot taken by the most recent click.
     */
    private lateinit var capturedBitmap: Bitmap
    /**
     * These getters call findViewById on every access, so each use does a fresh lookup instead of
     * caching the view.
     */
    private val toolbar_txt_title get() = findViewById<android.widget.TextView>(R.id.toolbar_txt_title)
    private val wv_bill get() = findViewById<WebView>(R.id.wv_bill)
    private val wv_bill_share get() = findViewById<WebView>(R.id.wv_bill_share)
    private val btn_share get() = findViewById<View>(R.id.btn_share)
    private val btn_save get() = findViewById<View>(R.id.btn_save)
    private val pb_loading get() = findViewById<View>(R.id.pb_loading)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_presentment)

        mContext = this
        val bundle = intent.extras
        // Without extras the activity finishes and returns before the lateinit fields below are
        // read.
        if (bundle != null) {
            from = bundle.getInt("from_present")
            // Both extras must be present with these types, because a cast of null to a non-null
            // type throws here.
            currentFileNumber = intent.getSerializableExtra("f_number") as FileNumber
            bill = intent.getSerializableExtra("bill") as Bill
        } else {
            finish()
            return
        }

        val txtMonth = getString(R.string.bill_month) + " " + bill.billPeriod
        toolbar_txt_title.text = txtMonth

        // Only the on-screen WebView gets these fit-to-width and zoom settings; the share copy
        // keeps its defaults.
        wv_bill.settings.javaScriptEnabled = true
        wv_bill.settings.loadWithOverviewMode = true
        wv_bill.settings.useWideViewPort = true
        wv_bill.settings.builtInZoomControls = true
        wv_bill.settings.setSupportZoom(true)
        wv_bill.settings.domStorageEnabled = true
        // If reading the asset throws IOException, nothing is loaded and neither button gets a
        // click listener.
        try {
            val replBillHtml = replaceWithData(getAssetsFileAsString(mContext, "billHtmlM.html"))

            wv_bill.loadDataWithBaseURL(null, replBillHtml, "text/html; charset=utf-8", "UTF-8", null)
            // The hidden copy holds the same markup and is the view that onClick draws into a
            // bitmap.
            wv_bill_share.loadDataWithBaseURL(null, replBillHtml, "text/html; charset=utf-8", "UTF-8", null)

            btn_share.setOnClickListener(this)
            btn_save.setOnClickListener(this)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    // Fills the placeholders of the bill HTML template with the bill's values
    private fun replaceWithData(templateHTM: String): String {
        // Each replace returns a new string with every occurrence swapped, so the result is
        // chained through filledHTM. Missing text fields fall back to "********" and missing
        // quantities to "0".
        var filledHTM: String
        filledHTM = templateHTM.replace("x01t", currentFileNumber.fullName)
        filledHTM = filledHTM.replace("x02t", bill.installation ?: "********")
        filledHTM = filledHTM.replace("x03t", bill.subscriptionNo ?: "********")
        filledHTM = filledHTM.replace("x04t", bill.subscriptionDescription ?: "********")
        filledHTM = filledHTM.replace("x05t", bill.startBillingPeriod)
        filledHTM = filledHTM.replace("x06t", bill.endBillingPeriod)
        filledHTM = filledHTM.replace("x07t", bill.billPeriod)
        filledHTM = filledHTM.replace("x08t", "********")
        filledHTM = filledHTM.replace("x09t", bill.fileNumber ?: "********")
        filledHTM = filledHTM.replace("x10t", bill.registerFactor ?: "********")
        filledHTM = filledHTM.replace("x11t", bill.meterNumber ?: "********")

        filledHTM = filledHTM.replace("x12t", "********")
        filledHTM = filledHTM.replace("x13t", bill.normalMeterRead ?: "********")
        filledHTM = filledHTM.replace("x14t", bill.endBillingPeriod)
        filledHTM = filledHTM.replace("x15t", bill.normalMeterRead ?: "********")

        filledHTM = filledHTM.replace("x17t", bill.prevNormalMeterRead ?: "********")
        filledHTM = filledHTM.replace("x18t", bill.ibillingQuantity ?: "0")

        filledHTM = filledHTM.replace("x19t", bill.netMeteringMeterRead ?: "0")
        filledHTM = filledHTM.replace("x20t", bill.prevNetMeteringMeterRead ?: "0")
        filledHTM = filledHTM.replace("x21t", bill.ebillingQuantity ?: "0")

        filledHTM = filledHTM.replace("x22t", bill.prevCarryForwardCumQty ?: "0")

        filledHTM = filledHTM.replace("x23t", bill.settlementQuantity ?: "0")
        filledHTM = filledHTM.replace("x24t", bill.nextCarryForwardCumQty ?: "0")

        // Called before the amount strings below are read, so they are split in the form this call
        // leaves them in.
        Utils.formatBillAmounts(bill)

        // The part after the dot fills the first placeholder and the part before it fills the
        // second; for example, "12.345" puts "345" in x25t and "12" in x26t.
        var parts = bill.consumptionAmount.split(".")
        filledHTM = filledHTM.replace("x25t", parts[1]).replace("x26t", parts[0])

        parts = bill.fuelAmount.split(".")
        filledHTM = filledHTM.replace("x27t", parts[1]).replace("x28t", parts[0])

        parts = bill.meterRentAmount.split(".")
        filledHTM = filledHTM.replace("x29t", parts[1]).replace("x30t", parts[0])

        parts = bill.fillsAmount.split(".")
        filledHTM = filledHTM.replace("x33t", parts[1]).replace("x34t", parts[0])

        parts = bill.televisionAmount.split(".")
        filledHTM = filledHTM.replace("x35t", parts[1]).replace("x36t", parts[0])

        parts = bill.totalRubbishAmount.split(".")
        filledHTM = filledHTM.replace("x37t", parts[1]).replace("x38t", parts[0])

        parts = bill.totalBillAmount.split(".")
        filledHTM = filledHTM.replace("x39t", parts[1]).replace("x40t", parts[0])

        parts = bill.clearingAmount.split(".")
        filledHTM = filledHTM.replace("x41t", parts[1]).replace("x42t", parts[0])

        parts = bill.unClearingAmount.split(".")
        filledHTM = filledHTM.replace("x43t", parts[1]).replace("x44t", parts[0])

        var barcodeIMGBase64 = ""
        // For any status other than "X", the bill's barcode text is drawn as a barcode and
        // embedded as a base64 PNG. If billBarCode or the encoded bitmap is null, the placeholder
        // stays an empty string.
        if (bill.clearingStatus != "X") {
            val barcodeValue = bill.billBarCode

            val bitmapBarcode: Bitmap?
            if (barcodeValue != null) {
                bitmapBarcode = BarcodeHelper.encodeBarcode(barcodeValue)
                val baosBarcode = ByteArrayOutputStream()
                if (bitmapBarcode != null) {
                    bitmapBarcode.compress(Bitmap.CompressFormat.PNG, 100, baosBarcode)
                    val byteArrayImage = baosBarcode.toByteArray()
                    // Base64.DEFAULT wraps its output with line breaks every 76 characters.
                    barcodeIMGBase64 = Base64.encodeToString(byteArrayImage, Base64.DEFAULT)
                }
            }
        } else {
            // When the status is "X", the white drawable is embedded in place of the barcode.
            val bitmapBarcode = BitmapFactory.decodeResource(resources, R.drawable.white)
            val baosBarcode = ByteArrayOutputStream()
            if (bitmapBarcode != null) {
                bitmapBarcode.compress(Bitmap.CompressFormat.PNG, 100, baosBarcode)
                val byteArrayImage = baosBarcode.toByteArray()
                barcodeIMGBase64 = Base64.encodeToString(byteArrayImage, Base64.DEFAULT)
            }
        }

        filledHTM = filledHTM.replace("x46t", barcodeIMGBase64)

        val qrValue = ""
        filledHTM = filledHTM.replace("x47t", qrValue)

        return filledHTM
    }

    override fun onClick(view: View) {
        // drawToBitmap renders the share WebView at its current laid-out size, and throws if that
        // view has not been laid out yet.
        val bitmap = wv_bill_share.drawToBitmap()
        capturedBitmap = bitmap
        if (view == btn_share) {
            shareBitmap(bitmap)
        } else if (view == btn_save) {
            saveToGallery(bitmap)
        }
    }


    private fun shareBitmap(bitmap: Bitmap) {
        val imagePath = File(externalCacheDir, "my_images/")
        imagePath.mkdirs()
        // The name is billPeriod with every non-alphanumeric character removed; for example, "A-1
        // b" gives "A1b.jpg". Sharing the same period again overwrites the same file.
        val image = File(imagePath, bill.billPeriod.replace("[^A-Za-z0-9]".toRegex(), "") + ".jpg")
        try { // Use the compress method on the BitMap object to write image to the OutputStream
            val fos = FileOutputStream(image)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The authority must match a declared FileProvider whose paths cover my_images in the
        // external cache; otherwise getUriForFile throws IllegalArgumentException.
        val uri: Uri = FileProvider.getUriForFile(
            this,
            "com.bi.JEPCO.fileprovider",
            image
        )
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Grants are set on both the inner intent and the chooser so that the chosen app can open
        // the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = "image/*"
        val chooser = Intent.createChooser(shareIntent, "Share with")
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        chooser.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivity(chooser)
    }

    private fun saveToGallery(bitmap: Bitmap) {
        pb_loading.visibility = View.VISIBLE
        try {
            val fileName = bill.billPeriod.replace("[^A-Za-z0-9]".toRegex(), "") + ".jpg"

            // One writer is shared by both branches, and use() closes the stream after compress
            // returns.
            val write: (OutputStream) -> Boolean = {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
            // On Android Q and later, the image is inserted through MediaStore with RELATIVE_PATH
            // DCIM/JEPCO instead of being written to a file path. If insert or openOutputStream
            // returns null, nothing is written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                val values = ContentValues()
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/JEPCO")
                val contentResolver = mContext.contentResolver
                val uri = contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
                if (uri != null) {
                    val stream = contentResolver.openOutputStream(uri)
                    if (stream != null) {
                        stream.use(write)
                    }
                }
            } else {
                // Before Q, the path is built under the public DCIM directory, and mkdir creates
                // only the final JEPCO folder.
                val imagesDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .toString() + "/Camera/" + File.separator + "JEPCO"
                val fileDir = File(imagesDir)
                if (!fileDir.exists())
                    fileDir.mkdir()

                val fio = File(imagesDir, fileName)
                FileOutputStream(fio).use(write)
            }

            showToast(mContext, getString(R.string.saved_to_g_s), Toast.LENGTH_LONG)
        } catch (e: Exception) {
            showToast(mContext, getString(R.string.saved_to_g_f), Toast.LENGTH_LONG)
        }
        pb_loading.visibility = View.GONE
    }

}

/*
 * Stateless helpers for formatting dates, money and kilowatt strings, averaging, filtering numeric
 * input, badge icons and app-service lists. Money output goes through getFormattedDoubleValue.
 * formatBillAmounts rewrites a Bill's amount strings in place. The service helpers build
 * AppService entries with id 0 in a fixed order.
 */
package com.bi.JEPCO.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import com.bi.JEPCO.R
import com.bi.JEPCO.activities.bills.BillsActivity
import com.bi.JEPCO.activities.bills.accountstatement.AccountStatementActivity
import com.bi.JEPCO.activities.branches.BranchesActivity
import com.bi.JEPCO.activities.charts.ChartsActivity
import com.bi.JEPCO.activities.consumptioncalculation.ConsumptionCalculationActivity
import com.bi.JEPCO.activities.requeststatus.RequestStatusActivity
import com.bi.JEPCO.customwidgets.BadgeDrawable
import com.bi.JEPCO.database.doa.imp.AppServiceDoaImp
import com.bi.JEPCO.models.AppService
import com.bi.JEPCO.models.Bill
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Date
import java.util.Locale

object Utils {

    /**
     * Keeps only the text before the first "T", so "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd";
     * null input, or input without a "T", is returned unchanged.
     */
    fun getFormattedDateTime(date: String?): String? {
        if (date != null) {
            if (date.contains("T"))
                return date.split("T")[0]
        }
        return date
    }

    /**
     * Returns "" for null or for any value that does not parse as a Double. For example, "12.5-"
     * becomes -12.5, then "-12.5", followed by a space and the currency_jd string.
     */
    fun getValueWithJD(mContext: Context, value: String?): String {
        var result = ""
        if (value != null) {
            try {
                result = getFormattedDoubleValue(
                    // Move a minus sign that isn't at the front to the front
                    (if (value.contains('-') && !value.startsWith('-'))
                        "-" + value.replace("-", "")
                    else value).toDouble()) + " " + mContext.getString(R.string.currency_jd)
            } catch (ignored: Exception) {}
        }
        return result
    }

    fun getValueWithKilowatt(mContext: Context,
                             value: String?) = if (value != null) "$value ${mContext.getString(R.string.kw)}" else ""

    /**
     * Builds "year-month-day" and appends " hour:minute" only when isFromProfile is false. The
     * month is incremented before padding, so "8" gives "09", and a day of "3" gives "03". A year
     * that is not four characters long becomes "1000". Hour and minute are not padded.
     */
    fun formatDate(year: String,
                   month: String,
                   day: String,
                   hour: String,
                   minute: String,
                   isFromProfile: Boolean = true): String {

        var monthO = "${month.toInt()+1}"
        var yearO = year
        var dayO = day

        if (yearO.length != 4) yearO = "1000"

        if (monthO.length != 2) monthO = "0$monthO"

        if (dayO.length != 2) dayO = "0$dayO"

        var timeStamp = "$yearO-$monthO-$dayO"
        timeStamp += if (isFromProfile) "" else " $hour:$minute"

        return  timeStamp
    }

    /**
     * Expects at least eight characters with no separators, so "yyyyMMdd" becomes "yyyy/MM/dd";
     * shorter input throws StringIndexOutOfBoundsException.
     */
    fun trimDate(dToTrim: String): String {
        val year = dToTrim.substring(0, 4)
        val month = dToTrim.substring(4, 6)
        val day = dToTrim.substring(6, 8)
        return "$year/$month/$day"
    }

    fun regexCheck(regex: String, toBeChecked: String) = regex.toRegex().matches(toBeChecked)

    /**
     * Integer division truncates the mean, and an empty list throws ArithmeticException.
     */
    fun getAvr(values: ArrayList<Long>): Long {
        var total: Long = 0
        values.forEach {
            total += it
        }
        return total / values.size
    }

    /**
     * Every entry must parse as a Double, and an empty list gives NaN.
     */
    fun getDoubleAvr(values: ArrayList<String>): Double {
        var total = 0.0
        values.forEach {
            total += it.toDouble()
        }
        return total / values.size
    }

    /**
     * Allows at most three fraction digits, with no trailing zeros and no grouping, and always
     * uses '.' as the separator: 3.14159 gives "3.142" and 5.0 gives "5".
     */
    fun getFormattedDoubleValue(value: Double): String {
        return DecimalFormat("#.###", DecimalFormatSymbols(Locale.US)).format(value).toString()
    }

    /**
     * Pads whole numbers out to three decimals: "5" parses to 5.0, the part after its dot is "0",
     * so "5.000" is returned. "5.25" comes back unchanged.
     */
    private fun getStringAsDouble(data: String): String {
        return if (data.toDouble().toString().split(".")[1] == "0")
                data.toDouble().toString() + "00" else
                    data
    }

    /**
     * A non-numeric amount throws part-way through, leaving the fields before it already
     * rewritten.
     */
    fun formatBillAmounts(bill: Bill) {
        bill.consumptionAmount = getStringAsDouble(bill.consumptionAmount)
        bill.fuelAmount = getStringAsDouble(bill.fuelAmount)
        bill.meterRentAmount = getStringAsDouble(bill.meterRentAmount)
        bill.yaDtaxAmount = getStringAsDouble(bill.yaDtaxAmount)
        bill.fillsAmount = getStringAsDouble(bill.fillsAmount)
        bill.televisionAmount = getStringAsDouble(bill.televisionAmount)
        bill.totalRubbishAmount = getStringAsDouble(bill.totalRubbishAmount)
        bill.totalBillAmount = getStringAsDouble(bill.totalBillAmount)
        bill.clearingAmount = getStringAsDouble(bill.clearingAmount)
        bill.unClearingAmount = getStringAsDouble(bill.unClearingAmount)
    }

    fun setBadgeCount(context: Context, icon: LayerDrawable, count: String) {
        var badge: BadgeDrawable
        // Reuse drawable if possible
        val reuse: Drawable? = icon.findDrawableByLayerId(R.id.ic_badge)
        if (reuse is BadgeDrawable) {
            badge = reuse
        } else {
            badge = BadgeDrawable(context)
        }

        badge.setCount(count)
        // mutate() gives this LayerDrawable its own state, so replacing the layer does not affect
        // other drawables loaded from the same resource.
        icon.mutate()
        icon.setDrawableByLayerId(R.id.ic_badge, badge)
    }

    /**
     * Uses payment_main, self_meter_reading_main and submit_complaints_main as titles. These
     * resource ids differ from those that getDefaultAppServices checks.
     */
    fun insertAppServices(appServiceDoa: AppServiceDoaImp) {
        appServiceDoa.saveAppService(AppService(0, R.string.bills, R.drawable.ic_bills_inquiry_colored, R.drawable.ic_bills_inquiry_white, 0, BillsActivity::class.java, null, 1, true))
        appServiceDoa.saveAppService(AppService(0, R.string.payment_main, R.drawable.ic_pay_allblue, R.drawable.ic_pay_white, 0, AccountStatementActivity::class.java, null, 1, true))
        appServiceDoa.saveAppService(AppService(0, R.string.self_meter_reading_main, R.drawable.ic_smr_colored, R.drawable.ic_smr_white, 1, null, 0, 1, true))
        appServiceDoa.saveAppService(AppService(0, R.string.consumption_calculator, R.drawable.ic_cc_colored, R.drawable.ic_cc_white, 0, ConsumptionCalculationActivity::class.java, null, 0, false))
        appServiceDoa.saveAppService(AppService(0, R.string.reports, R.drawable.ic_reports_colored, R.drawable.ic_reports_white, 0, ChartsActivity::class.java, null, 0, false))
        appServiceDoa.saveAppService(AppService(0, R.string.request_status, R.drawable.ic_request_status_colored, R.drawable.ic_request_status_white, 0, RequestStatusActivity::class.java, null, 0, false))
        appServiceDoa.saveAppService(AppService(0, R.string.branches, R.drawable.ic_pc_colored, R.drawable.ic_pc_white, 0, BranchesActivity::class.java, null, 0, false))
        appServiceDoa.saveAppService(AppService(0, R.string.submit_complaints_main, R.drawable.ic_complaints_colored, R.drawable.ic_complaints_white, 1, null, 1, 2, true))
    }

    /**
     * With no favorites it returns four defaults. With one to three favorites it returns only
     * enough defaults to reach four in total, and with four or more it returns an empty list.
     */
    fun getDefaultAppServices(appServiceDoa: AppServiceDoaImp): ArrayList<AppService> {
        val defaultServices = arrayListOf<AppService>()
        val favoriteCount = appServiceDoa.getAllFavoriteCount()
        if (favoriteCount > 0) {
            val favoriteTitles = appServiceDoa.getAllFavoriteTitles()
            // Number of defaults needed to fill up the favorites
            val missingCount = when (favoriteCount) {
                1 -> 3
                2 -> 2
                3 -> 1
                else -> 0
            }
            // Each pass adds the first default, in fixed order, whose title is missing, then
            // records that title so the next pass moves on. For example, with only bills as a
            // favorite, three passes add account_statement, self_meter_reading and
            // submit_complaints. A pass adds nothing once all four titles are present.
            repeat(missingCount) {
                if (!favoriteTitles.contains(R.string.bills)) {
                    defaultServices.add(AppService(0, R.string.bills, R.drawable.ic_bills_inquiry_colored, R.drawable.ic_bills_inquiry_white, 0, BillsActivity::class.java, null, 1, true))
                    favoriteTitles.add(R.string.bills)
                }
                else if (!favoriteTitles.contains(R.string.account_statement)) {
                    defaultServices.add(AppService(0, R.string.account_statement, R.drawable.ic_as_colored, R.drawable.ic_as_white, 0, AccountStatementActivity::class.java, null, 1, true))
                    favoriteTitles.add(R.string.account_statement)
                }
                else if (!favoriteTitles.contains(R.string.self_meter_reading)) {
                    defaultServices.add(AppService(0, R.string.self_meter_reading, R.drawable.ic_smr_colored, R.drawable.ic_smr_white, 1, null, 0, 1, true))
                    favoriteTitles.add(R.string.self_meter_reading)
                }
                else if (!favoriteTitles.contains(R.string.submit_complaints)) {
                    defaultServices.add(AppService(0, R.string.submit_complaints, R.drawable.ic_complaints_colored, R.drawable.ic_complaints_white, 1, null, 1, 2, true))
                    favoriteTitles.add(R.string.submit_complaints)
                }
            }
        }
        else
            defaultServices.apply {
                add(AppService(0, R.string.bills, R.drawable.ic_bills_inquiry_colored, R.drawable.ic_bills_inquiry_white, 0, BillsActivity::class.java, null, 1, true))
                add(AppService(0, R.string.account_statement, R.drawable.ic_as_colored, R.drawable.ic_as_white, 0, AccountStatementActivity::class.java, null, 1, true))
                add(AppService(0, R.string.self_meter_reading, R.drawable.ic_smr_colored, R.drawable.ic_smr_white, 1, null, 0, 1, true))
                add(AppService(0, R.string.submit_complaints, R.drawable.ic_complaints_colored, R.drawable.ic_complaints_white, 1, null, 1, 2, true))
            }

        return defaultServices
    }

    /**
     * Yields the integer part of the first number: ".12.5kg" filters to ".12.5", loses its leading
     * dot to become "12.5", then is cut to "12".
     */
    fun filterQuantities(str: String): String {
        val filt = "" + str.filter { it.isDigit() || it == '.' }
        val trimmedStr = filt.trimStart('.')
        return if (trimmedStr.contains('.'))
                trimmedStr.substring(0, trimmedStr.indexOf('.'))
        else trimmedStr
    }

    /**
     * Integer division truncates, so 90 minutes gives 1; the result is negative when endDate is
     * before startDate.
     */
    fun getHoursDifference(startDate: Date, endDate: Date): Long {
        return (endDate.time - startDate.time)/1000/60/60
    }

    /**
     * Uses Double division, so an avg of zero yields Infinity or NaN rather than throwing.
     */
    fun getPercentage(value: Number, avg: Number) = (value.toDouble() / avg.toDouble()) * 100

}

// Stand-in for the app's backend REST server: its in-memory state, the seed data it starts from
// (stubs/server/seed.json) and the tariff that prices every bill.
package com.bi.JEPCO.server

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter

// Seed data, read from seed.json
class Names(val en: String, val ar: String) {
    fun of(lang: String) = if (lang == "en") en else ar
}

/** A lookup item: province > area > neighborhood > street, relation degree, complaint or failure type. */
class SeedCode(val id: String, val behavior: String?, val name: Names, val children: List<SeedCode>?)

class SeedBranch(val name: Names, val address: Names, val phone: String, val latitude: String, val longitude: String)

/** Prices in fils (1/1000 JD); a block prices the kWh up to upTo (null: no limit). */
class SeedBlock(val upTo: Long?, val fils: Long)

class SeedRate(
    val factGroup: String, val rateCategory: String, val name: Names, val blocks: List<SeedBlock>,
    val fuelFils: Long, val meterRentFils: Long, val tvFils: Long, val rubbishFils: Long
)

/** One month's bill: the meter reads at the month's end; monthsAgo counts back from this month. */
class SeedBill(val monthsAgo: Long, val read: Long, val netRead: Long?, val paid: Boolean)

class SeedFile(
    val fileNumber: String, val firstName: String, val lastName: String, val meterNumber: String,
    val registers: Int, val meterDigits: String, val officeCode: String, val rateCategory: String,
    val contractNo: String, val installation: String, val firstRead: Long, val firstNetRead: Long?,
    val bills: List<SeedBill>
)

class SeedOrder(val orderNumber: String, val customername: String, val notifiNo: String, val mappingCode: String)

class Seed(
    val branches: List<SeedBranch>, val provinces: List<SeedCode>, val relationDegrees: List<SeedCode>,
    val rateCategories: List<SeedRate>, val complaintTypes: List<SeedCode>, val failureTypes: List<SeedCode>,
    val requestStatusOrders: List<SeedOrder>, val files: List<SeedFile>
)

// Records (field names are the JSON keys the app reads)
class Release(
    var id: String = "1", var releaseNumber: String = "90", var requestStatusServiceON: String = "1",
    var userRating: Boolean = false, var showUnspecifiedGender: String = "1"
)

class UserRec(val mobileNumber: String) {
    var nationalityID: Int = 1
    var nationalId: String? = null
    var firstName: String? = null
    var secondName: String? = null
    var thridName: String? = null
    var lastName: String? = null
    var email: String? = null
    var dateOfBirth: String? = null
    var gender: String? = null
    var latitude: String? = null
    var longitude: String? = null
}

class SubRec(val id: Long, val mobileNumber: String, val fileNumber: String, val createDate: String, var activeFileNumber: Boolean) {
    var aliasName: String? = null
    var updateDate: String = createDate
    var relationToMeter: Int = 1
    var ownerFirstName: String? = null
    var ownerSecondName: String? = null
    var ownerThirdName: String? = null
    var ownerLastName: String? = null
    var ownerMobileNumber: String? = null
    var nationalID: String? = null
    var nationalityID: Int? = null
    var meterOwnerRelativesID: Int? = null
}

class AddressRec(
    val fileNumber: String, val provinceId: String, val provinceName: String, val areaId: String, val areaName: String,
    val neighborhoodId: String, val neighborhoodName: String, val streetId: String?, val streetName: String?,
    val addressDetails: String?, val long: String?, val latt: String?, val createdDate: String, val updatedDate: String
)

/** A priced bill; paid once clearingDate is set. */
class BillRec(
    val fileNumber: String?, val rate: SeedRate, val period: String, val start: String, val end: String,
    val prevRead: Long, val read: Long, val prevNetRead: Long?, val netRead: Long?,
    val prevCarry: Long, val nextCarry: Long, val settled: Long,
    val consumptionFils: Long, val fuelFils: Long, val meterRentFils: Long, val tvFils: Long, val rubbishFils: Long,
    var clearingDate: String? = null
) {
    val imported get() = read - prevRead
    val exported get() = if (netRead != null && prevNetRead != null) netRead - prevNetRead else 0
    val totalFils get() = consumptionFils + fuelFils + meterRentFils + tvFils + rubbishFils
    val paid get() = clearingDate != null
    /** The bill's document number; the account statement adds a 2-character item suffix. */
    val documentNumber get() = period
}

class OrderRec(
    val transactionNumber: String, val fileNumber: String, val mobileNumber: String, val language: String,
    val bills: List<BillRec>, val date: String
) {
    var paid = false
    val totalFils get() = bills.sumOf { it.totalFils }
}

class PaymentBillRec(val transactionNumber: String, val billNumber: String, val billAmount: String, val createdDate: String, val language: String)

class PaymentRec(
    @Transient val mobileNumber: String, val fileNumber: String, val aliasName: String,
    val fawateercomTransactionNumber: String, val amount: String, val responseDate: String,
    val paymentOrderHeaderDetails: List<PaymentBillRec>
)

class NotificationRec(
    val id: Long, val mobileNumber: String, val deviceId: String, val fileNumber: String, val msgTitle: String,
    val msgBody: String, val msgImage: String, val msgType: String, val msgStatus: String, val createDate: String
)

/** status: 0 open, 1 in progress, 2 closed. */
class ComplaintRec(
    val ref: String, val mobileNumber: String, val typeId: String, val failureType: String?, val provinceId: String?,
    val areaId: String?, val neighborhoodId: String?, val meterNumber: String, val address: String,
    val description: String, val date: String, var status: Int, val long: String? = null, val latt: String? = null
)

/** The meter-reading window of a file: readStatus 1 open for reading, 2 submitted. */
class ReadWindow(val fileNumber: String, var nextMeterReadingDate: String, var readStatus: Int)

class ArchiveRec(
    val id: Long, val fileNumber: String, val mobileNumber: String, val deviceId: String, val meterNumber: String,
    val meterType: String, val orderReadDate: String, val scanDate: String, val firstReadNumber: Long,
    val firstImageRead: String, val secondReadNumber: Long, val secondImageRead: String?, val sapstatus: String,
    val sapmsg: String, val manualExport: Boolean
)

fun nowStamp(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.ROOT))

/** Fils as a JD amount with 3 decimals: 12345 -> "12.345". */
fun amount(fils: Long): String = (if (fils < 0) "-" else "") + "${Math.abs(fils) / 1000}." + "%03d".format(java.util.Locale.ROOT, Math.abs(fils) % 1000)

/**
 * Prices one period: imported minus exported minus the carried-forward credit is billed by the
 * rate's blocks; a negative balance is carried forward.
 */
fun price(
    rate: SeedRate, fileNumber: String?, period: String, start: String, end: String, prevRead: Long, read: Long,
    prevNetRead: Long?, netRead: Long?, prevCarry: Long
): BillRec {
    val balance = (read - prevRead) - ((netRead ?: 0) - (prevNetRead ?: 0)) - prevCarry
    val settled = maxOf(0, balance)
    var left = settled
    var from = 0L
    var fils = 0L
    for (block in rate.blocks) {
        val size = if (block.upTo == null) left else block.upTo - from
        val q = minOf(left, size)
        fils += q * block.fils
        left -= q
        from = block.upTo ?: from
        if (left <= 0) break
    }
    return BillRec(
        fileNumber, rate, period, start, end, prevRead, read, prevNetRead, netRead, prevCarry, maxOf(0, -balance),
        settled, fils, settled * rate.fuelFils, rate.meterRentFils, rate.tvFils, rate.rubbishFils
    )
}

class State(val seed: Seed) {
    val release = Release()
    val tokens = HashSet<String>()
    val tokenLanguages = HashMap<String, String>()
    /** mobile number -> the SMS code the phone would receive */
    val codes = HashMap<String, String>()
    val verified = HashSet<String>()
    val users = LinkedHashMap<String, UserRec>()
    val subscriptions = ArrayList<SubRec>()
    /** file number -> its linked address */
    val addresses = HashMap<String, AddressRec>()
    /** device id -> the last registration request */
    val devices = LinkedHashMap<String, JsonObject>()
    val errorLogs = ArrayList<JsonObject>()
    val files = seed.files.associateBy { it.fileNumber }
    /** file number -> its bills, newest first */
    val bills = HashMap<String, MutableList<BillRec>>()
    /** transaction number -> payment order (pending until its page is confirmed) */
    val orders = LinkedHashMap<String, OrderRec>()
    val payments = ArrayList<PaymentRec>()
    val notifications = ArrayList<NotificationRec>()
    val complaints = ArrayList<ComplaintRec>()
    /** file number -> its meter-reading window */
    val readings = HashMap<String, ReadWindow>()
    val archive = ArrayList<ArchiveRec>()
    /** image name -> bytes, served at <base>Images/<name> */
    val images = HashMap<String, ByteArray>()
    val requestOrders = ArrayList(seed.requestStatusOrders)
    private var seq = 1000L

    fun nextId() = ++seq

    fun rate(code: String) = seed.rateCategories.first { it.rateCategory == code }

    init {
        val today = LocalDate.now()
        for (f in seed.files) {
            val list = ArrayList<BillRec>()
            var prev: BillRec? = null
            for (b in f.bills) {
                val month = YearMonth.now().minusMonths(b.monthsAgo)
                val end = month.atEndOfMonth()
                val bill = price(
                    rate(f.rateCategory), f.fileNumber, month.toString(), month.atDay(1).toString(), end.toString(),
                    prev?.read ?: f.firstRead, b.read, if (b.netRead == null) null else prev?.netRead ?: f.firstNetRead,
                    b.netRead, prev?.nextCarry ?: 0
                )
                if (b.paid) bill.clearingDate = minOf(end.plusDays(5), today).toString()
                list.add(0, bill)
                prev = bill
            }
            bills[f.fileNumber] = list
            readings[f.fileNumber] = ReadWindow(f.fileNumber, today.toString(), 1)
        }
    }
}

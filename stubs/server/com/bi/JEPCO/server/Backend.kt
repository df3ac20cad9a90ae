// Stand-in for the app's backend REST server: the routes (APIConstants name -> handler), each
// answer computed from the server's state and the request, plus the public GET pages (images and
// the payment page).
package com.bi.JEPCO.server

import com.bi.JEPCO.network.APIConstants
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.util.UUID
import kotlin.random.Random

class Page(val status: Int, val body: ByteArray, val type: String = "text/html; charset=utf-8", val location: String? = null)

class Backend(private val server: StubServer) {
    private val s get() = server.state
    private val gson = Gson()

    val routes: Map<String, (Req) -> Any?> = mapOf(
        APIConstants.GET_TOKEN_ENDPOINT to ::login,
        APIConstants.GET_APPV_ENDPOINT to { _ -> s.release },
        APIConstants.SEND_VCODE_ENDPOINT to ::sendCode,
        APIConstants.VERIFY_CODE_ENDPOINT to ::verifyCode,
        APIConstants.GET_PROFILE_ENDPOINT to { r -> profile(r.need("MobileNumber")) },
        APIConstants.REGISTER_ENDPOINT to ::register,
        APIConstants.UPDATE_ENDPOINT to ::updateProfile,
        APIConstants.REPORT_ERROR_ENDPOINT to ::reportError,
        APIConstants.REGISTER_DEVICE_ENDPOINT to ::registerDevice,
        APIConstants.ADD_SINGLE_REF_ENDPOINT to ::addSingleRef,
        APIConstants.ADD_BULK_REF_ENDPOINT to ::addBulkRefs,
        APIConstants.UPDATE_REF_ENDPOINT to ::updateRef,
        APIConstants.DELETE_SINGLE_SUB_ENDPOINT to ::deleteRef,
        APIConstants.LINK_ADDRESS_ENDPOINT to ::linkAddress,
        APIConstants.LINK_ADDRESS_BULK_ENDPOINT to ::linkAddresses,
        APIConstants.GET_RELATION_DEGREES_ENDPOINT to { r ->
            s.seed.relationDegrees.map { obj("name" to it.name.of(r.lang), "meterOwnerRelativesID" to it.id) }
        },
        APIConstants.GET_PROVINCES_ENDPOINT to { r -> codes(s.seed.provinces, r.lang) },
        APIConstants.GET_AREAS_ENDPOINT to { r -> codes(province(r)?.children, r.lang) },
        APIConstants.GET_NEIGHBORHOODS_ENDPOINT to { r -> codes(area(r)?.children, r.lang) },
        APIConstants.GET_STREETS_ENDPOINT to { r -> codes(area(r)?.children?.find { it.id == r.str("NeighborhoodId") }?.children, r.lang) },
        APIConstants.GET_BRANCHES_ENDPOINT to { r ->
            s.seed.branches.map {
                obj("branchName" to it.name.of(r.lang), "branchLatitude" to it.latitude, "branchLongitude" to it.longitude,
                    "branchPhone" to it.phone, "branchAddress" to it.address.of(r.lang))
            }
        },
        APIConstants.GET_ALL_RATE_CATEGORIES_ENDPOINT to { r ->
            s.seed.rateCategories.map { obj("factGroup" to it.factGroup, "rateCategory" to it.rateCategory, "name" to it.name.of(r.lang)) }
        },
        APIConstants.GET_BILLS_ENDPOINT to ::bills,
        APIConstants.FORCE_GET_BILLS_ENDPOINT to ::bills,
        APIConstants.GET_ACCOUNT_STATEMENT_ENDPOINT to ::accountStatement,
        APIConstants.GET_TOTALS_ENDPOINT to ::totals,
        APIConstants.GET_REFERENCE_NUMBER_INFO_ENDPOINT to { r ->
            val f = file(r.need("FileNumber"))
            obj("billsDetails" to arr(bills(f).map { billJson(f, it, r.lang) }), "billsHeader" to header(f))
        },
        APIConstants.CALCULATE_CURRENT_CONSUMPTION_ENDPOINT to ::currentConsumption,
        APIConstants.CALCULATE_CONSUMPTION_ENDPOINT to ::rateConsumption,
        APIConstants.PAY_BILLS_ENDPOINT to ::payBills,
        APIConstants.PAYMENT_RECORD_ENDPOINT to { r -> s.payments.filter { it.mobileNumber == r.need("MobileNumber") }.sortedBy { it.responseDate } },
        APIConstants.REQUEST_STATUS_ENDPOINT to { r ->
            obj("allOrderDetails" to arr(s.requestOrders.filter { it.orderNumber == r.str("OrderNumber") }
                .map { obj("customername" to it.customername, "notifiNo" to it.notifiNo, "mappingCode" to it.mappingCode) }))
        },
        APIConstants.GET_ALL_NOTIFICATIONS_ENDPOINT to { r -> s.notifications.filter { it.mobileNumber == r.need("MobileNumber") }.reversed() },
        APIConstants.DELETE_NOTIFICATION_ENDPOINT to ::deleteNotification,
        APIConstants.DELETE_ALL_NOTIFICATION_ENDPOINT to { r ->
            val mine = s.notifications.filter { it.mobileNumber == r.need("MobileNumber") }
            s.notifications.removeAll(mine)
            mine.size
        },
        APIConstants.REQUEST_COMPLAINTS_ENDPOINT to ::requestComplaints,
        APIConstants.VALIDATE_COMPLAINTS_ENDPOINT to ::validateComplaint,
        APIConstants.ADD_COMPLAINTS_ENDPOINT to ::addComplaint,
        APIConstants.GET_COMPLAINTS_RECORD_ENDPOINT to { r -> complaintsRecord(r.need("MobileNumber"), r.lang) },
        APIConstants.UPDATE_COMPLAINTS_ENDPOINT to ::updateComplaints,
        APIConstants.GET_SMRRNS_ENDPOINT to ::readingWindows,
        APIConstants.SUBMIT_SMR_ENDPOINT to { r -> submitReading(r, false) },
        APIConstants.SUBMIT_SAVED_SMR_ENDPOINT to { r -> submitReading(r, true) },
        APIConstants.GET_SMRA_ENDPOINT to { r -> s.archive.filter { it.fileNumber == r.need("FileNumber") }.reversed() }
    )

    private fun t(lang: String, en: String, ar: String) = if (lang == "en") en else ar

    // region Profile and auth
    private fun login(r: Req): Any {
        val pair = server.loginPair
        if (pair != null && (r.str("a")?.trim() != pair.first || r.str("b")?.trim() != pair.second))
            throw Fail(400, "The login data is not valid", "بيانات الدخول غير صحيحة")
        val token = UUID.randomUUID().toString().replace("-", "")
        s.tokens += token
        return obj("token" to token)
    }

    private fun sendCode(r: Req): Any {
        val mobile = r.need("MobileNumber")
        val code = "%04d".format(java.util.Locale.ROOT, Random.nextInt(10000))
        s.codes[mobile] = code
        println("StubServer: SMS code for $mobile is $code")
        return obj("mobileNumber" to mobile)
    }

    private fun verifyCode(r: Req): Any {
        val mobile = r.need("MobileNumber")
        if (s.codes[mobile] == null || s.codes[mobile] != r.str("Smscode"))
            throw Fail(400, "The verification code is not correct", "رمز التحقق غير صحيح")
        s.codes.remove(mobile)
        s.verified += mobile
        return profile(mobile)
    }

    private fun profile(mobile: String): Any =
        s.users[mobile]?.let { obj("customerStatus" to "1", "customerInfoResult" to userJson(it)) } ?: obj("customerStatus" to "0")

    private fun register(r: Req): Any {
        val mobile = r.need("MobileNumber")
        if (mobile !in s.verified) throw Fail(400, "Verify the mobile number first", "يرجى التحقق من رقم الهاتف أولاً")
        if (s.users.containsKey(mobile)) throw Fail(400, "This mobile number is already registered", "رقم الهاتف مسجل مسبقاً")
        val user = fill(UserRec(mobile), r)
        s.users[mobile] = user
        return userJson(user)
    }

    private fun updateProfile(r: Req): Any {
        val mobile = r.json.o("CustomerInfo")?.s("mobileNumber") ?: throw Fail(400, "CustomerInfo.mobileNumber is required")
        return userJson(fill(user(mobile), r))
    }

    private fun fill(u: UserRec, r: Req): UserRec {
        u.firstName = r.need("FirstName")
        u.secondName = r.str("SecondName")
        u.thridName = r.str("ThridName")
        u.lastName = r.need("LastName")
        u.nationalityID = r.int("NationalityID") ?: u.nationalityID
        u.nationalId = r.str("NationalId")
        u.email = r.str("Email")
        u.dateOfBirth = r.str("DateOfBirth")
        u.gender = r.str("Gender")
        u.latitude = r.str("Latitude")
        u.longitude = r.str("Longitude")
        return u
    }

    private fun user(mobile: String) = s.users[mobile] ?: throw Fail(404, "No customer has this mobile number", "لا يوجد مشترك بهذا الرقم")

    private fun userJson(u: UserRec): JsonObject = gson.toJsonTree(u).asJsonObject.apply {
        add("customerInformationDetails", arr(s.subscriptions.filter { it.mobileNumber == u.mobileNumber }.map { subJson(it) }))
    }

    private fun reportError(r: Req): Any {
        s.errorLogs += r.json
        println("StubServer: error report ${r.json}")
        return r.json
    }

    private fun registerDevice(r: Req): Any {
        s.devices[r.str("DeviceId") ?: ""] = r.json
        return r.json
    }
    // endregion

    // region Subscriptions and addresses
    private fun subJson(sub: SubRec, message: String? = null): JsonObject = gson.toJsonTree(sub).asJsonObject.apply {
        s.addresses[sub.fileNumber]?.let { add("fileNumberAddressesDetail", gson.toJsonTree(it)) }
        message?.let { addProperty("message", it) }
    }

    private fun sub(mobile: String, fileNumber: String) = s.subscriptions.find { it.mobileNumber == mobile && it.fileNumber == fileNumber }
        ?: throw Fail(404, "This file number is not on this mobile number", "رقم الملف غير مضاف لهذا الرقم")

    private fun applySub(sub: SubRec, o: JsonObject): SubRec {
        sub.aliasName = o.s("aliasName") ?: sub.aliasName
        sub.relationToMeter = o.s("RelationToMeter")?.toIntOrNull() ?: sub.relationToMeter
        sub.ownerFirstName = o.s("OwnerFirstName")
        sub.ownerSecondName = o.s("OwnerSecondName")
        sub.ownerThirdName = o.s("OwnerThirdName")
        sub.ownerLastName = o.s("OwnerLastName")
        sub.ownerMobileNumber = o.s("OwnerMobileNumber")
        sub.nationalID = o.s("NationalId")
        sub.nationalityID = o.s("NationalityID")?.toIntOrNull()
        sub.meterOwnerRelativesID = o.s("MeterOwnerRelativesID")?.toIntOrNull()
        return sub
    }

    /** Adds one file number to a mobile; one already active on another mobile is added inactive. */
    private fun newSub(mobile: String, o: JsonObject): SubRec {
        val f = o.s("fileNumber") ?: ""
        if (!Regex("\\d{13}").matches(f)) throw Fail(400, "The file number must have 13 digits", "رقم الملف يجب أن يتكون من 13 رقماً")
        if (s.subscriptions.any { it.mobileNumber == mobile && it.fileNumber == f })
            throw Fail(400, "This file number is already added", "رقم الملف مضاف مسبقاً")
        val sub = applySub(SubRec(s.nextId(), mobile, f, nowStamp(), s.subscriptions.none { it.fileNumber == f && it.activeFileNumber }), o)
        s.subscriptions += sub
        return sub
    }

    private fun addedMessage(sub: SubRec, lang: String) = if (sub.activeFileNumber) t(lang, "The file number was added", "تمت إضافة رقم الملف")
        else t(lang, "This file number is active on another mobile number, so it was added as inactive",
            "رقم الملف مفعل على رقم هاتف آخر، لذلك أضيف غير مفعل")

    private fun addSingleRef(r: Req): Any {
        val mobile = user(r.need("mobileNumber")).mobileNumber
        val sub = newSub(mobile, r.json)
        r.json.o("FileNumberAddressesDetail")?.let { s.addresses[sub.fileNumber] = address(it, sub.fileNumber) }
        r.message = addedMessage(sub, r.lang)
        return subJson(sub, r.message)
    }

    private fun addBulkRefs(r: Req): Any {
        val mobile = user(r.need("MobileNumber")).mobileNumber
        val added = JsonArray()
        val rejected = JsonArray()
        val pending = JsonArray()
        for (item in r.json.a("CustomerInfoDetails") ?: JsonArray()) {
            val o = item.asJsonObject
            try {
                val sub = newSub(mobile, o)
                val msg = addedMessage(sub, r.lang)
                (if (sub.activeFileNumber) added else pending)
                    .add(obj("message" to msg, "fileNumber" to sub.fileNumber, "custOmerDetailsInfo" to subJson(sub, msg)))
            } catch (f: Fail) {
                rejected.add(gson.toJsonTree(applySub(SubRec(0, mobile, o.s("fileNumber") ?: "", nowStamp(), false), o))
                    .asJsonObject.apply { addProperty("message", f.text(r.lang)) })
            }
        }
        return obj("addedFileNumber" to added, "rejectedFileNumber" to rejected, "pendingFileNumber" to pending)
    }

    private fun updateRef(r: Req): Any {
        val sub = applySub(sub(r.need("MobileNumber"), r.need("FileNumber")), r.json)
        sub.updateDate = nowStamp()
        r.json.o("FileNumberAddressesDetail")?.let { s.addresses[sub.fileNumber] = address(it, sub.fileNumber) }
        return subJson(sub)
    }

    private fun deleteRef(r: Req): Any {
        val sub = sub(r.need("mobileNumber"), r.need("fileNumber"))
        s.subscriptions.remove(sub)
        return subJson(sub)
    }

    private fun address(o: JsonObject, fileNumber: String) = AddressRec(
        fileNumber, o.s("provinceId") ?: "", o.s("provinceName") ?: "", o.s("areaId") ?: "", o.s("areaName") ?: "",
        o.s("neighborhoodId") ?: "", o.s("neighborhoodName") ?: "", o.s("streetId"), o.s("streetName"),
        o.s("addressDetails"), o.s("long"), o.s("latt"), s.addresses[fileNumber]?.createdDate ?: nowStamp(), nowStamp()
    )

    private fun linkAddress(r: Req): Any {
        val f = r.need("fileNumber")
        val subs = s.subscriptions.filter { it.fileNumber == f }
        if (subs.isEmpty()) throw Fail(404, "This file number is not added", "رقم الملف غير مضاف")
        s.addresses[f] = address(r.json, f)
        return obj("fileNumbers" to arr(subs.map { subJson(it) }), "refNumberAddress" to s.addresses[f])
    }

    private fun linkAddresses(r: Req): Any {
        val mobile = r.need("mobileNumber")
        val items = (r.json.a("fileNumberAddressesDtails") ?: JsonArray()).map { it.asJsonObject }
        val subs = items.map { sub(mobile, it.s("fileNumber") ?: "") }
        items.forEachIndexed { i, o -> s.addresses[subs[i].fileNumber] = address(o, subs[i].fileNumber) }
        return subs.map { subJson(it) }
    }

    private fun codes(list: List<SeedCode>?, lang: String) =
        list.orEmpty().map { obj("codeBehavior" to (it.behavior ?: "0"), "codeId" to it.id, "codeName" to it.name.of(lang)) }

    private fun province(r: Req) = s.seed.provinces.find { it.id == r.str("BranchId") }
    private fun area(r: Req) = province(r)?.children?.find { it.id == r.str("AreaId") }
    // endregion

    // region Bills, dashboard, consumption
    private fun file(fileNumber: String) = s.files[fileNumber]
        ?: throw Fail(404, "No data was found for this file number", "لا توجد بيانات لرقم الملف هذا")

    private fun bills(f: SeedFile) = s.bills[f.fileNumber]!!

    private fun unpaidFils(f: SeedFile) = bills(f).filter { !it.paid }.sumOf { it.totalFils }

    private fun barcode(f: SeedFile, b: BillRec) = f.fileNumber + b.period.replace("-", "")

    private fun header(f: SeedFile): JsonObject {
        val last = bills(f).firstOrNull()
        val unpaid = amount(unpaidFils(f))
        return obj("fileNumber" to f.fileNumber, "firstName" to f.firstName, "lastName" to f.lastName, "meterNumber" to f.meterNumber,
            "lastNetMeteringMeterRead" to (last?.netRead ?: f.firstNetRead ?: 0).toString(), "receivableAmount" to unpaid,
            "numberOfRegisters" to f.registers.toString(), "recievableBalance" to unpaid, "settelmentBalance" to amount(0),
            "lastNormalMeterRead" to (last?.read ?: f.firstRead).toString())
    }

    /** real = false for a calculation: no barcode and not a bill the app opens. */
    private fun billJson(f: SeedFile?, b: BillRec, lang: String, real: Boolean = true) = obj(
        "fileNumber" to b.fileNumber, "meterNumber" to f?.meterNumber, "billPeriod" to b.period,
        "netMeteringMeterRead" to b.netRead?.toString(), "prevNetMeteringMeterRead" to b.prevNetRead?.toString(),
        "consumptionAmount" to amount(b.consumptionFils), "totalBillAmount" to amount(b.totalFils),
        "clearingStatus" to if (b.paid) "X" else "", "clearingDate" to (b.clearingDate ?: ""),
        "startBillingPeriod" to b.start, "endBillingPeriod" to b.end, "actualMeterReadDateTime" to b.end + "T00:00:00",
        "fuelAmount" to amount(b.fuelFils), "meterRentAmount" to amount(b.meterRentFils), "yaDtaxAmount" to amount(0),
        "fillsAmount" to amount(0), "televisionAmount" to amount(b.tvFils), "totalRubbishAmount" to amount(b.rubbishFils),
        "clearingAmount" to amount(if (b.paid) b.totalFils else 0), "unClearingAmount" to amount(if (b.paid) 0 else b.totalFils),
        "billBarCode" to if (real && f != null && !b.paid) barcode(f, b) else null,
        "subscriptionDescription" to b.rate.name.of(lang), "subscriptionNo" to f?.contractNo,
        "registerFactor" to "1", "installation" to f?.installation, "isBill" to real,
        "prevNormalMeterRead" to b.prevRead.toString(), "normalMeterRead" to b.read.toString(),
        "settlementQuantity" to b.settled.toString(), "prevCarryForwardCumQty" to b.prevCarry.toString(),
        "nextCarryForwardCumQty" to b.nextCarry.toString(), "ibillingQuantity" to b.imported.toString(),
        "ebillingQuantity" to b.exported.toString()
    )

    private fun bills(r: Req): Any {
        val f = file(r.need("FileNumber"))
        val all = bills(f)
        val list = { bills: List<BillRec> -> arr(bills.map { billJson(f, it, r.lang) }) }
        return obj("billHeader" to header(f), "allBillsDetails" to list(all), "clearedBillsDetails" to list(all.filter { it.paid }),
            "unClearedBillsDetails" to list(all.filter { !it.paid }), "advancePaymentBillsDetails" to JsonArray(),
            "receivableBillsDetails" to list(all.filter { !it.paid }))
    }

    private fun accountStatement(r: Req): Any {
        val f = file(r.need("FileNumber"))
        val unpaid = bills(f).filter { !it.paid }.reversed()
        val total = amount(unpaid.sumOf { it.totalFils })
        val header = obj("fileNumber" to f.fileNumber, "customerFirstName" to f.firstName, "customerLastName" to f.lastName,
            "subscriptionNo" to f.contractNo, "subscriptionType" to s.rate(f.rateCategory).name.of(r.lang),
            "accountStatementBarCode" to if (unpaid.isEmpty()) null else f.fileNumber + total.replace(".", ""),
            "meterNumber" to f.meterNumber, "advancePaymentAmount" to amount(0), "receivablePaymentAmount" to total,
            "contractNo" to f.contractNo, "totalAdvancePaymentAmount" to amount(0), "totalReceivablePaymentAmount" to total,
            "totalReconnctionFeesAmount" to amount(0))
        val details = unpaid.map { obj("billNumber" to it.documentNumber + "/1", "billAmount" to amount(it.totalFils), "billBarCode" to barcode(f, it)) }
        return obj("details" to arr(details), "header" to header)
    }

    private fun totals(r: Req): Any {
        val f = file(r.need("FileNumber"))
        val all = bills(f)
        val unpaid = all.filter { !it.paid }
        return obj("receiveAmount" to amount(unpaid.sumOf { it.totalFils }), "counterUnClearedBillDetails" to unpaid.size.toString(),
            "lastNetConsumption" to (all.firstOrNull()?.settled ?: 0).toString(),
            "nextMeterRead" to s.readings[f.fileNumber]!!.nextMeterReadingDate, "isNetMetering" to if (f.registers > 1) 1 else 0,
            "allBillDetails" to arr(all.map {
                obj("ibillingQuantity" to it.imported.toString(), "ebillingQuantity" to it.exported.toString(),
                    "totalBillAmount" to amount(it.totalFils), "settlementQuantity" to it.settled.toString(),
                    "consumptionAmount" to amount(it.consumptionFils), "billPeriod" to it.period)
            }))
    }

    private fun currentConsumption(r: Req): Any {
        val f = file(r.need("FileNumber"))
        val net = f.registers > 1
        val prev = r.long("FirstPrevMeterRead")
        val read = r.long("FirstCurrentMeterRead")
        val prevNet = if (net) r.long("SecondPrevMeterRead") else null
        val readNet = if (net) r.long("SecondCurrentMeterRead") else null
        if (read <= prev || (net && readNet!! <= prevNet!!))
            throw Fail(400, "The current reading must be greater than the previous reading", "القراءة الحالية يجب أن تكون أكبر من القراءة السابقة")
        val last = bills(f).firstOrNull()
        val today = LocalDate.now()
        val bill = price(s.rate(f.rateCategory), f.fileNumber, YearMonth.now().toString(), last?.end ?: today.withDayOfMonth(1).toString(),
            today.toString(), prev, read, prevNet, readNet, last?.nextCarry ?: 0)
        return obj("billsDetails" to arr(listOf(billJson(f, bill, r.lang, false))), "billsHeader" to header(f))
    }

    private fun rateConsumption(r: Req): Any {
        val rate = s.seed.rateCategories.find { it.factGroup == r.str("FactGroup") && it.rateCategory == r.str("RateCategory") }
            ?: throw Fail(404, "Unknown rate category", "فئة التعرفة غير معروفة")
        val kwh = r.long("FirstReadingValue")
        if (kwh < 0) throw Fail(400, "The consumption must not be negative", "الاستهلاك يجب ألا يكون سالباً")
        val today = LocalDate.now()
        val bill = price(rate, null, YearMonth.now().toString(), today.withDayOfMonth(1).toString(), today.toString(), 0, kwh, null, null, 0)
        return obj("billsDetails" to arr(listOf(billJson(null, bill, r.lang, false))), "billsHeader" to JsonObject())
    }
    // endregion

    // region Payment
    private fun payBills(r: Req): Any {
        val f = file(r.need("ReferenceNumber"))
        val mobile = r.need("MobileNumber")
        val unpaid = bills(f).filter { !it.paid }.reversed()
        val chosen = if (r.json.ci("AllDocument")?.asBoolean == true) unpaid else (r.json.a("ListOfDocument") ?: JsonArray()).map { d ->
            val number = d.asJsonObject.s("BillNumber")
            val bill = unpaid.find { it.documentNumber == number }
                ?: throw Fail(400, "Bill $number is paid or unknown", "الفاتورة $number مدفوعة أو غير معروفة")
            if (d.asJsonObject.s("BillAmount")?.toBigDecimalOrNull()?.movePointRight(3)?.toLong() != bill.totalFils)
                throw Fail(400, "The amount of bill $number is not correct", "قيمة الفاتورة $number غير صحيحة")
            bill
        }
        if (chosen.isEmpty()) throw Fail(400, "There are no bills to pay", "لا توجد فواتير للدفع")
        val tn = "%012d".format(java.util.Locale.ROOT, s.nextId())
        val order = OrderRec(tn, f.fileNumber, mobile, r.lang, chosen, nowStamp())
        s.orders[tn] = order
        return obj("billerCode" to "1", "currency" to "JOD", "customerEmail" to (s.users[mobile]?.email ?: ""),
            "expiryDate" to LocalDateTime.now().plusDays(1).withNano(0).toString(), "language" to (r.str("Language") ?: r.lang),
            "mobileNumber" to mobile, "otherDetails" to chosen.joinToString(",") { it.documentNumber },
            "paymentGatewayId" to (r.str("PaymentGatewayId") ?: ""), "paymentOrderDate" to order.date, "paymentOrderTypeId" to "1",
            "paymentSource" to (r.str("PaymentSource") ?: ""), "paymentWebPageURL" to server.baseUrl + "Payment/$tn",
            "referenceNumber" to f.fileNumber, "serviceCode" to (r.str("PaymentType") ?: ""),
            "statementNarative" to "${f.fileNumber}: " + chosen.joinToString(", ") { it.period }, "status" to 0,
            "totalAmount" to amount(order.totalFils), "transactionNumber" to tn)
    }

    /** Marks the order's bills paid and records the payment and a notification. */
    private fun confirm(order: OrderRec) {
        val today = LocalDate.now().toString()
        val stamp = nowStamp()
        order.bills.forEach { it.clearingDate = today }
        order.paid = true
        val alias = s.subscriptions.find { it.mobileNumber == order.mobileNumber && it.fileNumber == order.fileNumber }?.aliasName ?: ""
        val total = amount(order.totalFils)
        s.payments += PaymentRec(order.mobileNumber, order.fileNumber, alias, order.transactionNumber, total, stamp,
            order.bills.map { PaymentBillRec(order.transactionNumber, it.documentNumber, amount(it.totalFils), stamp, order.language) })
        val l = order.language
        notify(order.mobileNumber, order.fileNumber, "1", t(l, "Payment received", "تم استلام الدفعة"),
            t(l, "Your payment of $total JOD for file ${order.fileNumber} was received (transaction ${order.transactionNumber}).",
                "تم استلام دفعتك بقيمة $total دينار للملف ${order.fileNumber} (رقم الحركة ${order.transactionNumber})."))
    }

    private fun notify(mobile: String, fileNumber: String, type: String, title: String, body: String) {
        val device = s.devices.values.lastOrNull { it.s("MobileNumber") == mobile }?.s("DeviceId") ?: ""
        s.notifications += NotificationRec(s.nextId(), mobile, device, fileNumber, title, body, "", type, "0", nowStamp())
    }

    private fun deleteNotification(r: Req): Any {
        val n = s.notifications.find { it.id == r.long("Id") } ?: throw Fail(404, "No such notification", "الإشعار غير موجود")
        s.notifications.remove(n)
        return n
    }

    private fun html(status: Int, title: String, body: String, location: String? = null) =
        Page(status, "<html><head><title>$title</title></head><body><h3>$title</h3>$body</body></html>".toByteArray(), location = location)

    /** Public GETs: Images/<name>, the payment page Payment/<tn>, its confirm link, DirectPay/ResponseClose. */
    fun page(path: String, query: String?): Page {
        val parts = path.split("/")
        if (parts[0] == "Images" && parts.size == 2) {
            val image = s.images[parts[1]] ?: return html(404, "Not found", "")
            return Page(200, image, "image/jpeg")
        }
        if (path == "DirectPay/ResponseClose") return html(200, "Payment complete", "<p>${query ?: ""}</p>")
        if (parts[0] == "Payment" && parts.size in 2..3) {
            val order = s.orders[parts[1]] ?: return html(404, "Unknown payment order", "")
            if (parts.size == 3 && parts[2] == "Confirm") {
                if (!order.paid) {
                    if (order.bills.any { it.paid }) return html(400, "These bills were already paid", "")
                    confirm(order)
                }
                return html(302, "Paid", "", server.baseUrl + "DirectPay/ResponseClose?transactionNumber=${order.transactionNumber}")
            }
            val rows = order.bills.joinToString("") { "<li>${it.period}: ${amount(it.totalFils)} JOD</li>" }
            return html(200, "Payment ${order.transactionNumber}", "<p>File ${order.fileNumber}</p><ul>$rows</ul>" +
                "<p>Total: ${amount(order.totalFils)} JOD</p>" + if (order.paid) "<p>Paid</p>"
                else "<a id=\"confirm\" href=\"${server.baseUrl}Payment/${order.transactionNumber}/Confirm\">Pay</a>")
        }
        return html(404, "Not found", "")
    }
    // endregion

    // region Complaints
    private fun requestComplaints(r: Req): Any {
        val u = user(r.need("MobileNumber"))
        val meters = s.subscriptions.filter { it.mobileNumber == u.mobileNumber && it.activeFileNumber && s.files.containsKey(it.fileNumber) }.map {
            obj("fileNumber" to it.fileNumber, "meterNumber" to s.files[it.fileNumber]!!.meterNumber, "name" to (it.aliasName ?: ""),
                "fileNumberAddressesData" to s.addresses[it.fileNumber])
        }
        return obj("complanerEmail" to (u.email ?: ""), "mobileNumber" to u.mobileNumber, "firstName" to (u.firstName ?: ""),
            "secondName" to (u.secondName ?: ""), "thridName" to (u.thridName ?: ""), "lastName" to (u.lastName ?: ""),
            "nationalityID" to u.nationalityID, "nationalId" to (u.nationalId ?: ""), "meterNumberList" to arr(meters),
            "branchList" to arr(codes(s.seed.provinces, r.lang)), "complanetTypeList" to arr(codes(s.seed.complaintTypes, r.lang)),
            "failureTypesList" to arr(s.seed.failureTypes.map { obj("codeId" to it.id, "codeName" to it.name.of(r.lang)) }))
    }

    private fun validateComplaint(r: Req): Any {
        val meter = r.str("MeterNumber") ?: ""
        val clash = s.complaints.any {
            it.status < 2 && it.typeId == r.str("ComplainType") && if (meter.isNotEmpty()) it.meterNumber == meter
            else it.provinceId == r.str("ProvinceId") && it.areaId == r.str("AreaId") && it.neighborhoodId == r.str("NeighborhoodId")
        }
        return obj("status" to !clash)
    }

    private fun addComplaint(r: Req): Any {
        val mobile = r.need("MobileNumber")
        val typeId = r.need("ComplainType")
        s.seed.complaintTypes.find { it.id == typeId } ?: throw Fail(400, "Unknown complaint type", "نوع الشكوى غير معروف")
        val place = listOf("ProvinceName", "AreaName", "NeighborhoodName", "StreetName", "Address").mapNotNull { r.str(it)?.takeIf { v -> v.isNotBlank() } }
        val c = ComplaintRec("CR" + s.nextId(), mobile, typeId, r.str("ComplainFailureType"), r.str("ProvinceId"), r.str("AreaId"),
            r.str("NeighborhoodId"), r.str("MeterNumber") ?: "", place.joinToString(", "), r.str("ComplainDescribtion") ?: "", nowStamp(), 0)
            .apply { image = r.str("Image")?.ifEmpty { null }; latt = r.str("Latt")?.ifEmpty { null }; long = r.str("Long")?.ifEmpty { null } }
        s.complaints += c
        notify(mobile, "", "2", t(r.lang, "Complaint received", "تم استلام الشكوى"),
            t(r.lang, "Your complaint ${c.ref} was received.", "تم استلام شكواك رقم ${c.ref}."))
        return complaintJson(c, r.lang)
    }

    private fun complaintJson(c: ComplaintRec, lang: String) = obj(
        "complainRefrenceNumber" to c.ref, "complainDate" to c.date, "complainStatus" to statusText(c.status, lang),
        "complainTypeName" to (s.seed.complaintTypes.find { it.id == c.typeId }?.name?.of(lang) ?: ""),
        "address" to c.address, "complainDescribtion" to c.description, "meterNumber" to c.meterNumber
    )

    private fun statusText(status: Int, lang: String) = when (status) {
        0 -> t(lang, "Open", "مفتوحة")
        1 -> t(lang, "In progress", "قيد المعالجة")
        else -> t(lang, "Closed", "مغلقة")
    }

    private fun complaintsRecord(mobile: String, lang: String): Any {
        val mine = s.complaints.filter { it.mobileNumber == mobile }.reversed()
        val list = { status: Int -> arr(mine.filter { it.status == status }.map { complaintJson(it, lang) }) }
        return obj("allCount" to mine.size, "openCount" to mine.count { it.status == 0 }, "inProcessCount" to mine.count { it.status == 1 },
            "closedCount" to mine.count { it.status == 2 }, "opencomplaints" to list(0), "closedcomplaints" to list(2),
            "inProcesscomplaints" to list(1))
    }

    /** Moves each of the mobile's complaints that is not closed on one status step. */
    private fun updateComplaints(r: Req): Any {
        val mobile = r.need("mobileNumber")
        for (c in s.complaints.filter { it.mobileNumber == mobile && it.status < 2 }) {
            c.status++
            notify(mobile, "", "2", t(r.lang, "Complaint update", "تحديث على الشكوى"),
                t(r.lang, "Your complaint ${c.ref} is now: ", "حالة شكواك رقم ${c.ref} الآن: ") + statusText(c.status, r.lang))
        }
        return complaintsRecord(mobile, r.lang)
    }
    // endregion

    // region Meter reading
    private fun readingWindows(r: Req): Any {
        val mobile = r.need("MobileNumber")
        return s.subscriptions.filter { it.mobileNumber == mobile && it.activeFileNumber && s.files.containsKey(it.fileNumber) }.map {
            val f = s.files[it.fileNumber]!!
            val w = s.readings[f.fileNumber]!!
            val bills = bills(f)
            obj("fileNumber" to f.fileNumber, "aliasName" to (it.aliasName ?: ""), "meterNumber" to f.meterNumber,
                "meterDigits" to f.meterDigits, "numberOfRegisters" to f.registers.toString(), "officeCode" to f.officeCode,
                "lastMeterReadingDate" to (bills.getOrNull(0)?.end ?: ""), "preLastMeterReadingDate" to (bills.getOrNull(1)?.end ?: ""),
                "nextMeterReadingDate" to w.nextMeterReadingDate, "readStatus" to w.readStatus,
                "readStatusText" to if (w.readStatus == 1) t(r.lang, "Open for reading", "متاحة للقراءة") else t(r.lang, "Reading submitted", "تم إرسال القراءة"))
        }
    }

    private fun submitReading(r: Req, saved: Boolean): Any {
        val mobile = r.need("MobileNumber")
        val f = file(r.need("FileNumber"))
        sub(mobile, f.fileNumber)
        val w = s.readings[f.fileNumber]!!
        if (w.readStatus != 1 || r.str("OrderReadDate") != w.nextMeterReadingDate)
            throw Fail(422, "The reading period of this meter has ended", "انتهت فترة القراءة لهذا العداد")
        val first = r.long("FirstReadNumber")
        val second = if (f.registers > 1) r.long("SecondReadNumber") else 0
        val image1 = r.files["FirstImageRead"] ?: throw Fail(400, "FirstImageRead is required", "صورة القراءة مطلوبة")
        val image2 = r.files["SecondImageRead"]
        if (f.registers > 1 && image2 == null) throw Fail(400, "SecondImageRead is required", "صورة القراءة الثانية مطلوبة")
        val id = s.nextId()
        s.images["${id}_1.jpg"] = image1
        image2?.let { s.images["${id}_2.jpg"] = it }
        val a = ArchiveRec(id, f.fileNumber, mobile, r.str("DeviceId") ?: "", r.str("MeterNumber") ?: f.meterNumber,
            r.str("MeterType") ?: f.registers.toString(), w.nextMeterReadingDate, (r.str("ScanDate") ?: nowStamp()).replace(' ', 'T'),
            first, server.baseUrl + "Images/${id}_1.jpg", second, image2?.let { server.baseUrl + "Images/${id}_2.jpg" },
            "S", t(r.lang, "Reading received", "تم استلام القراءة"), saved)
        s.archive += a
        w.readStatus = 2
        return a
    }
    // endregion
}

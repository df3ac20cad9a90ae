package com.bi.JEPCO.database.doa

import com.bi.JEPCO.models.SMRReading

/**
 * Contract for stored meter readings. Single-row lookups return nullable results, so callers
 * handle a missing reading.
 */
interface SMRReadingDoa {

    fun saveSMRR(smrReading: SMRReading): Long
    fun getAllSMRRs(): ArrayList<SMRReading>
    fun getAllSMRRsCount(): Int
    fun getSMRRById(id: Long): SMRReading?
    fun getSMRRByFileNo(fileNo: String): SMRReading?
    fun getSMRRByORD(ord: String): SMRReading?
    fun isSMRRsNotEmpty(): Boolean
    fun deleteSMRRById(id: Long)
    fun deleteAllSMRRs()

}

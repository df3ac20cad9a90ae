package com.bi.JEPCO.database.doa;

import com.bi.JEPCO.models.SMRReading;
import java.util.ArrayList;

/**
 * Contract for stored meter readings. Single-row lookups return nullable results, so callers
 * handle a missing reading. Declared in Java so that callers may read the getters as properties too.
 */
public interface SMRReadingDoa {

    long saveSMRR(SMRReading smrReading);
    ArrayList<SMRReading> getAllSMRRs();
    int getAllSMRRsCount();
    SMRReading getSMRRById(long id);
    SMRReading getSMRRByFileNo(String fileNo);
    SMRReading getSMRRByORD(String ord);
    boolean isSMRRsNotEmpty();
    void deleteSMRRById(long id);
    void deleteAllSMRRs();

}

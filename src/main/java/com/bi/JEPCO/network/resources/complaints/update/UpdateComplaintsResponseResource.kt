package com.bi.JEPCO.network.resources.complaints.update

/**
 * Callers only wait for the update to finish; no field of the answer is read.
 */
class UpdateComplaintsResponseResource

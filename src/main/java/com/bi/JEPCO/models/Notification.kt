/*
 * Holds one notification record with its target device, file number, message content, type, status
 * and creation date, all stored as immutable values.
 */
package com.bi.JEPCO.models

data class Notification(val id: Long,
                        val mobileNumber: String,
                        val deviceId: String,
                        val fileNumber: String,
                        val msgTitle: String,
                        val msgBody: String,
                        val msgImage: String,
                        val msgType: String,
                        val msgStatus: String,
                        val createDate: String)

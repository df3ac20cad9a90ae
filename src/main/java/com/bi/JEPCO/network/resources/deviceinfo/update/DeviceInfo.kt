/*
 * Holds one language identifier, nested inside the device-info update request.
 */
package com.bi.JEPCO.network.resources.deviceinfo.update

class DeviceInfo(val LanguageId: String)

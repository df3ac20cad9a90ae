/*
 * Holds a branch's name, coordinates, phone and address as strings, and is Serializable.
 */
package com.bi.JEPCO.models

import java.io.Serializable

class Branch(var branchName: String,
             var branchLatitude: String,
             var branchLongitude: String,
             var branchPhone: String,
             var branchAddress: String): Serializable {
}

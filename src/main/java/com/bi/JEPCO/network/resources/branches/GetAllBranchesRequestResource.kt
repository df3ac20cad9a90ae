/*
 * Wraps a single language id string in an immutable data class value.
 */
package com.bi.JEPCO.network.resources.branches

data class GetAllBranchesRequestResource(val LanguageId: String)

package com.caltabex.blurphoto.billing

import androidx.annotation.Keep

/**
 * Kept from shrinking. Every field defaults to null, so a no-argument constructor exists.
 */
@Keep
data class FsUserCredit(
  val id: String? = null,
  var refillCount: Long? = null,
  var credits: Long? = null,
  var rated: Boolean? = null,
  var type: String? = null
)

/** The app's view of a stored user; a missing field reads as a new free user's value. */
fun FsUserCredit.toUserProperties() = users.UserProperties(
    credits = credits ?: 0,
    refillCount = refillCount ?: 0,
    id = id ?: "",
    accountType = type ?: "free",
    rated = rated ?: false,
)

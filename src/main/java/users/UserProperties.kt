package users

/** The user's account as the app uses it: credits, refill count, "free" or "premium", rated. */
data class UserProperties(
    val credits: Long,
    val refillCount: Long,
    val id: String,
    val accountType: String,
    val rated: Boolean,
)

package model

/** One filter of the save screen's filter list; its id is the filter engine's effect configuration. */
data class FilterItem(@JvmField val id: String) {
    @JvmField
    var selected: Boolean = false
}

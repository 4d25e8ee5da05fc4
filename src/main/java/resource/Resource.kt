package resource

/** One answer of a store call: its data, or a message saying why there is none (both null: loading). */
class Resource<T> private constructor(val data: T?, val message: String?) {
    constructor() : this(null, null)
    constructor(data: T) : this(data, null)
    constructor(message: String) : this(null, message)

    override fun toString() = "Resource(data=$data, message=$message)"
}

/*
 * Forwards each LiveData value to a lambda, like a plain function observer, but also carries a
 * kind number. Kinds 0 to 3 and every other value take the same path in onChanged, equals and
 * hashCode. Two wrappers of one lambda with different kinds therefore compare equal and hash
 * alike. Equality holds against any Observer that is also a FunctionAdapter and delegates to the
 * same lambda.
 */
package app.livedata.wrappers

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class KindedObserver(
    private val kind: Int,
    private val function: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        when(kind) {
            0 -> function.invoke(value)
            1 -> function.invoke(value)
            2 -> function.invoke(value)
            3 -> function.invoke(value)
            else -> function.invoke(value)
        }
    }

    override fun equals(other: Any?): Boolean {
        return when(kind) {
            0 -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
            1 -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
            2 -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
            3 -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
            else -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
        }
    }

    override fun hashCode(): Int {
        return when(kind) {
            0 -> function.hashCode()
            1 -> function.hashCode()
            2 -> function.hashCode()
            3 -> function.hashCode()
            else -> function.hashCode()
        }
    }

    override fun getFunctionDelegate(): Function<*> = function
}

/*
 * LiveData observer that forwards each value to a lambda. Equality compares that lambda with the
 * function delegate of any Observer that is also a FunctionAdapter, and hashCode follows the
 * lambda.
 */
package app.livedata.observers

import androidx.lifecycle.Observer

import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter)
            function == other.functionDelegate
        else false
    }

    override fun hashCode(): Int {
        return function.hashCode()
    }

    override fun getFunctionDelegate(): Function<*> = function
}

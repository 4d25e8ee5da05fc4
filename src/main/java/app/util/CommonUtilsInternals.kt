package app.util

// Library internals (Firestore Logger/Assert, Kotlin TypeIntrinsics, kotlinx.coroutines and okio helpers)
// that were merged into CommonUtils; no job calls them, so this file stays out of the build.

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.opengl.GLES20
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Log

import app.blur.edit.EditFragmentHolder
import app.codec.Hex
import app.coroutine.BaseContinuation
import app.frame.Frame
import app.job.Failure
import app.support2.ConditionToken
import app.sync.LockObject

import com.google.android.gms.internal.measurement.h4_2
import com.google.android.gms.internal.play_billing.t_2
import com.google.firebase.firestore.util.Logger

import java.io.File

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.markers.KMappedMarker
import kotlin.jvm.internal.markers.KMutableCollection
import kotlin.jvm.internal.markers.KMutableList

object CommonUtilsInternals {

    val ONE_TO_SEVEN = intArrayOf(1, 2, 3, 4, 5, 6, 7)

    val CONDITION_FALSE = ConditionToken("CONDITION_FALSE", 11, 0)

    val LOCK = LockObject()

    /**
     * toInt sign-extends, so the masks keep both indices in 0..15. Example: 58 gives indices 3 and
     * 10; -1 gives 15 and 15.
     */
    fun byteToHex(value: Byte): String {
        val cArr = CharArray(2)
        cArr[0] = Hex.DIGITS[(value.toInt() shr 4) and 15]
        cArr[1] = Hex.DIGITS[value.toInt() and 15]
        return String(cArr)
    }

    fun logWarning(t: String, msg: String, vararg args: Any?) {
        logAtLevel(Logger.Level.WARN, t, msg, *args)
    }

    fun logDebug(t: String, msg: String, vararg args: Any?) {
        logAtLevel(Logger.Level.DEBUG, t, msg, *args)
    }

    /**
     * Levels with an ordinal below 1 are dropped. Ordinal 1 is written as a warning under the
     * Firestore tag, ordinal 2 throws, and higher ordinals write nothing.
     */
    fun logAtLevel(level: Logger.Level, tag: String, msg: String, vararg args: Any?) {
        if (level.ordinal >= 1) {
            // msg is itself a format string, so a literal % must be written %%. Example: tag
            // "Sync", msg "got %d", arg 3 gives the prefix, then "[Sync]: got 3".
            val message = String.format("(%s) [%s]: ", "25.0.0", tag) + String.format(msg, *args)
            val ordinal = level.ordinal
            if (ordinal != 0) {
                if (ordinal == 1) {
                    Log.w("Firestore", message)
                    return
                }
                if (ordinal == 2) {
                    throw IllegalStateException("Trying to log something on level NONE")
                }
            } else {
                Log.i("Firestore", message)
            }
        }
    }

    /**
     * AssertionError is an Error, so handlers that catch Exception do not intercept it.
     */
    fun throwAssertionFailure(msg: String, vararg args: Any?): Nothing {
        throw AssertionError("INTERNAL ASSERTION FAILED: " + String.format(msg, *args))
    }

    /**
     * msg is formatted only when the check fails.
     */
    fun checkCondition(condition: Boolean, msg: String, vararg args: Any?) {
        if (!condition) {
            throwAssertionFailure(msg, *args)
        }
    }

    fun requireNonNull(ref: Any?, msg: String, vararg args: Any?) {
        if (ref == null) {
            throwAssertionFailure(msg, *args)
        }
    }

    fun asMutableMap(map: Map<*, *>?): MutableMap<*, *>? {
        if (map is KMappedMarker) {
            throwClassCast(map, "kotlin.collections.MutableMap")
        }
        // A null argument casts to null. A failed cast is passed to y3.a_2.w and then rethrown.
        try {
            return map as MutableMap<*, *>?
        } catch (e: ClassCastException) {
            y3.a_2.w(CommonUtils::class.java.name, e)
            throw e
        }
    }

    /**
     * Kotlin read-only collections carry KMappedMarker; one without the mutable marker is rejected
     * even when its JVM class could be changed.
     */
    fun asMutableCollection(collection: Collection<*>?): MutableCollection<*>? {
        if (collection is KMappedMarker && collection !is KMutableCollection) {
            throwClassCast(collection, "kotlin.collections.MutableCollection")
        }
        try {
            return collection as MutableCollection<*>?
        } catch (e: ClassCastException) {
            y3.a_2.w(CommonUtils::class.java.name, e)
            throw e
        }
    }

    fun asMutableList(value: Any?): MutableList<*>? {
        if (value is KMappedMarker && value !is KMutableList) {
            throwClassCast(value, "kotlin.collections.MutableList")
        }
        try {
            return value as MutableList<*>?
        } catch (e: ClassCastException) {
            y3.a_2.w(CommonUtils::class.java.name, e)
            throw e
        }
    }

    /**
     * Requires f to be a function of exactly n parameters. FunctionBase is tested first so its
     * declared arity wins over FunctionN interfaces it may also implement. Example: n 2 with a
     * one-parameter lambda throws.
     */
    fun checkFunctionArity(n: Int, f: Any?) {
        var correctArity = f != null && f is Function<*>
        if (correctArity) {
            var actualArity = when (f) {
                null -> -1
                is FunctionBase<*> -> f.arity
                is Function0<*> -> 0
                is Function1<*, *> -> 1
                is Function2<*, *, *> -> 2
                is Function3<*, *, *, *> -> 3
                is Function4<*, *, *, *, *> -> 4
                is EditFragmentHolder -> 8
                else -> -1
            }
            correctArity = actualArity == n
        }
        // A null function passes the check
        if (f != null && !correctArity) {
            throwClassCast(f, "kotlin.jvm.functions.Function$n")
        }
    }

    /**
     * Message example: "java.lang.String cannot be cast to kotlin.jvm.functions.Function2".
     */
    fun throwClassCast(instance: Any?, string: String) {
        val className = instance?.javaClass?.name ?: "null"
        val expected = "$className cannot be cast to $string"
        val exception = ClassCastException(expected)
        y3.a_2.w(CommonUtils::class.java.name, exception)
        throw exception
    }

    // Runs the block in place and completes the coroutine with its result unless it suspended
    fun runCoroutineSafely(coroutine: BaseContinuation, receiver: BaseContinuation, block: (Any?, Any?) -> Any?): Any? {
        var result: Any?
        try {
            // Any throwable, including an arity mismatch, becomes a Failure, so it goes through
            // the completion path instead of escaping here.
            checkFunctionArity(2, block)
            result = block.invoke(receiver, coroutine)
        } catch (e: Throwable) {
            result = Failure(false, e)
        }
        // A suspended block returns COROUTINE_SUSPENDED; it is handed back and the coroutine is
        // not completed here.
        var state: Any? = COROUTINE_SUSPENDED
        if (result !== state) {
            val completion = coroutine.makeCompletingOnce(result)
            // When makeCompletingOnce yields h4_2.c, COROUTINE_SUSPENDED is returned. A Failure
            // outcome rethrows its cause to this caller.
            if (completion !== h4_2.c) {
                if (completion is Failure) {
                    throw completion.cause
                }
                state = h4_2.f(completion)
            }
        }
        return state
    }

    /**
     * No bounds checks here: callers must keep both ranges inside their arrays. byteCount 0
     * returns true.
     */
    fun rangeEquals(aOffset: Int, bOffset: Int, byteCount: Int, a: ByteArray, b: ByteArray): Boolean {
        for (i in 0 until byteCount) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false
            }
        }
        return true
    }

    /**
     * (offset or byteCount) is negative when either value is. Comparing size - offset avoids
     * overflowing offset + byteCount. Example: size 6, offset 2, byteCount 5 throws, since 4 < 5.
     */
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    /**
     * Returns 0, which GL never uses as a shader name, when compilation fails, so callers must
     * check before attaching. The info log goes to Logcat.
     */
    fun loadShader(type: Int, shaderCode: String): Int {
        val compileStatus = IntArray(1)
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, shaderCode)
        GLES20.glCompileShader(shader)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
        if (compileStatus[0] == 0) {
            Log.d("Load Shader Failed", "Compilation\n${GLES20.glGetShaderInfoLog(shader)}")
            return 0
        }
        return shader
    }

    // Keeps a single element as it is and collects further elements in an ArrayList
    @Suppress("UNCHECKED_CAST")
    fun appendElement(holder: Any?, element: Any?): Any? {
        // Example: a null holder plus a gives a; adding b gives [a, b]; adding c appends to that
        // same list.
        var result = holder
        if (result == null) {
            result = element
        } else if (result is ArrayList<*>) {
            (result as ArrayList<Any?>).add(element)
        } else {
            val list = ArrayList<Any?>(4)
            list.add(result)
            list.add(element)
            result = list
        }
        return result
    }

    fun requireFrame(frame: Frame) {
        // Only the non-null check on frame is performed
    }

    fun toResultValue(state: Any?): Any? {
        return if (state is Failure) kotlin.a_2.b(state.cause) else state
    }
}

/*
 * Stateless helpers that mostly build strings, either by plain concatenation or through a
 * StringBuilder. A few other small utilities sit beside them: a linear value remap, logging then
 * creating an exception, reading a binder interface out of a Parcel, putting fresh lists into
 * maps, and restoring a Canvas. Nothing is shared between calls, so they can run in any order.
 * Methods that take a StringBuilder change the caller's builder in place, and those that return a
 * String return its whole contents.
 */
package app.text

import android.graphics.Canvas
import android.os.Parcel
import android.os.RemoteException
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.dynamic.IObjectWrapper

import java.util.ArrayList
import java.util.LinkedHashMap

object TextHelper {
    /**
     * Subtracts min, scales, then shifts, with no clamping. For example, value 5, min 2, scale 10
     * and offset 1 gives (5-2)*10+1 = 31, and inputs outside the source range land outside the
     * target range.
     */
    fun mapValue(value: Float, min: Float, scale: Float, offset: Float): Float {
        return (value - min) * scale + offset
    }

    /**
     * A null text becomes "null" through toString(), so it counts as four characters: null with
     * offset 1 gives 5.
     */
    fun lengthWithOffset(text: String?, offset: Int): Int {
        return text.toString().length + offset
    }

    /**
     * Logs at error level under the tag "Ads" before building the exception, so one call both
     * reports the failure and yields something to throw.
     */
    fun createRemoteException(message: String?, e: Throwable?): RemoteException {
        Log.e("Ads", message, e)
        // The returned exception carries neither message nor cause; both go only to the log.
        return RemoteException()
    }

    /**
     * The parcel is recycled here, so the caller must not read from it or recycle it again
     * afterwards.
     */
    fun readObjectWrapper(parcel: Parcel): IObjectWrapper? {
        val wrapper = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
        parcel.recycle()
        return wrapper
    }

    fun applyToCharAt(sequence: CharSequence, index: Int, function: (Char) -> Any?): Any? {
        // The index must lie inside the sequence, or the character lookup throws before the
        // function runs.
        return function(sequence[index])
    }

    /**
     * The capacity only presizes the builder and does not limit the result, which still grows past
     * it. A null text is appended as "null".
     */
    fun concatWithCapacity(capacity: Int, text: String?, value: Int): String {
        return StringBuilder(capacity).append(text).append(value).toString()
    }

    /**
     * Appends in argument order, so ("w=", 3, ",h=", 4) gives "w=3,h=4".
     */
    fun concatFiveWithCapacity(capacity: Int, text: String?, value: Int, text1: String?, value1: Int): String {
        return StringBuilder(capacity).append(text).append(value).append(text1).append(value1).toString()
    }

    fun concatThreeWithCapacity(capacity: Int, text: String?, text1: String?, text2: String?): String {
        return StringBuilder(capacity).append(text).append(text1).append(text2).toString()
    }

    fun appendViewValue(view: RecyclerView, builder: StringBuilder): String {
        // Prints the view, its adapter, layout manager and context through their toString, with a
        // null adapter or layout manager showing "null". The returned string also includes
        // whatever the builder held before.
        builder.append(" " + view + ", adapter:" + view.adapter + ", layout:" + view.layoutManager + ", context:" + view.context)
        return builder.toString()
    }

    fun appendClassName(c: Class<*>, builder: StringBuilder, text: String?): String {
        // Class.name gives the binary name, so nested classes appear with '$' separators.
        builder.append(c.name)
        builder.append(text)
        return builder.toString()
    }

    fun joinWithInt(text: String?, value: Int, text1: String?): String {
        // In string concatenation a null text appears as "null", for example (null, 2, "x") gives
        // "null2x".
        return text + value + text1
    }

    fun concatLong(text: String?, value: Long): String {
        return text + value
    }

    fun concatFragment(text: String?, fragment: Fragment?, text1: String?): String {
        // The fragment is rendered through its toString, and a null fragment shows as "null".
        return text + fragment + text1
    }

    fun concatPair(text: String?, text1: String?): String {
        return text + text1
    }

    fun concatTriple(text: String?, text1: String?, text2: String?): String {
        return text + text1 + text2
    }

    fun appendIntAndString(builder: StringBuilder, value: Int, text: String?): String {
        // Changes the caller's builder, and the returned string holds everything appended so far,
        // not just these two values.
        builder.append(value)
        builder.append(text)
        return builder.toString()
    }

    fun appendStrings(builder: StringBuilder, text: String?, text1: String?): String {
        builder.append(text)
        builder.append(text1)
        return builder.toString()
    }

    fun newBuilderWithCapacity(capacity: Int, text: String?, text1: String?, text2: String?, text3: String?): StringBuilder {
        // Returns the builder rather than a String, so the caller can keep appending before
        // converting.
        return StringBuilder(capacity).append(text).append(text1).append(text2).append(text3)
    }

    fun newBuilder(text: String?): StringBuilder {
        return StringBuilder().append(text)
    }

    fun newBuilderMixed(text: String?, value: Int, text1: String?, value1: Int, text2: String?): StringBuilder {
        return StringBuilder().append(text).append(value).append(text1).append(value1).append(text2)
    }

    fun putNewListInLinkedMap(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        // Replaces any existing value under the key with a new empty list, discarding the old one.
        // In a LinkedHashMap a replaced key keeps its original insertion position. The returned
        // list is the stored instance, so adding to it fills the map entry.
        map[key] = list
        return list
    }

    fun putNewListInMap(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        val list = ArrayList<Any?>()
        // Same as the LinkedHashMap variant, with iteration order left to the given map.
        map[key] = list
        return list
    }

    // start and end are inline-function markers and have no effect at runtime
    fun restoreCanvasToCount(start: Int, canvas: Canvas, count: Int, end: Int) {
        // Pops saved canvas states until the save count equals count, which is normally a value an
        // earlier save() returned.
        canvas.restoreToCount(count)
    }

    fun appendWithChar(builder: StringBuilder, text: String?, char: Char, text1: String?) {
        // Writes text, then the char, then text1: ("a", '=', "b") adds "a=b". Nothing is returned,
        // so the result is seen only through the builder.
        builder.append(text)
        builder.append(char)
        builder.append(text1)
    }

    fun appendFour(builder: StringBuilder, text: String?, text1: String?, text2: String?, text3: String?) {
        builder.append(text)
        builder.append(text1)
        builder.append(text2)
        builder.append(text3)
    }

    fun concatInt(text: String?, value: Int): String {
        return text + value
    }

    fun newBuilderWithInt(text: String?, value: Int, text1: String?): StringBuilder {
        // Returns the builder so more parts can follow.
        return StringBuilder().append(text).append(value).append(text1)
    }

    fun newBuilderPair(text: String?, text1: String?): StringBuilder {
        return StringBuilder().append(text).append(text1)
    }

    fun newBuilderTriple(text: String?, text1: String?, text2: String?): StringBuilder {
        return StringBuilder().append(text).append(text1).append(text2)
    }

    fun logFragment(text: String?, fragment: Fragment?, tag: String?) {
        // Verbose-level log under the caller's tag, with the text followed by the fragment's
        // toString.
        Log.v(tag, text + fragment)
    }
}

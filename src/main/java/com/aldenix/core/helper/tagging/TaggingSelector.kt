/*
 * Watches a TextView's editable text for tag queries and turns them into styled, protected tags. A
 * TextWatcher records each edit and passes it to textChanged. When the Controller accepts newly
 * inserted text that has whitespace or a text edge on both sides, textChanged starts a Request and
 * styles the query. It then keeps the request's range and query updated until the edit or a
 * selection move (reported by a SpanWatcher) ends it. Request.finish replaces the query range with
 * the Result's content and, for protected results, attaches an Annotation holding the Gson-encoded
 * Result plus its appearance spans. Later edits touching such a range either delete the tag or
 * restore its text, and protectRecursive makes the watcher skip the text changes the selector
 * causes itself.
 */
package com.aldenix.core.helper.tagging

import android.graphics.Color
import android.text.Annotation
import android.text.Editable
import android.text.NoCopySpan
import android.text.Selection
import android.text.SpanWatcher
import android.text.Spannable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.Patterns
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.ref.WeakReference
import kotlin.math.max
import kotlin.math.min

/**
 * The view and controller are held only through weak references, so this selector does not keep
 * either of them alive.
 */
class TaggingSelector {
    companion object {
        /**
         * Also used as the Annotation key that marks this class's tag spans, so getTags only sees
         * annotations created by setUserTags or finish.
         */
        private val TAG = TaggingSelector::class.java.simpleName
        @JvmStatic
        fun getTags(spannable: Spannable): List<Result> {
            // Scans the whole text and decodes each matching Annotation value. Annotations with
            // other keys, null values or an unknown type are dropped by mapNotNull.
            return spannable
                .getSpans(0, spannable.length, Annotation::class.java)
                .mapNotNull { span -> if (span.key == TAG) span.value?.let { Result.decode(it) } else null }
        }

        @JvmStatic
        fun getUserTags(spannable: Spannable): List<Result.UserTag> {
            return spannable
                .getSpans(0, spannable.length, Annotation::class.java)
                .mapNotNull { span ->
                    if (span.key == TAG) {
                        // The safe cast drops decoded HashTag results, leaving only user tags.
                        span.value?.let { Result.decode(it) } as? Result.UserTag
                    } else null
                }
        }

        /**
         * Sets up all user tags in the [editable] by applying [TaggingAux.userTag] regex
         * Any @tag in a url are automatically ignored
         * [valueFunction] is applied to each match to create a [Result.UserTag]
         * If it returns null, this match is not created as a [Result.UserTag]
         *
         * Can be used to parse user entered text for any existing user tags.
         * This function does _not_ trigger any text change events
         */
        @JvmStatic
        fun setUserTags(editable: Editable, valueFunction: (String) -> Pair<String, Appearance?>?) {
            // find all URLs
            val urlMatcher = Patterns.WEB_URL.matcher(editable.map { it.lowercaseChar() }.joinToString(""))
            // Each pair is a URL's start and its end after any trailing slashes. lowercaseChar
            // maps one char to one char, so indices in the lowercased copy match the editable.
            val tagExclude = mutableListOf<Pair<Int, Int>>()
            while (urlMatcher.find()) {
                // include trailing slashes in the excluded url range
                var trailingSlashOffset = 0
                // Extends the range over consecutive '/' characters, e.g. a URL match ending at 20
                // followed by "//" gives an excluded end of 22.
                while (urlMatcher.end() + trailingSlashOffset < editable.length && editable[urlMatcher.end() + trailingSlashOffset] == '/') {
                    trailingSlashOffset++
                }
                tagExclude.add(Pair(first = urlMatcher.start(), second = urlMatcher.end() + trailingSlashOffset))
            }
            // Only capture group 1 of each match is used, both as the tag text and as the range
            // that gets the spans.
            val userTagMatcher = TaggingAux.userTag.findAll(editable)
            userTagMatcher.forEach { matchResult ->
                matchResult.groups[1]?.let { matchGroup ->
                    // skip if it's inside a url
                    if (tagExclude.none { it.first <= matchGroup.range.first && matchGroup.range.first <= it.second }) {
                        // IntRange.last is inclusive, so +1 gives the exclusive end used by
                        // subSequence and setSpan.
                        val tag = editable.subSequence(matchGroup.range.first, matchGroup.range.last + 1).toString()
                        // if a value is returned, create the user tag and set its spans
                        valueFunction.invoke(tag)
                            ?.let { (value, appearance) -> Result.UserTag(tag, value, appearance) }
                            ?.let {
                                val start = matchGroup.range.first
                                val end = matchGroup.range.last + 1
                                // A UserTag always reports shouldProtect as true, so every match
                                // accepted by valueFunction gets the annotation and its appearance
                                // spans.
                                if (it.shouldProtect) {
                                    // The whole Result is stored as JSON in the annotation, so
                                    // getTags and textChanged can rebuild it from the text alone.
                                    editable.setSpan(Annotation(TAG, Result.encode(it)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    it.spans?.forEach { span ->
                                        editable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    }
                                }
                            }
                    }
                }
            }
        }

    }

    /**
     * textChanged, selectionMoved and cancelActiveRequest call updateRequest with null when they
     * end a request. finish and cancel clear the request without calling it.
     */
    interface Controller {
        /**
         * Called after text is inserted to determine whether a new request should be started.
         * The active request can be accessed through `updateRequest` or stored internally.
         */
        fun shouldStartRequest(tagging: TaggingSelector, query: String): Boolean

        /**
         * Called when the active request is updated, or with null when the request ends
         */
        fun updateRequest(tagging: TaggingSelector, request: Request?)

        /**
         * Called to determine the appearance of the active query. This appearance is used when showing the current
         * query in the `EditText`.
         * Any special formatting (e.g. the appearance of a confirmed `Tag`) must however be implemented separately
         */
        fun appearanceForQuery(tagging: TaggingSelector, query: String): Appearance?
    }

    /**
     * Covers the range [start, end) of the text. The selector is held weakly, so finish and cancel
     * do nothing once it has been collected.
     */
    class Request(tagging: TaggingSelector, query: String, start: Int, end: Int) {
        private val wTagging: WeakReference<TaggingSelector>
        var query: String
        var start: Int
        var end: Int
        /**
         * Has an effect only while this request is still the selector's active request.
         */
        fun finish(result: Result) {
            val tagging = wTagging.get()
            if (tagging != null) {
                tagging.finish(this, result)
            }
        }

        /**
         * Keeps the typed query text in place and only removes its styling.
         */
        fun cancel() {
            cancel(false)
        }

        fun cancel(clear: Boolean) {
            val tagging = wTagging.get()
            if (tagging != null) {
                tagging.cancel(this, clear)
            }
        }

        init {
            wTagging = WeakReference(tagging)
            this.query = query
            this.start = start
            this.end = end
        }
    }

    /**
     * Used whenever no controller is set or it has been collected. It starts a request only when
     * the inserted text is exactly "@", highlights the query with a translucent red background and
     * only logs updates.
     */
    private val defaultController = object : Controller {
        override fun shouldStartRequest(tagging: TaggingSelector, query: String): Boolean = query == "@"

        override fun appearanceForQuery(tagging: TaggingSelector, query: String): Appearance =
            Appearance.Builder()
                .setBackgroundColor(Color.argb(25, 255, 0, 0))
                .build()

        override fun updateRequest(tagging: TaggingSelector, request: Request?) {
            Log.d(TAG, "updateRequest: ${request?.query}")
        }
    }

    /**
     * Immutable styling description. The Int values are passed unchanged to the span constructors
     * as a color, a StyleSpan style or an absolute size.
     */
    class Appearance private constructor(
        val foregroundColor: Int?,
        val backgroundColor: Int?,
        val typeface: Int?,
        val size: Int?,
        val underline: Boolean
    ) {
        companion object{
            /**
             * Every field is written as a string. A null appearance yields the string "null" for
             * underline, which decode reads back as false.
             */
            fun encode(appearance: Appearance?): String{
                val map = hashMapOf(
                    "foregroundColor" to appearance?.foregroundColor?.toString(),
                    "backgroundColor" to appearance?.backgroundColor?.toString(),
                    "typeface" to appearance?.typeface?.toString(),
                    "size" to appearance?.size?.toString(),
                    "underline" to appearance?.underline.toString()
                )
                return Gson().toJson(map)
            }
            /**
             * Keys that are absent or null produce null fields, so an encode/decode round trip
             * keeps unset values unset.
             */
            fun decode(content: String): Appearance{
                val map = Gson().fromJson<HashMap<String, String>>(content, object : TypeToken<HashMap<String, String>>() {}.type)
                return Appearance(
                    foregroundColor = map["foregroundColor"]?.toInt(),
                    backgroundColor = map["backgroundColor"]?.toInt(),
                    typeface = map["typeface"]?.toInt(),
                    size = map["size"]?.toInt(),
                    underline = map["underline"]?.toBoolean() ?: false,
                )
            }
        }

        /**
         * Creates new span objects on every call, so the same Appearance can style several ranges.
         * Each set field yields one span, and an unset one yields none. The size, style and color
         * spans implement ResultSpan, which textChanged uses to find and strip appearance spans.
         * NoCopySpan keeps Android from copying them along with the text.
         */
        fun makeSpans(): List<Any> {
            return listOfNotNull(
                if (underline) UnderlineSpan() else null,
                size?.let { object: AbsoluteSizeSpan(it), NoCopySpan, Result.ResultSpan {} },
                typeface?.let { object: StyleSpan(it), NoCopySpan, Result.ResultSpan {} },
                foregroundColor?.let { object: ForegroundColorSpan(it), NoCopySpan, Result.ResultSpan {} },
                backgroundColor?.let { object: BackgroundColorSpan(it), NoCopySpan, Result.ResultSpan {} }
            )
        }

        /**
         * Fields that are never set stay null and produce no span, and underline defaults to
         * false.
         */
        class Builder {
            private var foregroundColor: Int? = null
            private var backgroundColor: Int? = null
            private var typeface: Int? = null
            private var size: Int? = null
            private var underline = false


            fun setForegroundColor(color: Int): Builder{
                foregroundColor = color
                return this
            }

            fun setBackgroundColor(color: Int): Builder{
                backgroundColor = color
                return this
            }

            fun setTypeface(typeface: Int): Builder {
                this.typeface = typeface
                return this
            }

            fun setSize(size: Int): Builder {
                this.size = size
                return this
            }

            fun setUnderline(underline: Boolean): Builder {
                this.underline = underline
                return this
            }

            fun build(): Appearance {
                return Appearance(
                    foregroundColor,
                    backgroundColor,
                    typeface,
                    size,
                    underline
                )
            }
        }
    }
    /**
     * content is the visible text inserted into the field. It is mutable because finish may append
     * invisible characters to make it unique.
     */
    sealed class Result(var content: String, val appearance: Appearance? = null) {
        /**
         * Marker that lets textChanged find this class's appearance spans with getSpans.
         */
        interface ResultSpan

        abstract val spans: List<Any>?
        abstract val shouldProtect: Boolean
        abstract val value: String?

        companion object{
            // Stores the type name, value, content and the nested Appearance JSON as string
            // entries of one map.
            internal fun encode(result: Result): String{
                val classType = when(result){
                    is UserTag -> "UserTag"
                    is HashTag -> "HashTag"
                }
                val map = linkedMapOf(
                    "type" to classType,
                    "value" to result.value,
                    "content" to result.content,
                    "appearance" to Appearance.encode(result.appearance)
                )
                return Gson().toJson(map)
            }
            // A UserTag without a value gets an empty one, a HashTag keeps only its content, and a
            // missing content or unknown type gives null.
            internal fun decode(content: String):Result?{
                val map = Gson().fromJson<HashMap<String, String>>(content, object : TypeToken<HashMap<String, String>>() {}.type)
                val appearance = map["appearance"]?.let { Appearance.decode(it) }
                return when(map["type"]){
                    "UserTag" -> map["content"]?.let { UserTag(it,map["value"] ?: "", appearance) }
                    "HashTag" -> map["content"]?.let { HashTag(it) }
                    else -> null
                }
            }
        }

        /**
         * Not protected, so neither finish nor setUserTags attaches an annotation or spans for it,
         * and it cannot later be read back from the text.
         */
        class HashTag(hashTag: String): Result(hashTag, null){
            override val shouldProtect: Boolean get() = false
            override val spans: List<Any>? get() = null
            override val value: String? get() = null
        }

        /**
         * Protected, so its range is guarded by textChanged. spans builds new objects from the
         * appearance on each access, or null without one.
         */
        class UserTag(userTag: String, override val value: String, appearance: Appearance? = null): Result(
            userTag, appearance
        ){
            override val shouldProtect: Boolean get() = true
            override val spans: List<Any>?
                get() = appearance?.makeSpans()

        }
    }



    private var controllerWeak: WeakReference<Controller?>
    /**
     * At most one request is tracked; null means no query is in progress.
     */
    private var activeRequest: TaggingSelector.Request? = null
    /**
     * Built from the controller's appearanceForQuery when a request starts and kept so the same
     * objects can be moved or removed later.
     */
    private var querySpans: List<Any> = emptyList()
    private var textViewWeak: WeakReference<TextView?>
    /**
     * Number of upcoming afterTextChanged calls to ignore because the selector's own replace calls
     * caused them.
     */
    private var protectRecursive = 0

    /**
     * Moves the single watcher from the previous view to the new one. The same view is a no-op,
     * and null only detaches.
     */
    fun attach(textView: TextView?) {
        val oldTextView = textViewWeak.get()
        if (oldTextView != textView) {
            if (oldTextView != null) {
                oldTextView.removeTextChangedListener(textWatcher)
            }
            if (textView != null) {
                textView.addTextChangedListener(textWatcher)
            }
            textViewWeak = WeakReference(textView)
        }
    }

    fun setController(controller: Controller) {
        controllerWeak = WeakReference(controller)
    }

    /**
     * Reads tags from the attached view's editable, or returns an empty list when there is no view
     * or editable.
     */
    fun getUserTags(): List<Result.UserTag>{
        return textViewWeak.get()
            ?.editableText
            ?.let { editable -> getUserTags(editable) }
            ?: listOf()
    }

    /**
     * If two tags share the same content, the one later in span order decides the value in the
     * map.
     */
    fun getUserTagsMap(): Map<String, String> {
        return getUserTags()
            .associate { tag -> tag.content to tag.value }
    }


    /**
     * Captures the replaced and inserted substrings and the change's start position, then reports
     * them to textChanged once the edit is done.
     */
    private val textWatcher = object : TextWatcher{
        private val wSelf = WeakReference(this@TaggingSelector)
        private var beforeString = ""
        private var afterString = ""
        private var direction = 0
        private var position = 0
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            s?.let{
                // Before the edit, [start, start + count) is the text about to be replaced.
                val string = s.subSequence(start,start+count).toString()
                Log.d(TAG, "beforeTextChanged: $s: $start $count $after")
                beforeString = string
                direction = start-position
                position = start
            }
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            s?.let {
                // After the edit, [start, start + count) is the newly inserted text.
                val string = s.subSequence(start, start + count).toString()
                Log.d(TAG, "onTextChanged: $s: $start $count $count")
                afterString = string
                direction = start-position
                position = start
            }
        }

        override fun afterTextChanged(s: Editable?) {
            // position is the start of the edit, where afterString now begins in s.
            wSelf.get()?.textChanged(s, beforeString, afterString, position, direction)
        }
    }

    private fun textChanged(s: Editable?, beforeString: String, afterString: String, position: Int, direction: Int){
        s?.let{
            // Consumes one skip for an edit the selector made itself, so its own replacements are
            // not treated as user input.
            if(protectRecursive > 0) {
                protectRecursive--
                return
            }
            val logString = "[$beforeString] -> [$afterString] $direction"
            Log.d(TAG, logString)

            var shouldBreak = false


            // check if the user edited an existing, protected result
            s.getSpans(max(0,position-1), min(position + afterString.length + 1, s.length), Annotation::class.java).forEach { span ->
                val start = s.getSpanStart(span)
                var end = s.getSpanEnd(span)
                // A negative start or end means the annotation is no longer attached to this text.
                if(start < 0 || end < 0){
                    return@forEach
                }
                val txt = s.subSequence(start, end).toString()
                val hashTag = if (span.key == TAG) span.value?.let { Result.decode(it) } else null
                if (hashTag?.shouldProtect == true) {
                    // The text in the range no longer equals the tag. If what remains is a
                    // non-empty prefix, e.g. "@ann" left from "@anna" after a backspace, the whole
                    // tag is deleted. Otherwise the original content is written back. Each branch
                    // replaces text, so a skip is counted first.
                    if (hashTag.content != txt) {
                        protectRecursive ++
                        if(txt.isNotEmpty() && hashTag.content.startsWith(txt)){
                            s.replace(start, end, "")
                            end = start
                        }else{
                            s.replace(start, end, hashTag.content)
                            end = start + hashTag.content.length
                        }
                        shouldBreak = true
                    }
                    // Old appearance spans in the range are removed and rebuilt from the decoded
                    // result, so the styling matches the repaired range. Nothing is reapplied when
                    // the tag was deleted.
                    s.getSpans(
                        start,
                        end,
                        Result.ResultSpan::class.java
                    ).forEach { span ->
                        s.removeSpan(span)
                    }
                    if(start < end) {
                        (hashTag.spans ?: listOf()).forEach { span ->
                            s.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }


            // After a protected tag was repaired, this edit is not used to start, extend or end a
            // request.
            if(shouldBreak)
                return

            // Reattached over the whole text after each edit. INCLUSIVE_INCLUSIVE lets it grow
            // with text inserted at either edge, so selection changes keep reaching
            // selectionMoved.
            s.setSpan(spanWatcher, 0, s.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            val n = afterString.length
            val controller = controllerWeak.get() ?: defaultController
            var requestStarted = false
            if (activeRequest == null) {
                // only start a request if the inserted text is bounded by whitespace or the text edges
                if ((position < 1 || s[position-1].isWhitespace()) && (position+n > s.lastIndex || s[position + n].isWhitespace())) {
                    if (controller.shouldStartRequest(this, afterString)) {
                        activeRequest = TaggingSelector.Request(this, afterString, position, position + n)
                        requestStarted = true
                    }
                }
            }
            activeRequest?.let {
                // The request continues only for edits after its start, e.g. typing at 4 into a
                // request starting at 3. An edit at 3 or before, such as backspacing the "@", ends
                // it.
                if(position > it.start || requestStarted){
                    if(requestStarted){
                        querySpans = controller.appearanceForQuery(this, afterString)?.makeSpans() ?: listOf()
                    }
                    // EXCLUSIVE_EXCLUSIVE spans do not grow when text is typed at their end, so
                    // the edit's end is taken as well. For "@an" at 3..6, typing "n" at 6 gives
                    // end 7 and query "@ann". Unattached or absent spans contribute -1.
                    it.end = max(
                        position + n,
                        querySpans.map { span -> s.getSpanEnd(span) }.maxOrNull() ?: -1
                        )

                    it.query = s.subSequence(it.start, it.end).toString()

                    // Setting spans that are already attached moves them to the new range instead
                    // of adding copies.
                    querySpans.forEach { span -> s.setSpan(span, it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
                    controller.updateRequest(this, it)
                }else{
                    querySpans.forEach { s.removeSpan(it) }
                    activeRequest = null
                    controller.updateRequest(this, null)
                }
            }
        }
    }

    /**
     * Records where the selection's start and end are and reports every move to selectionMoved.
     */
    private var spanWatcher = object : SpanWatcher{
        private var wSelf = WeakReference(this@TaggingSelector)
        var start = 0
        var end = 0

        override fun onSpanAdded(text: Spannable?, what: Any?, start: Int, end: Int) {
            // Selection spans are zero-length, so the start argument is also their position.
            if(what === Selection.SELECTION_START)
                this.start = start
            else if(what === Selection.SELECTION_END)
                this.end = start
        }

        override fun onSpanRemoved(text: Spannable?, what: Any?, start: Int, end: Int) {

        }

        override fun onSpanChanged(text: Spannable?, what: Any?, ostart: Int, oend: Int, nstart: Int, nend: Int) {
            if(what === Selection.SELECTION_START) {
                this.start = nstart
                wSelf.get()?.selectionMoved(this.start, this.end)
            }else if(what === Selection.SELECTION_END) {
                this.end = nend
                wSelf.get()?.selectionMoved(this.start, this.end)
            }
        }
    }

    private fun selectionMoved(start: Int, end: Int){
        Log.d(TAG, "Selection moved $start $end")
        val controller = controllerWeak.get() ?: defaultController
        activeRequest?.let {
            val text = textViewWeak.get()?.editableText ?: return
            // Ends the request when either selection end moves before its start, or both move past
            // its end. For a request at 3..7, a cursor at 7 keeps it and a cursor at 8 or 2 ends
            // it.
            if(start < it.start || end < it.start || (start > it.end && end > it.end)) {
                querySpans.forEach { text.removeSpan(it) }
                activeRequest = null
                controller.updateRequest(this, null)
            }
        }
    }

    /**
     * Clears the request even without a view, but removes the spans and calls updateRequest only
     * when an editable is available.
     */
    fun cancelActiveRequest() {
        val controller = controllerWeak.get() ?: defaultController
        activeRequest?.let {
            activeRequest = null
            textViewWeak.get()?.editableText?.let { text ->
                querySpans.forEach { span -> text.removeSpan(span) }
                controller.updateRequest(this, null)
            }
        }
    }

    /**
     * Ignores a request that is no longer the active one, e.g. one already finished or cancelled.
     */
    private fun finish(request: Request, result: Result) {
        if (activeRequest != request)
            return
        textViewWeak.get()?.let { editText ->
            val text = editText.editableText ?: return
            val otherResults = getTags(text)
            var i = 0
            while (i < 20 && otherResults.any { otherConflictingHashTag -> otherConflictingHashTag.content == result.content && otherConflictingHashTag.value != result.value }) {
                // if conflicting hash tags exist, append invisible character to make our tag unique
                result.content += "\u2060"
                i++
            }
            if (otherResults.any { otherConflictingHashTag -> otherConflictingHashTag.content == result.content && otherConflictingHashTag.value != result.value }) {
                // If it wasn't possible to make the tag unique, abort the request
                cancel(request, shouldClear = true)
                return
            }
            // The replace below causes exactly one text change, which textChanged must ignore.
            protectRecursive = 1
            activeRequest = null
            val start = request.start
            // The end comes from the new content's length because the replacement can be longer or
            // shorter than the query range.
            val end = request.start + result.content.length
            querySpans.forEach { text.removeSpan(it) }
            text.replace(request.start, request.end, result.content)
            if(result.shouldProtect) {
                text.setSpan(Annotation(TAG, Result.encode(result)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                result.spans?.forEach {
                    text.setSpan(it, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            (editText as? EditText)?.setSelection(end)
        }
    }

    /**
     * Identity check, so only the exact active request can be cancelled. With shouldClear the
     * typed query is deleted, and that self-caused change is skipped once.
     */
    private fun cancel(request: TaggingSelector.Request, shouldClear: Boolean) {
        if (activeRequest !== request) return

        activeRequest = null
        textViewWeak.get()?.editableText?.let { text ->
            querySpans.forEach { text.removeSpan(it) }
            if (shouldClear) {
                protectRecursive = 1
                text.replace(request.start, request.end, "")
            }
        }
    }




    /**
     * Starts unattached and without a controller, so defaultController applies until setController
     * is called.
     */
    init {
        textViewWeak = WeakReference(null)
        controllerWeak = WeakReference(null)
    }
}

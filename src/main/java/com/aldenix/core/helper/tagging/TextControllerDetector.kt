/*
 * Finds links, user tags, hash tags, email addresses and phone numbers in a TextController's text,
 * and turns each find into a SpanInfo that carries styling spans and an optional replacement.
 * Detection runs in a fixed order: web URLs, then user tags, hash tags, emails and phone numbers.
 * A shared list of claimed ranges lets earlier finds win, because a later match whose start falls
 * inside a claimed range is dropped. Subclasses steer the result through the open hooks: type
 * filtering, per-object vetoes, link classification and the style values that spanForType turns
 * into span objects.
 */
package com.aldenix.core.helper.tagging

import android.graphics.Typeface
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.util.Patterns

/**
 * Every hook has a default, so a subclass overrides only what it needs. By default all types are
 * allowed, every object passes, and only links get styled (italic).
 */
abstract class TextControllerDetector : TextController.ObjectDetector {
    /**
     * The value is always cut from the original text, never from the lowercased copy used for
     * matching, so it keeps the user's casing.
     */
    data class TextObject(val type: ObjectType, val value: String) {}
    enum class ObjectType { LINK, LINK_PRIMARY, USER_TAG, HASH_TAG, EMAIL_ADDRESS, PHONE_NUMBER }

    open fun isTypeAllowed(type: ObjectType) = true
    open fun testObject(obj: TextObject) = true
    /**
     * Receives the link exactly as typed. The returned type is then checked with isTypeAllowed, so
     * a link can be rejected only after it has been classified.
     */
    open fun linkType(link: String) = ObjectType.LINK
    /**
     * Both branches return false, and spanForType adds an UnderlineSpan only for true. So with
     * these defaults nothing is underlined, and a null result means the same as false.
     */
    open fun underlineForType(type: ObjectType): Boolean? = when(type) {
        ObjectType.LINK, ObjectType.LINK_PRIMARY -> false
        ObjectType.USER_TAG, ObjectType.HASH_TAG, ObjectType.EMAIL_ADDRESS, ObjectType.PHONE_NUMBER -> false
    }
    open fun styleForType(type: ObjectType): Int? = when(type) {
        ObjectType.LINK, ObjectType.LINK_PRIMARY -> Typeface.ITALIC
        ObjectType.USER_TAG, ObjectType.HASH_TAG, ObjectType.EMAIL_ADDRESS, ObjectType.PHONE_NUMBER -> null
    }
    open fun colorForType(type: ObjectType): Int? = when(type) {
        ObjectType.LINK, ObjectType.LINK_PRIMARY -> null
        ObjectType.USER_TAG, ObjectType.HASH_TAG -> null
        ObjectType.EMAIL_ADDRESS, ObjectType.PHONE_NUMBER -> null
    }
    open fun sizeForType(type: ObjectType): Int? = when(type) {
        ObjectType.LINK, ObjectType.LINK_PRIMARY -> null
        ObjectType.USER_TAG, ObjectType.HASH_TAG -> null
        ObjectType.EMAIL_ADDRESS, ObjectType.PHONE_NUMBER -> null
    }
    open fun customSpansForType(type: ObjectType): List<Any>? = null
    /**
     * New span objects are built on every call, so each SpanInfo gets its own instances. The
     * built-in spans come in the order size, underline, color, style, with any custom spans
     * appended last.
     */
    private fun spanForType(type: ObjectType): List<Any> {
        val underlineSpan = underlineForType(type)?.takeIf{ it }?.let { UnderlineSpan() }
        val foregroundColorSpan = colorForType(type)?.let { ForegroundColorSpan(it) }
        val styleSpan = styleForType(type)?.let{ StyleSpan(it) }
        val sizeSpan = sizeForType(type)?.let{ AbsoluteSizeSpan(it) }
        var list: List<Any> = listOfNotNull(sizeSpan, underlineSpan, foregroundColorSpan, styleSpan)
        val customSpanList = customSpansForType(type)
        if(customSpanList!=null)
            list += customSpanList
        return list
    }

    /**
     * The returned value is passed straight into each SpanInfo. Null, the default, means the
     * matched text is shown as is.
     */
    open fun replacementForObject(obj: TextObject): String? = null

    /**
     * Each stored pair is start and exclusive end. The overlap test checks only a new match's
     * start, inclusive of that end. So with (0, 10) claimed, a match starting at 10 is skipped,
     * while one starting at 9 is skipped even if it runs past 10.
     */
    override fun onTextControllerGetSpans(controller: TextController): List<TextController.SpanInfo> {
        val text = controller.getText()
        val spans = mutableListOf<TextController.SpanInfo>()
        val spannedRanges = mutableListOf<Pair<Int, Int>>()
        // Matching runs on a lowercased copy, but offsets index the original text. Each character
        // is lowercased on its own, so the length stays the same and ranges line up. Every later
        // check reads chars from the original text.
        Patterns.WEB_URL.toRegex().findAll(text.map { it.lowercaseChar() }.joinToString("")).forEach { match ->
            val range = match.groups[0]?.range ?: return@forEach
            // The regex end may stop before trailing slashes. The loop below moves lastIndex over
            // each following '/', so for a match ending at 9 followed by "//", lastIndex becomes
            // 11.
            var lastIndex = range.last
            // Link extension
            var nextIndex = lastIndex + 1
            while (nextIndex < text.length && text[nextIndex] == '/') {
                // expand, e.g. "www.google.com///" should include ending "/"
                lastIndex = nextIndex
                nextIndex = lastIndex + 1
            }
            // If the people use X.Y format, don't include the end dot
            if (lastIndex > 0 && text[lastIndex] == '.' ) {
                lastIndex--
            }
            val refinedRange = range.first .. lastIndex
            // If this overlap with an existing link, skip
            if (spannedRanges.find {
                refinedRange.first in it.first..it.second
                        // Start is within an existing range. Skip.
                    } != null )
                return@forEach
            // If this is part of an email address, skip
            if(refinedRange.first > 0 && text.substring(refinedRange.first-1, refinedRange.first) == "@")
                return@forEach

            // A link must be preceded by whitespace
            if (refinedRange.first > 0 && !text.substring(refinedRange.first-1, refinedRange.first).first().isWhitespace())
                return@forEach
            // google.comasdf - we do not allow but we do allow google.com.asdf, google.com/asdf
            if (refinedRange.last + 1 < text.length && text.substring(refinedRange.last+1, refinedRange.last+2).first().run {
                        !isWhitespace() && this != '.' && this != '/' } )
                return@forEach
            val str = text.substring(refinedRange.first, refinedRange.last+1)

            val linkType = linkType(str)
            if(!isTypeAllowed(linkType))
                return@forEach

            val obj = TextObject(linkType, str)
            if(!testObject(obj))
                return@forEach

            spans += TextController.SpanInfo(
                    obj,
                spanForType(obj.type),
                refinedRange.first,
                refinedRange.last+1,
                replacementForObject(obj))

            // Recorded only after every check has passed, so rejected links do not block later
            // tag, email or phone matches.
            spannedRanges += refinedRange.first to refinedRange.last+1
        }
        if(isTypeAllowed(ObjectType.USER_TAG)) {
            // Unlike URLs, tags are matched on the original text and get no whitespace-boundary
            // checks here. The span covers only capture group 1, not the whole match, and a match
            // where that group is absent is skipped.
            TaggingAux.userTag.findAll(text).forEach { match ->
                val range = match.groups[1]?.range ?: return@forEach
                if (spannedRanges.find {
                        range.first in it.first..it.second
                        // Start is within an existing range. Skip.
                    } == null
                ) {
                    // Because USER_TAG was already checked with isTypeAllowed above the loop, only
                    // testObject can still veto a single tag here.
                    val obj = TextObject(ObjectType.USER_TAG, text.substring(range))
                    if(!testObject(obj))
                        return@forEach

                    spans.add(
                        TextController.SpanInfo(
                            obj, spanForType(obj.type), range.first, range.last + 1, replacementForObject(obj)))
                    spannedRanges += range.first to range.last + 1
                }
            }
        }

        if(isTypeAllowed(ObjectType.HASH_TAG)) {
            TaggingAux.hashTag.findAll(text).forEach { match ->
                val range = match.groups[2]?.range ?: return@forEach
                if (spannedRanges.find {
                        range.first in it.first..it.second
                    } == null
                ) {
                    val obj = TextObject(ObjectType.HASH_TAG, text.substring(range))
                    if(!testObject(obj))
                        return@forEach
                    spans.add(
                        TextController.SpanInfo(
                            obj,
                            spanForType(obj.type),
                            range.first,
                            range.last + 1,
                            replacementForObject(obj)
                        )
                    )
                    spannedRanges += range.first to range.last + 1
                }
            }
        }

        if(isTypeAllowed(ObjectType.EMAIL_ADDRESS)) {
            // Like URLs, emails are matched on a lowercased copy of the same length, so the
            // offsets still index the original text.
            Patterns.EMAIL_ADDRESS.toRegex().findAll(text.map { it.lowercaseChar() }.joinToString("")).forEach { match ->
                val range = match.groups[0]?.range?.let { it.first..it.last } ?: return@forEach

                if (spannedRanges.find {
                        range.first in it.first..it.second
                        // Start is within an existing range. Skip.
                    } != null
                ) {
                    return@forEach
                }

                // Do not allow if there are non-whitespace characters around it
                if(range.first > 0 && !text.substring(range.first-1, range.first).take(1).first().isWhitespace())
                    return@forEach
                if(range.last+1 < text.length && !text.substring(range.last+1, range.last+2).take(1).first().isWhitespace())
                    return@forEach
                val obj = TextObject(ObjectType.EMAIL_ADDRESS, text.substring(range.first, range.last+1))
                if(!testObject(obj))
                    return@forEach
                spans += TextController.SpanInfo(
                    obj,
                    spanForType(obj.type),
                    range.first,
                    range.last + 1,
                    replacementForObject(obj))

                spannedRanges += range.first to range.last + 1
            }
        }
        if(isTypeAllowed(ObjectType.PHONE_NUMBER)) {
            // Phone numbers run last, so digits inside an already claimed link or email start are
            // dropped by the overlap check below.
            Patterns.PHONE.toRegex().findAll(text.map { it.lowercaseChar() }.joinToString("")).forEach { match ->
                val range = match.groups[0]?.range?.let { it.first..it.last } ?: return@forEach

                if (spannedRanges.find {
                        range.first in it.first..it.second
                        // Start is within an existing range. Skip.
                    } != null
                ) {
                    return@forEach
                }

                // Do not allow if there are non-whitespace characters around it
                if(range.first > 0 && !text.substring(range.first-1, range.first).take(1).first().isWhitespace())
                    return@forEach
                if(range.last+1 < text.length && !text.substring(range.last+1, range.last+2).take(1).first().isWhitespace())
                    return@forEach
                val value = text.substring(range.first, range.last+1)
                // Skip matches shorter than 7 characters
                if(value.length < 7)
                    return@forEach
                val obj = TextObject(ObjectType.PHONE_NUMBER, value)
                if(!testObject(obj))
                    return@forEach
                spans += TextController.SpanInfo(
                    obj,
                    spanForType(obj.type),
                    range.first,
                    range.last + 1,
                    replacementForObject(obj))

                spannedRanges += range.first to range.last + 1
            }
        }
        // Spans are grouped by detection pass rather than sorted by position, and no two of them
        // start inside the same claimed range.
        return spans
    }
}

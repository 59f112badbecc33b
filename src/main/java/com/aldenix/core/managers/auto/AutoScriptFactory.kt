/*
 * Turns a slash command into a configured AutoScript. The regex splits the command word from its
 * argument text, and preprocessor maps shorthand and numeric commands onto script names with extra
 * arguments. parseArgs then turns the text into a key-value map, which the chosen script receives
 * through setArguments. The object also tracks one Disposable for a running script: putDisposable
 * replaces it and the "stop" command releases it.
 */
package com.aldenix.core.managers.auto

import com.aldenix.core.managers.auto.scripts.ASAllMessages
import com.aldenix.core.managers.auto.scripts.ASClear
import com.aldenix.core.managers.auto.scripts.ASLinks
import com.aldenix.core.managers.auto.scripts.ASMedias
import com.aldenix.core.managers.auto.scripts.ASMerges
import com.aldenix.core.managers.auto.scripts.ASNotification
import com.aldenix.core.managers.auto.scripts.ASPhotos
import com.aldenix.core.managers.auto.scripts.ASReplies
import com.aldenix.core.managers.auto.scripts.ASScenario
import com.aldenix.core.managers.auto.scripts.ASTexts
import io.reactivex.disposables.Disposable
import kotlin.jvm.JvmStatic

/**
 * Supplement class for simplified creation of [AutoScript]
 */
object AutoScriptFactory {

    private var disposable: Disposable? = null;

    /**
     * Matches optional leading whitespace, a slash, the word-character command, at most one
     * separating whitespace, then the rest as arguments; e.g. "/photo x=2" gives "photo" and
     * "x=2".
     */
    private val regex: Regex = """^\s*/(\w+)\s?(.*)$""".toRegex()

    @JvmStatic
    fun findAutoScriptFor(command: String): AutoScript? {
        regex.find(command)?.also {
            val cmdGroup = it.groups[1]?.value
            val argsGroup = it.groups[2]?.value
            preprocessor(cmdGroup, argsGroup)?.also { prepCmd ->
                val script: AutoScript? = when(prepCmd.first) {
                    "stop" -> AutoScript ().apply {
                        disposable?.dispose()
                        disposable = null
                    }
                    "social" -> ASLinks(true)
                    "links" -> ASLinks(false)
                    "texts" -> ASTexts()
                    "clear" -> ASClear()
                    "scenario" -> ASScenario()
                    "replies" -> ASReplies()
                    "merges" -> ASMerges()
                    "photos" -> ASPhotos()
                    "allmsg" -> ASAllMessages()
                    "medias" -> ASMedias()
                    "notification" -> ASNotification()
                    else -> null
                }
                // Unknown commands reach here as null and return null. Trace: "/photo x=2" becomes
                // ("photos", "x=2 count=1") and then the map {x=2, count=1}.
                script?.setArguments(parseArgs(prepCmd.second))
                return script
            }
        }
        return null
    }

    private fun preprocessor(cmd: String?, args: String?) : Pair<String, String>? {
        val args = args ?: ""
        // A numeric command becomes a scenario with the number appended as a flag; e.g. "/5 foo"
        // gives ("scenario", "foo 5").
        return when(val number = cmd?.toIntOrNull()) {
            // Singular shorthands append count=1 after the user's arguments, so it overrides any
            // count given; e.g. "/photo count=3" still ends with count=1.
            null -> when(cmd) {
                "link" -> Pair("links", "$args count=1")
                "text" -> Pair("texts", "$args count=1")
                "photo" -> Pair("photos", "$args count=1")
                "merge" -> Pair("merges", "$args count=1")
                "all" -> Pair("scenario", "$args all")
                else -> cmd?.let { Pair(it, args)}
            }
            else -> Pair("scenario", "$args $number")
        }
    }

    @JvmStatic
    fun putDisposable(disp: Disposable) {
        // The previous disposable is disposed first, so only the latest one is tracked.
        disposable?.dispose();
        disposable = disp
    }

    private fun parseArgs(args: String) : Map<String, Any> {
        val ret = LinkedHashMap<String, Any>()
        args.split(" ").map {
            it.trim()
        }.filter { val x = it.isNotBlank(); x }.forEach {
            // Only the part after the first "=" is kept, so "a=b=c" yields value "b"; a token
            // without "=" maps to true.
            val prm = it.split("=")
            val lit = prm.getOrNull(1)?.let { p -> parseParam(p) } ?: true
            // A later duplicate key overwrites an earlier one.
            ret[prm.first()] = lit
        }
        return ret
    }

    private fun parseParam(param: String) : Any {
        // A whole integer wins. Otherwise a comma makes a list whose numeric parts become Int and
        // whose others stay strings, e.g. "1,x" gives [1, "x"]. Anything else stays the raw
        // string, including "" for "key=".
        return param.toIntOrNull() ?: if (param.indexOf(",") >= 0) {
            param.split(",").map { val str = it.toIntOrNull(); str ?: it }
        } else { param }
    }
}

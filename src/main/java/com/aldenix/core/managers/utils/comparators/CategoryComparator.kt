/*
 * Orders categories by name, by count, or by name with general feed categories placed first; the
 * mode picks the rule and the type's sign sets direction.
 */
package com.aldenix.core.managers.utils.comparators

import com.aldenix.core.model.Category
import java.util.Comparator

class CategoryComparator(
    val mode: Mode = Mode.NAME,
    val type: Type) : Comparator<Category?> {

    override fun compare(o1: Category?, o2: Category?) =
        when (mode) {
            Mode.NAME -> compareName(o1, o2)
            Mode.COUNT -> compareCount(o1, o2)
            // A nonzero general-first result decides the order outright; only ties fall back to
            // names, so the type orders names within each group.
            Mode.NAME_GENERAL_FIRST -> compareGeneral(o1, o2).takeIf { it != 0 }
                ?: compareName(o1, o2)
        }

    // General feed categories sort before all others, regardless of type
    private fun compareGeneral(o1: Category?, o2: Category?) : Int {
        val general1 = o1?.isFeedGeneral ?: false
        val general2 = o2?.isFeedGeneral ?: false
        return when {
            general1 == general2 -> 0
            general1 -> -1
            else -> 1
        }
    }
    /**
     * Null categories or names compare as empty strings, using case-sensitive String.compareTo.
     */
    private fun compareName(o1: Category?, o2: Category?) =
        type.mul * (o1?.name ?: "").compareTo(o2?.name ?: "")

    private fun compareCount(o1: Category?, o2: Category?) =
        type.mul * (o1?.count ?: 0).compareTo((o2?.count ?: 0))

    enum class Type(val mul: Int) {
        ASC(1),
        DESC(-1)
    }

    enum class Mode {
        NAME,
        NAME_GENERAL_FIRST,
        COUNT
    }
}

/*
 * Orders users by the name in their channel-specific data for the given channel type, optionally
 * ignoring case, with DESC reversing the order.
 */
package com.aldenix.core.managers.utils.comparators

import com.aldenix.core.managers.enums.ChannelType
import com.aldenix.core.managers.utils.UserUtils
import com.aldenix.core.model.User
import java.util.Comparator
import java.util.Locale

class UsersComparator(
    val type: Type,
    val channelType: ChannelType,
    private val noCase: Boolean
) : Comparator<User?> {

    override fun compare(o1: User?, o2: User?): Int {
        // Null users compare as empty names; when noCase is set, both names are lowercased with
        // the default locale before comparing.
        val str1 = (o1?.let { UserUtils.getUserChannelData(it,channelType).name } ?: "").let {
            if (noCase) (it.lowercase(Locale.getDefault()))
            else it
        }
        val str2=(o2?.let { UserUtils.getUserChannelData(it,channelType).name } ?: "").let {
            if (noCase) (it.lowercase(Locale.getDefault()))
            else it
        }
        return type.mul * str1.compareTo(str2)
    }

    enum class Type(val mul: Int) {
        ASC(1),
        DESC(-1)
    }
}

/*
 * Sends link messages into a chat, each carrying a URL picked from a fixed list plus optional
 * generated caption text. The list is chosen at construction, and updateArgs takes the number of
 * links from args. prepare picks that many links, builds one text message per link and sends them
 * in turn, recording each message once it is sent.
 */
package com.aldenix.core.managers.auto.scripts

import com.aldenix.core.config.Limits
import com.aldenix.core.managers.SHMessageManager
import com.aldenix.core.managers.auto.AutoScriptMessages
import com.aldenix.core.managers.utils.ChannelUtils
import com.aldenix.core.model.base.StreamBase

import io.reactivex.Completable
import io.reactivex.Single

class ASLinks(private val links: List<String> = linkList) : AutoScriptMessages() {

    companion object {
        private const val MAX_COUNT = 100
        private val linkList = listOf(
            "https://news.walla.co.il/item/3316960",
            "https://thepointsguy.com/guide/save-family-money-delta-companion-ticket/",
            "https://www.cnn.com/2019/10/13/politics/hunter-biden-joe-biden-ukraine-china/index.html",
            "https://www.dansdeals.com/shopping-deals/electronics/notebooks/hp-72-hour-sale-save-laptops-desktops-hp-15-6-core-i7-256gb-ssd-12gb-ram-laptop-519-99/",
            "https://www.engadget.com/2019/10/11/apple-arcade-inmost-mind-symphony/?utm_campaign=homepage&utm_medium=internal&utm_source=dl&guccounter=1&guce_referrer=aHR0cHM6Ly93d3cuZW5nYWRnZXQuY29tLw&guce_referrer_sig=AQAAAFKsJs20QMWk2qY5rzmGCnjLhdyAOMHR6puOXp6lKEz9RvYlrWVUKiYlJDpZ8HkK88Y1tly4o-KN02iOZHnleSfmKzsY2BBSKvNNo3DK253rXRUc4j6EnQWFbKem6Kh_prk6RdcfOi0PSpq4oFdRAh6l3Z1VMvlpFvtNXZrl0hwW",
            "https://www.espn.com/nfl/game/_/gameId/401128119",
            "https://www.foxnews.com/politics/schiff-admits-he-should-have-been-much-more-clear-about-contact-with-whistleblower",
            "https://www.huffpost.com/entry/simone-biles-sets-all-time-medal-record-at-gymnastics-worlds_n_5da33f8fe4b087efdbb01c1f",
            "https://www.nytimes.com/2019/10/12/opinion/sunday/school-debate-politics.html?action=click&module=Opinion&pgtype=Homepage",
            "https://www.theyeshiva.net/",
            "https://www.washingtonpost.com/world/national-security/trump-orders-withdrawal-of-us-forces-from-northern-syria-days-after-pentagon-downplays-possibility/2019/10/13/83087baa-edbb-11e9-b2da-606ba1ef30e3_story.html"
        )

        private val socialLinkList = listOf(
            "https://twitter.com/LAWeekly/status/1183107222491975680",
            "https://twitter.com/MikeTyson/status/1182329492557058048?s=20",
            "https://twitter.com/TheLAScene/status/568186508496089089?s=20",
            "https://www.facebook.com/examplepage/videos/10000000000000001/",
            "https://www.facebook.com/photo.php?fbid=1000000000000001&set=a.100000000000002&type=3&theater",
            "https://www.instagram.com/p/B3kiHYZgRjS/",
            "https://www.instagram.com/p/B3kiZeOg2mf/",
            "https://www.youtube.com/watch?v=gGdGFtwCNBE&list=RDgGdGFtwCNBE&start_radio=1"
        )
    }

    /**
     * true uses the social link list of 8 entries, and false uses the general list of 11 entries.
     */
    constructor(social: Boolean) : this(
        if (social) socialLinkList
        else linkList
    )

    var count = links.size

    override fun updateArgs() {
        super.updateArgs()
        // A missing or non-Int count falls back to the list size, and any value is clamped to
        // 1..100; for example, 500 becomes 100 and 0 becomes 1.
        count = (args["count"] as? Int ?: links.size).coerceIn(1, MAX_COUNT)
    }

    override fun prepare(chat: StreamBase, comment: String?): Completable {
        // Caption limits depend on the channel type, so a chat without one fails with an error.
        val type = ChannelUtils.channelType(chat) ?: return Completable.error(Error())
        // The count is copied at call time, so a later updateArgs call doesn't change a run that
        // has already been prepared.
        val tCount = count
        // Each caption value is clamped between 0 and the channel type's limit before it is passed
        // to genText.
        val list = captions.map{ it.coerceIn(0, Limits.getCaptionLimitForType(type)) }
        // The pick runs only on subscription, so each subscription calls takeRandom anew.
        return Single.fromCallable {
            takeRandom(links, tCount) }
            .flatMapCompletable { links ->
                Completable.concat(
                    links.map { link ->
                        Single.fromCallable {
                            prepareMessage(chat, comment).also { message ->
                            val s1 = genText(list)
                            // With generated text, the link comes first, followed by a space: link
                            // L and text "abc" give "L abc". Empty text leaves the link on its
                            // own.
                            message.content = when{
                                s1.isNotEmpty() -> "$link $s1"
                                else -> link
                            }
                        } }.flatMapCompletable{
                            // Messages are sent one at a time through concat, and each is recorded
                            // only after its send completes. A failed send ends the run, while
                            // messages sent before it stay recorded.
                            SHMessageManager.sendTextMessage(it)
                                .doOnComplete { putMessage(it)}
                        }
                    }) }
    }
}

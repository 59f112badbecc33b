/*
 * Runs a selectable batch of numbered message-generation scenarios against one stream. Each
 * scenario configures child auto scripts for the cached user and the test user and chains their
 * prepare calls. updateArgs reads the argument keys and builds one sequential Completable from the
 * chosen scenarios. prepare then records the target stream and comment and returns that
 * Completable. Every scenario is wrapped in Completable.defer, so it reads streamBase and comment
 * only on subscription, after prepare has stored them. The calls must come in the order
 * updateArgs, prepare, subscribe; calling prepare first returns the initial already-completed
 * Completable.
 */
package com.aldenix.core.managers.auto.scripts

import com.aldenix.core.managers.SHUserManager
import com.aldenix.core.managers.auto.AutoScript
import com.aldenix.core.model.User
import com.aldenix.core.model.base.StreamBase
import io.reactivex.Completable

// parameters: scenario to execute
class ASScenario : AutoScript() {

    companion object {
        /**
         * Caption list handed to the child scripts of every scenario with a captions variant (2,
         * 4, 5, 7, 9, 11, 13, 17, 20) and to the answers in scenario 22. It is one shared
         * read-only list, so all those scripts get the same five values.
         */
        val defaultCaps = listOf(3, 100, 1000, 4000, 10000)
    }

    /**
     * Target stream, set by prepare and null until then. Every scenario checks it and fails with
     * Error if it is still null at subscription.
     */
    var streamBase: StreamBase? = null
    /**
     * Comment passed unchanged to each child script's prepare call; may be null.
     */
    var comment: String? = null

    /**
     * Combined work of the selected scenarios, replaced on each updateArgs call. It starts as an
     * already-completed Completable, so subscribing before updateArgs completes at once without
     * running anything.
     */
    var completable: Completable = Completable.complete()

    /**
     * Rebuilds completable from args after the base class update. Keys are only tested for
     * presence, so their values are ignored. An unknown key is skipped silently, and no matching
     * key yields an empty concat that completes at once.
     */
    override fun updateArgs() {
        super.updateArgs()

        val tasks = mutableListOf<Completable>()

        // The key all selects every scenario from 1 through 23, whatever numbered keys are also
        // present. Each number is tested once, so a scenario is never added twice.
        val all = args.containsKey("all")

        // defer postpones building the scenario until subscription, so it sees the streamBase set
        // later by prepare and creates fresh child scripts on each subscription. Example: keys {3,
        // 1} add scenario 1 and then 3, because the order follows this code, not the argument
        // order.
        if (all || args.containsKey("1")) tasks.add(Completable.defer { scenario1() })

        if (all || args.containsKey("2")) tasks.add(Completable.defer { scenario2() })

        if (all || args.containsKey("3")) tasks.add(Completable.defer { scenario3() })

        if (all || args.containsKey("4")) tasks.add(Completable.defer { scenario4() })

        if (all || args.containsKey("5")) tasks.add(Completable.defer { scenario5() })

        if (all || args.containsKey("6")) tasks.add(Completable.defer { scenario6() })

        if (all || args.containsKey("7")) tasks.add(Completable.defer { scenario7() })

        if (all || args.containsKey("8")) tasks.add(Completable.defer { scenario8() })

        if (all || args.containsKey("9")) tasks.add(Completable.defer { scenario9() })

        if (all || args.containsKey("10")) tasks.add(Completable.defer { scenario10() })

        if (all || args.containsKey("11")) tasks.add(Completable.defer { scenario11() })

        if (all || args.containsKey("12")) tasks.add(Completable.defer { scenario12() })

        if (all || args.containsKey("13")) tasks.add(Completable.defer { scenario13() })

        if (all || args.containsKey("14")) tasks.add(Completable.defer { scenario14() })

        if (all || args.containsKey("15")) tasks.add(Completable.defer { scenario15() })

        if (all || args.containsKey("16")) tasks.add(Completable.defer { scenario16() })

        if (all || args.containsKey("17")) tasks.add(Completable.defer { scenario17() })

        if (all || args.containsKey("18")) tasks.add(Completable.defer { scenario18() })

        if (all || args.containsKey("19")) tasks.add(Completable.defer { scenario19() })

        if (all || args.containsKey("20")) tasks.add(Completable.defer { scenario20() })

        if (all || args.containsKey("21")) tasks.add(Completable.defer { scenario21() })

        if (all || args.containsKey("22")) tasks.add(Completable.defer { scenario22() })

        if (all || args.containsKey("23")) tasks.add(Completable.defer { scenario23() })

        // concat subscribes to each task only after the previous one completes, and the first
        // error stops the remaining ones.
        completable = Completable.concat(tasks)
    }

    /**
     * Stores the stream and comment that the deferred scenarios read later, then returns the
     * Completable built by updateArgs; nothing runs until the caller subscribes.
     */
    override fun prepare(chat: StreamBase, comment: String?): Completable {
        streamBase = chat
        this.comment = comment

        return completable
    }

    /**
     * Scenario 1: the cached user and then the test user each run an ASAllMessages script with
     * default settings, both carrying this script's reply. The null check happens when the
     * deferred call runs. The !! is still needed because streamBase is a mutable property and
     * cannot be smart-cast.
     */
    private fun scenario1(): Completable = if (null != streamBase) {
        // Read once, so both child scripts get the same reply value.
        val reply = this.reply
        // user replies
        val messages1 = ASAllMessages()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.reply = reply
            }

        // test user replies
        val messages2 = ASAllMessages()
            .also {
                it.user = testUser
                it.reply = reply
            }

        // With andThen, the test user's script starts only after the cached user's script
        // completes; if the first fails, the second never runs.
        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 2: scenario 1 with defaultCaps given as captions to both scripts.
     */
    private fun scenario2(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASAllMessages()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.captions = defaultCaps
                it.reply = reply
            }

        // test user replies
        val messages2 = ASAllMessages()
            .also {
                it.user = testUser
                it.captions = defaultCaps
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 3: two ASReplies scripts with the roles swapped. The cached user runs first with
     * the test user as replyUser, then the reverse.
     */
    private fun scenario3(): Completable = if (null != streamBase) {
        val reply = this.reply
        // one user replies to other
        val messages1 = ASReplies()
            .also {
                it.replyUser = testUser
                it.user = SHUserManager.getCachedUser()
                it.reply = reply
            }

        val messages2 = ASReplies()
            .also {
                it.user = testUser
                it.replyUser = SHUserManager.getCachedUser()
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 4: scenario 3 with defaultCaps added to both scripts.
     */
    private fun scenario4(): Completable = if (null != streamBase) {
        val reply = this.reply
        val messages1 = ASReplies()
            .also {
                it.replyUser = testUser
                it.user = SHUserManager.getCachedUser()
                it.captions = defaultCaps
                it.reply = reply
            }

        val messages2 = ASReplies()
            .also {
                it.user = testUser
                it.replyUser = SHUserManager.getCachedUser()
                it.captions = defaultCaps
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 5: ASTexts with count 50 and defaultCaps, run for the cached user and then for the
     * test user.
     */
    private fun scenario5(): Completable = if (null != streamBase) {
        val reply = this.reply
        val user = SHUserManager.getCachedUser()
        // user replies
        val messages1 = ASTexts()
            .also {
                it.user = user
                it.count = 50
                it.captions = defaultCaps
                it.reply = reply
            }

        // test user replies
        val messages2 = ASTexts()
            .also {
                it.user = testUser
                it.count = 50
                it.captions = defaultCaps
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenarios 6 to 11 use ASMedias with exactly one of the three counts set to 10 and the others
     * set to 0. Video is set in 6 and 7, audio in 8 and 9, photo in 10 and 11, and the second of
     * each pair also passes defaultCaps.
     */
    private fun scenario6(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASMedias()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.videoCount = 10
                it.audioCount = 0
                it.photoCount = 0
                it.reply = reply
            }

        // test user replies
        val messages2 = ASMedias()
            .also {
                it.user = testUser
                it.videoCount = 10
                it.audioCount = 0
                it.photoCount = 0
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 7: the video case of scenario 6 with defaultCaps.
     */
    private fun scenario7(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASMedias()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.videoCount = 10
                it.audioCount = 0
                it.photoCount = 0
                it.captions = defaultCaps
                it.reply = reply
            }

        // test user replies
        val messages2 = ASMedias()
            .also {
                it.user = testUser
                it.videoCount = 10
                it.audioCount = 0
                it.photoCount = 0
                it.captions = defaultCaps
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 8: audio count 10, without captions.
     */
    private fun scenario8(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASMedias()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.videoCount = 0
                it.audioCount = 10
                it.photoCount = 0
                it.reply = reply
            }

        // test user replies
        val messages2 = ASMedias()
            .also {
                it.user = testUser
                it.videoCount = 0
                it.audioCount = 10
                it.photoCount = 0
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 9: audio count 10 with defaultCaps.
     */
    private fun scenario9(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASMedias()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.videoCount = 0
                it.audioCount = 10
                it.photoCount = 0
                it.captions = defaultCaps
                it.reply = reply
            }

        // test user replies
        val messages2 = ASMedias()
            .also {
                it.user = testUser
                it.videoCount = 0
                it.audioCount = 10
                it.photoCount = 0
                it.captions = defaultCaps
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 10: photo count 10, without captions.
     */
    private fun scenario10(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASMedias()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.videoCount = 0
                it.audioCount = 0
                it.photoCount = 10
                it.reply = reply
            }

        // test user replies
        val messages2 = ASMedias()
            .also {
                it.user = testUser
                it.videoCount = 0
                it.audioCount = 0
                it.photoCount = 10
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 11: photo count 10 with defaultCaps.
     */
    private fun scenario11(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASMedias()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.videoCount = 0
                it.audioCount = 0
                it.photoCount = 10
                it.captions = defaultCaps
                it.reply = reply
            }

        // test user replies
        val messages2 = ASMedias()
            .also {
                it.user = testUser
                it.videoCount = 0
                it.audioCount = 0
                it.photoCount = 10
                it.captions = defaultCaps
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 12: ASMerges with count 10 and merges 10 for each user in turn; scenario 13 adds
     * defaultCaps.
     */
    private fun scenario12(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASMerges()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.count = 10
                it.merges = 10
                it.reply = reply
            }

        // test user replies
        val messages2 = ASMerges()
            .also {
                it.user = testUser
                it.count = 10
                it.merges = 10
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    private fun scenario13(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASMerges()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.count = 10
                it.merges = 10
                it.captions = defaultCaps
                it.reply = reply
            }

        // test user replies
        val messages2 = ASMerges()
            .also {
                it.user = testUser
                it.count = 10
                it.merges = 10
                it.captions = defaultCaps
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 14: the cached user runs ASAllMessages three times with photoCaptions [100], once
     * for each forwardFromType in the order group, forum, feed. Unlike most scenarios, no reply is
     * set on these scripts.
     */
    private fun scenario14(): Completable = if (null != streamBase) {
        val user = SHUserManager.getCachedUser()
        // user forwards replies
        val messages1 = ASAllMessages()
            .also {
                it.photoCaptions = listOf(100)
                it.user = user
                it.forwardFromType = "group"
            }

        val messages2 = ASAllMessages()
            .also {
                it.photoCaptions = listOf(100)
                it.user = user
                it.forwardFromType = "forum"
            }

        val messages3 = ASAllMessages()
            .also {
                it.photoCaptions = listOf(100)
                it.user = user
                it.forwardFromType = "feed"
            }

        messages1.prepare(streamBase!!, comment)
            .andThen(messages2.prepare(streamBase!!, comment))
            .andThen(messages3.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 15: scenario 14 repeated for the test user.
     */
    private fun scenario15(): Completable = if (null != streamBase) {
        val user = this.testUser
        // test user forwards replies
        val messages1 = ASAllMessages()
            .also {
                it.photoCaptions = listOf(100)
                it.user = user
                it.forwardFromType = "group"
            }

        val messages2 = ASAllMessages()
            .also {
                it.photoCaptions = listOf(100)
                it.user = user
                it.forwardFromType = "forum"
            }

        val messages3 = ASAllMessages()
            .also {
                it.photoCaptions = listOf(100)
                it.user = user
                it.forwardFromType = "feed"
            }

        messages1.prepare(streamBase!!, comment)
            .andThen(messages2.prepare(streamBase!!, comment))
            .andThen(messages3.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 16: ASLinks built with the no-argument constructor for each user. Scenario 17
     * passes false and adds defaultCaps; scenarios 19 and 20 pass true, and 20 also adds
     * defaultCaps.
     */
    private fun scenario16(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASLinks()
            .also {
                it.user = SHUserManager.getCachedUser()
                it.reply = reply
            }

        // test user replies
        val messages2 = ASLinks()
            .also {
                it.user = testUser
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    private fun scenario17(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASLinks(false)
            .also {
                it.user = SHUserManager.getCachedUser()
                it.captions = defaultCaps
                it.reply = reply
            }

        // test user replies
        val messages2 = ASLinks(false)
            .also {
                it.user = testUser
                it.captions = defaultCaps
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 18 runs scenario 14 and then scenario 15. Both are built as soon as the deferred
     * call runs, and each checks streamBase on its own.
     */
    private fun scenario18(): Completable = scenario14().andThen(scenario15())

    private fun scenario19(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASLinks(true)
            .also {
                it.user = SHUserManager.getCachedUser()
                it.reply = reply
            }

        // test user replies
        val messages2 = ASLinks(true)
            .also {
                it.user = testUser
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    private fun scenario20(): Completable = if (null != streamBase) {
        val reply = this.reply
        // user replies
        val messages1 = ASLinks(true)
            .also {
                it.user = SHUserManager.getCachedUser()
                it.captions = defaultCaps
                it.reply = reply
            }

        // test user replies
        val messages2 = ASLinks(true)
            .also {
                it.user = testUser
                it.captions = defaultCaps
                it.reply = reply
            }

        messages1.prepare(streamBase!!, comment).andThen(messages2.prepare(streamBase!!, comment))
    } else Completable.error(Error())

    /**
     * Scenario 21: each user in turn answers the other's links with a links script, without
     * captions, and the cached user goes first. If there is no cached user, the test user fills
     * both roles.
     */
    private fun scenario21(): Completable {
        val user1 = SHUserManager.getCachedUser() ?: testUser
        val user2 = testUser

        return scenarioSocialLinksReply(user1, user2, false)
            .andThen(scenarioSocialLinksReply(user2, user1, false))
    }

    /**
     * Scenario 22: scenario 21 with defaultCaps on the answering scripts.
     */
    private fun scenario22(): Completable {
        val user1 = SHUserManager.getCachedUser() ?: testUser
        val user2 = testUser

        return scenarioSocialLinksReply(user1, user2, true)
            .andThen(scenarioSocialLinksReply(user2, user1, true))
    }

    /**
     * user1 posts an ASLinks(true) set, then user2 answers those messages one by one, each with
     * its own ASLinks(true) script whose reply is that message. isCaption picks defaultCaps for
     * the answers, or else a single 0.
     */
    private fun scenarioSocialLinksReply(user1: User, user2: User, isCaption: Boolean): Completable {
        // The local copy lets sb be smart-cast to non-null, so the lambdas below need no !!, and
        // the whole chain uses the stream seen at this moment.
        val sb = streamBase
        return if (null != sb) {
            val reply = this.reply
            // user replies
            val messages1 = ASLinks(true)
                .also {
                    it.reply = reply
                    it.user = user1
                }

            // The inner defer delays reading messages1.messages until messages1.prepare has
            // completed, so the list is read after that script has run rather than when the chain
            // is built.
            messages1.prepare(sb, comment).andThen(
                Completable.defer {
                    // replies stop after the first message that belongs to a merge
                    var forwardParent = false
                    // Stateful scan: a message gets an answer script while the flag is false, and
                    // the flag turns true after the first message with a non-blank mergeId.
                    // Example: mergeIds null, "", "m1", null give answers to the first three and
                    // skip the fourth. An empty list gives an empty concat that completes at once.
                    messages1.messages.mapNotNull { message ->
                        if (forwardParent) {
                            null
                        } else {
                            // The flag is set after the decision, so the first merge member still
                            // gets its answer.
                            forwardParent = !message.mergeId.isNullOrBlank()
                            // test user replies
                            val messages2 = ASLinks(true)
                                .also {
                                    it.captions = if (isCaption) defaultCaps else listOf(0)
                                    it.reply = message
                                    it.user = user2
                                }

                            // Only built here; the concat below runs these answer scripts one
                            // after another, in message order.
                            messages2.prepare(sb, comment)
                        }
                    }.run { Completable.concat(this) }
                }
            )
        } else Completable.error(Error())
    }

    /**
     * Scenario 23: six ASLinks(true) scripts with captions [0, 0, 0, 100] and no reply set. The
     * cached user runs group, forum and feed first, then the test user runs the same three, all in
     * sequence.
     */
    private fun scenario23(): Completable {
        return if (null != streamBase) {
            val user1 = SHUserManager.getCachedUser()
            val user2 = testUser

            // user forwards replies
            val messages1 = ASLinks(true)
                .also {
                    it.captions = listOf(0, 0, 0, 100)
                    it.user = user1
                    it.forwardFromType = "group"
                }

            val messages2 = ASLinks(true)
                .also {
                    it.captions = listOf(0, 0, 0, 100)
                    it.user = user1
                    it.forwardFromType = "forum"
                }

            val messages3 = ASLinks(true)
                .also {
                    it.captions = listOf(0, 0, 0, 100)
                    it.user = user1
                    it.forwardFromType = "feed"
                }

            // test user forwards replies
            val messages4 = ASLinks(true)
                .also {
                    it.captions = listOf(0, 0, 0, 100)
                    it.user = user2
                    it.forwardFromType = "group"
                }

            val messages5 = ASLinks(true)
                .also {
                    it.captions = listOf(0, 0, 0, 100)
                    it.user = user2
                    it.forwardFromType = "forum"
                }

            val messages6 = ASLinks(true)
                .also {
                    it.captions = listOf(0, 0, 0, 100)
                    it.user = user2
                    it.forwardFromType = "feed"
                }

            // Each prepare call is made now, while the chain is built, but andThen subscribes to
            // each result only after the previous one completes.
            messages1.prepare(streamBase!!, comment)
                .andThen(messages2.prepare(streamBase!!, comment))
                .andThen(messages3.prepare(streamBase!!, comment))
                .andThen(messages4.prepare(streamBase!!, comment))
                .andThen(messages5.prepare(streamBase!!, comment))
                .andThen(messages6.prepare(streamBase!!, comment))
        } else Completable.error(Error())
    }
}

/*
 * Builds a contact list of backend users whose phone numbers match the device's contacts, and
 * publishes it through a serialized subject that holds the latest list. updateContacts(cr) first
 * loads cached contacts from the local database, then reads device numbers from the
 * ContentResolver, zips them with the auth token, and asks the server for matching users. Each
 * matched user takes the name of the device contact it best matches, and the list is then
 * published and merged into the database. contactsRx pairs the list with an update counter, so
 * updateContacts() re-emits the current list.
 */
package com.aldenix.core.managers

import android.content.ContentResolver
import android.provider.ContactsContract
import com.aldenix.core.Manager.AuthManagerFirebase
import com.aldenix.core.db.dataAccess.UserDataAccess
import com.aldenix.core.helper.RxUtil
import com.aldenix.core.managers.executor.BackgroundExecutor
import com.aldenix.core.model.User
import com.aldenix.core.network.ApiCalls
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject

object SHContactsManager {

    private val TAG = SHContactsManager::class.java.simpleName

    private val contactsSubject: Subject<List<User>> = BehaviorSubject.create<List<User>>().toSerialized()
    /**
     * Starts at 0 so that combineLatest in contactsRx can emit at once; each later onNext(1)
     * passes through as a new item, because subjects do not drop repeated values.
     */
    private val contactsUpdateSubject: Subject<Int> = BehaviorSubject.createDefault(0).toSerialized()

    init {
        // Seeds the list as empty, so subscribers get a value before any load finishes.
        contactsSubject.onNext(emptyList())
    }

    /**
     * Sends the device contact numbers to the backend and returns the matching users,
     * named after the best matching device contact and flagged as contacts
     */
    private fun getContacts(cr: ContentResolver): Single<List<User>> {
        // Anything thrown while building the number source becomes an error Single instead of
        // escaping to the caller.
        val numbersRx = try {
            getNumbersRx(cr)
        } catch (error: Throwable) {
            return Single.error(error)
        }

        return Single.zip(
                AuthManagerFirebase.getInstance().returnCurrentToken(),
                numbersRx,
                BiFunction { t1: String, t2: List<Pair<String?, List<String>>> -> t1 to t2 }
        ).flatMap { stringPairPair ->
            val token = stringPairPair.first
            val deviceNameNumber = stringPairPair.second
            // All numbers of all contacts go to the server as one flat list, while
            // deviceNameNumber keeps the names for matching below.
            val nums = deviceNameNumber.flatMap { pair -> pair.second }
            ApiCalls.getContacts(token, nums).map {
                it.forEach { user ->
                    val normalizedPhone: String? = user.phone?.replace("\\p{P}".toRegex(), "")?.replace("[+\\s]".toRegex(), "")
                    // make sure we have a good server provided phone number
                    if (normalizedPhone != null && normalizedPhone.length >= 5) {
                        // Keeps the longest device number that the server phone ends with. For
                        // server "4915112345678", contact A with "12345678" is taken first, then
                        // contact B with "5112345678" replaces it because its length of 10 is
                        // above 8.
                        var bestMatch: Pair<String?, String>? = null

                        // Contacts without a display name still send their numbers but cannot name
                        // a user.
                        deviceNameNumber.filter { null != it.first }.forEach { p ->
                            val name = p.first

                            // first device number of this contact that the server number ends with
                            p.second.firstOrNull { normalizedPhone.endsWith(it) }?.let { m ->
                                bestMatch?.let { best ->
                                    if (m.length < 5 || m.length <= best.second.length) {
                                        // Skips this contact: a later match must have at least 5
                                        // digits and be strictly longer, so on a tie the earlier
                                        // contact wins. The first match is taken at any length.
                                        return@forEach
                                    }
                                }
                                bestMatch = name to m
                            }
                        }

                        // With no match, the server-provided first name stays.
                        bestMatch?.let { f ->
                            user.firstName = f.first
                        }
                    }

                    // Every returned user is flagged and posted, including those with short or
                    // missing phones.
                    user.isContact = true
                    SHProfileManager.postContactUpdate(user)
                }
                // Returns the same list, changed in place.
                it
            }
        }
    }

    @JvmStatic
    fun updateContacts(){
        contactsUpdateSubject.onNext(1)
    }

    @JvmStatic
    fun cacheContacts(): Completable{
        return UserDataAccess.getContactsRx()
            .doOnSuccess { t-> contactsSubject.onNext(t) }
            .ignoreElement()
    }

    @JvmStatic
    fun updateContacts(cr: ContentResolver): Completable {

        // Cached contacts are published first, then replaced by the server result. If the cache
        // read fails, the network step never runs.
        return cacheContacts()
            .andThen(getContacts(cr)).flatMapCompletable { it: List<User> ->
                contactsSubject.onNext(it)
                UserDataAccess.mergeUsers(it)
            }
    }

    /**
     * Contact list, re-emitted on every update request
     *
     * @return Observable that can be subscribed to in order to receive updates to contact list
     */
    @JvmStatic
    val contactsRx: Observable<List<User>>
        get() = Observable.combineLatest<List<User>, Int, List<User>> (
            contactsSubject, contactsUpdateSubject.observeOn(BackgroundExecutor.getScheduler()), BiFunction { a, _ -> a })

    @JvmStatic
    fun clearLocalDatabase(): Completable{
        // The list empties at call time, but the stored users are removed only when the returned
        // Completable is subscribed.
        contactsSubject.onNext(emptyList())
        return UserDataAccess.removeUsersRx()
    }

    private fun getNumbersRx(cr: ContentResolver): Single<List<Pair<String?, List<String>>>> {
        return Single.create(SingleOnSubscribe<List<Pair<String?, List<String>>>>{ emitter ->
            var nums: List<Pair<String?, List<String>>>? = null
            try {
                nums = getNumbers(cr)
            } catch (error: Throwable) {
                // nums stays null here, so the success branch below is skipped and the emitter
                // only signals the error.
                emitter.onError(error)
            }
            nums?.let {
                emitter.onSuccess(it)
            }
        }).compose(RxUtil.applyBackgroundSubscribeMainThreadSingle())
    }

    /**
     * Runs one query over all contacts, plus one phone query per contact that has a phone number.
     * It returns one entry per contact with at least one non-empty number.
     */
    internal fun getNumbers(cr: ContentResolver): List<Pair<String?, List<String>>>? {
        val formattedNumbers = ArrayList<Pair<String?, List<String>>>()
        val cursor = cr.query(
            ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        cursor?.let {
            while (it.moveToNext()) {
                val id = it.getString(it.getColumnIndex(ContactsContract.Contacts._ID))

                var name = it.getString(it.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                name = name?.trim()

                // A set drops duplicate numbers after normalization.
                val numbers = HashSet<String>()
                if (it.getInt(it.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                    val phoneCursor = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            arrayOf(id), null)
                    phoneCursor?.let { m ->
                        while (m.moveToNext()) {
                            m.getString(m.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))?.let { phoneNumber ->
                                val formattedNumber = phoneNumber.replace("\\p{P}".toRegex(), "").trim { c -> c <= ' ' }.replace("[+\\s]".toRegex(), "")
                                if (formattedNumber.isNotEmpty())
                                    numbers.add(formattedNumber)
                            }
                        }
                    }
                    phoneCursor?.close()
                }

                if (numbers.isNotEmpty())
                    // Copies the set into a list. The name may be null.
                    formattedNumbers.add(name to ArrayList(numbers))
            }
        }
        cursor?.close()

        return formattedNumbers
    }

}

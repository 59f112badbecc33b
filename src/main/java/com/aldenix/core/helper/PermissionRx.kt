package com.aldenix.core.helper

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.aldenix.core.app.AldenixBuddyApplication
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference

class PermissionRx() {
    //
    // PUBLIC
    //

    /**
     * Use it if you just want to know if you have enough permissions
     *
     * Arguments:
     *   - permission - requested Permission, like `android.Manifest.permission.CAMERA`
     *   - fragment - your fragment with requested Permission
     */
    fun checkPermission(permission: String, fragment: Fragment): Single<Boolean> {
        return checkPermissions(arrayOf(permission), fragment)
    }

    /**
     * Use it if you just want to know if you have enough permissions
     *
     * Arguments:
     *   - permission - array of requested Permissions, like `arrayOf(android.Manifest.permission.CAMERA)`
     *   - fragment - your fragment with requested Permissions
     */
    fun checkPermissions(permission: Array<String>, fragment: Fragment): Single<Boolean> {
        return checkPermissionsExt(permission, fragment).map { it.isAllowed() }
    }

    /**
     * Use it if you want to know why you have not enough permissions
     *
     * Arguments:
     *   - permission - requested Permission, like `android.Manifest.permission.CAMERA`
     *   - fragment - your fragment with requested Permission
     */
    fun checkPermissionExt(permission: String, fragment: Fragment): Single<Result> {
        return checkPermissionsExt(arrayOf(permission), fragment)
    }

    /**
     * Does not launch a permission dialog, just checks at once
     *
     * Use it if you want to know why you have not enough permissions
     * Arguments:
     *   - permission - requested Permission, like `android.Manifest.permission.CAMERA`
     *   - fragment - your fragment with requested Permission
     */
    fun checkSelfPermission(permission: String, fragment: Fragment): Result {
        return checkSelfPermission(arrayOf(permission), fragment)
    }

    fun checkSelfPermission(permission: Array<String>, fragment: Fragment): Result {
        // A detached fragment has no context, so this reports DENIED rather than throwing.
        val context = try {
            fragment.requireContext()
        } catch (e: Exception) {
            return Result.DENIED
        }

        // Before Android M permissions are granted at install time, so there is nothing to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return Result.ALLOWED

        val permissionsWithResults = permission.map { it to ContextCompat.checkSelfPermission(context, it) }
        val allPermissionsAllowed = permissionsWithResults.all { (_, result) -> result == PackageManager.PERMISSION_GRANTED }

        if (allPermissionsAllowed) {
            // if all results are GRANTED
            return Result.ALLOWED
        }

        // every refused permission was either never asked or may still be asked again
        val canAskAgain = permissionsWithResults.filterNot { (_, result) -> result == PackageManager.PERMISSION_GRANTED }.all { (name, _) ->
            !sharedPreferences.getBoolean(name, false) || fragment.shouldShowRequestPermissionRationale(name)
        }

        // allPermissionsAllowed is always false here because the granted case returned above.
        return when {
            allPermissionsAllowed -> Result.ALLOWED
            canAskAgain -> Result.DENIED
            else -> Result.DENIED_FOREVER
        }
    }

    /**
     * Use it if you want to know why you have not enough permissions
     *
     * Arguments:
     *   - permission - array of requested Permissions, like `arrayOf(android.Manifest.permission.CAMERA)`
     *   - fragment - your fragment with requested Permissions
     */
    fun checkPermissionsExt(permission: Array<String>, fragment: Fragment): Single<Result> {
        // Unlike checkSelfPermission, a detached fragment surfaces as an error in the Single.
        val context = try {
            fragment.requireContext()
        } catch (e: Exception) {
            return Single.error(e)
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return Single.just(Result.ALLOWED)

        // An empty array folds to true and returns ALLOWED without a dialog.
        val allPermissionsAllowed = permission.fold(true) { isAllowed, name ->
            isAllowed && ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED
        }

        if (allPermissionsAllowed)  return Single.just(Result.ALLOWED)

        // Each request gets its own code so concurrent requests do not consume each other's
        // results; codes start at 10000 and grow for the life of this instance.
        val requestCode = lastCode
        lastCode += 1
        // Held weakly so a pending Single does not keep a destroyed fragment alive.
        val fragmentRef = WeakReference(fragment)

        // The Single is built before requestPermissions is called so the result can be matched;
        // permissionSubject is a PublishSubject, so results arriving before subscription are lost
        // and the caller must subscribe before processResults delivers this code.
        val result = permissionSubject
            .filter { (code, _) -> code == requestCode }
            .firstOrError()
            .map { (_, permissionResults) ->
                Pair(
                    permissionResults.fold(true) { isAllowed, permissionResult -> isAllowed && permissionResult == PackageManager.PERMISSION_GRANTED },
                    fragmentRef.get()?.run {
                        // Results are indexed in the same order as the requested array, so a
                        // refused index maps back to permission[index]; if the fragment is gone,
                        // the answer falls back to "can ask again".
                        permissionResults.mapIndexed { index, i -> Pair(index, i) }.filterNot { (_, permissionResult) -> permissionResult ==PackageManager.PERMISSION_GRANTED }.fold(true) { canAskAgain, (index, _) ->
                            canAskAgain && shouldShowRequestPermissionRationale(permission[index])
                        }
                    } ?: true
                )
            }
            .map {
                // Granted wins over anything else; a refused permission with no rationale after
                // asking means the system will no longer show the dialog.
                when {
                    it.first -> Result.ASKED_ALLOWED
                    it.second -> Result.DENIED
                    else -> Result.DENIED_FOREVER
                }
            }

        fragment.requestPermissions(permission, requestCode)

        // Marking every name as asked lets checkSelfPermission tell "never asked" apart from
        // "refused with no rationale", which both report false from
        // shouldShowRequestPermissionRationale.
        sharedPreferences.edit().apply {
            for (name in permission) {
                putBoolean(name, true)
            }
            apply()
        }

        return result
    }

    /**
     * Send your permission results to PermissionRx using this function
     */
    fun processResults(code: Int, results: IntArray) {
        // Callers must forward the request code and results from onRequestPermissionsResult or the
        // matching Single never completes.
        permissionSubject.onNext(Pair(code, results))
    }

    fun add(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    fun clear() {
        compositeDisposable.clear()
    }

    enum class Result {
        DENIED,
        ALLOWED,
        ASKED_ALLOWED,
        DENIED_FOREVER;

        /**
         * ASKED_ALLOWED counts as allowed; it differs from ALLOWED only in that a dialog was
         * shown.
         */
        fun isAllowed(): Boolean = this == ALLOWED || this == ASKED_ALLOWED
    }

    //
    // PRIVATE
    //

    private var lastCode: Int = 10000

    private val permissionSubject: PublishSubject<Pair<Int, IntArray>> = PublishSubject.create()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Keys are permission names and a true value means the permission was requested at least once.
     */
    private val sharedPreferences: SharedPreferences by lazy { AldenixBuddyApplication.getInstance().applicationContext.getSharedPreferences("permissions", Context.MODE_PRIVATE) }
}

/*
 * Uploads a local file or an in-memory byte array to Firebase Storage under a random UUID name and
 * emits the resulting download URL through an RxJava Single. Both methods take the same path:
 * create a child reference, set progress to 0, report fractional progress during transfer, set it
 * to 1 on completion, then request the download URL. Any upload or URL failure goes to the emitter
 * and is recorded with CrashHelper. Nothing starts until the Single is subscribed.
 */
package com.aldenix.core.managers.utils

import android.net.Uri
import android.util.Log
import com.google.firebase.storage.StorageReference
import com.aldenix.core.helper.CrashHelper
import com.aldenix.core.managers.utils.progress.ProgressControl
import io.reactivex.Single
import java.util.UUID

object RxFbUpload {

    private val TAG = RxFbUpload::class.java.simpleName

    fun upload(storageRef: StorageReference, uri: Uri, progressControl: ProgressControl? = null): Single<String> {
        // Each subscription runs this block again, so subscribing twice uploads twice under two
        // different names.
        return Single.create<String> { emitter ->

            val name = UUID.randomUUID().toString() + "." + MediaUtils.getExtension(uri)
            // The UUID name keeps uploads into the same folder from overwriting one another.
            val ref = storageRef.child(name)
            progressControl?.progress = 0 * 1F

            Log.d(TAG, "Uploading ${ref.path}")
            val start = System.currentTimeMillis()

            ref.putFile(uri).addOnProgressListener {
                // Progress is the fraction sent: for example, 512 of 2048 bytes gives 0.25.
                progressControl?.progress = it.bytesTransferred * 1F / it.totalByteCount
            }.addOnSuccessListener {
                // Elapsed seconds; throughput is bytes / (1024 × t), so 2,048,000 bytes in 2 s
                // logs 1000 KB/s.
                val t = (System.currentTimeMillis() - start).toDouble() / 1000
                Log.d(TAG, "Uploaded ${ref.path}, ${it.totalByteCount} bytes, ${it.totalByteCount / (1024.0 * t)} KB/s, time: $t s")
                progressControl?.progress = 1F

                // The Single succeeds only after the URL arrives, so a URL failure still errors
                // the Single even though progress already reads 1.
                ref.downloadUrl.addOnSuccessListener {

                    val tt = (System.currentTimeMillis() - start).toDouble() / 1000
                    Log.d(TAG, "Got url for ${ref.path}, total time: $tt s")
                    emitter.onSuccess(it.toString())

                }.addOnFailureListener {

                    emitter.onError(it)

                }

            }.addOnFailureListener {
                emitter.onError(it)
            }
        }.doOnError { CrashHelper.recordException(it) }
    }

    fun upload(storageRef: StorageReference, bytes: ByteArray, extension: String?, progressControl: ProgressControl? = null): Single<String> {
        return Single.create<String> { emitter ->

            val ext = extension ?: "dat"
            val name = UUID.randomUUID().toString() + "." + ext
            val ref = storageRef.child(name)
            progressControl?.progress = 0 * 1F

            Log.d(TAG, "Uploading ${ref.path} ${bytes.size} bytes")
            val start = System.currentTimeMillis()

            ref.putBytes(bytes).addOnProgressListener {
                progressControl?.progress = it.bytesTransferred * 1F / it.totalByteCount
            }.addOnSuccessListener {
                val t = (System.currentTimeMillis() - start).toDouble() / 1000
                Log.d(TAG, "Uploaded ${ref.path}, ${ bytes.size / (1024.0 * t)} KB/s, time: $t s")
                progressControl?.progress = 1F

                ref.downloadUrl.addOnSuccessListener {

                    val tt = (System.currentTimeMillis() - start).toDouble() / 1000
                    Log.d(TAG, "Got url for ${ref.path}, total time: $tt s")
                    emitter.onSuccess(it.toString())

                }.addOnFailureListener {

                    emitter.onError(it)

                }

            }.addOnFailureListener {
                emitter.onError(it)
            }
        }.doOnError { CrashHelper.recordException(it) }
    }

}

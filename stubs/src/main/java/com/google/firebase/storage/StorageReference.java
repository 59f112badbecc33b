// Stand-in for Firebase Storage's StorageReference: a file under LocalServer.storageDir(); its download URL is
// served by the local HTTPS server.
package com.google.firebase.storage;

import android.net.Uri;
import com.aldenix.stubs.server.LocalServer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = String.join("/", path.split("/+")).replaceAll("^/", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    public String getPath() {
        return "/" + path;
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(() -> {
            try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
                if (in == null) throw new FileNotFoundException(uri.toString());
                return in.readAllBytes();
            }
        }, file());
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(() -> bytes, file());
    }

    public Task<Uri> getDownloadUrl() {
        // A missing file fails with FileNotFoundException here, where Firebase fails with a
        // StorageException for an object not found.
        if (!file().isFile()) return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + getPath()));
        return Tasks.forResult(Uri.parse(LocalServer.start().url("/storage/" + Uri.encode(path, "/"))));
    }

    private File file() {
        return new File(LocalServer.storageDir(), path);
    }
}

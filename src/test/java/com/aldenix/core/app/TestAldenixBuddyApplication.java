package com.aldenix.core.app;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.media.MediaBrowserServiceCompat;

import com.aldenix.core.service.AldenixMediaService;

import com.aldenix.stubs.server.LocalServer;
import com.facebook.soloader.nativeloader.NativeLoader;
import com.facebook.soloader.nativeloader.NativeLoaderDelegate;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.provider.FirebaseInitProvider;

import io.branch.referral.Branch;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the start under Robolectric, done before the app's own onCreate as a device
 * does it: the local stand-in server runs, the manifest's providers are installed (Robolectric
 * installs none), Branch starts as in a new process, the media service answers binding, the device reports OpenGL ES 2, and its network is a validated Wi-Fi. Named in robolectric.properties.
 */
public class TestAldenixBuddyApplication extends AldenixBuddyApplication {

    @Override
    public void onCreate() {
        freshProcess();
        LocalServer.start();
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
        NativeLoader.initIfUninitialized(new AndroidLibraries());
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, getPackageName() + ".firebaseinitprovider");
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, getPackageName() + ".lifecycle-process");
        super.onCreate();
        AldenixMediaService media = Robolectric.setupService(AldenixMediaService.class);
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, AldenixMediaService.class),
                media.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    /**
     * A new process has no Branch session yet, nor the auth state listeners of an earlier app, nor the file provider's
     * roots in an earlier app's directories: drop those an earlier app in this sandbox left (the statics stay; each old
     * listener would start its own user watch on every sign-in; an old root refuses this app's files).
     */
    private static void freshProcess() {
        try {
            Method shutDown = Branch.class.getDeclaredMethod("shutDown");
            shutDown.setAccessible(true);
            shutDown.invoke(null);
            Field listeners = FirebaseAuth.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(FirebaseAuth.getInstance())).clear();
            Field fileRoots = FileProvider.class.getDeclaredField("sCache");
            fileRoots.setAccessible(true);
            ((Map<?, ?>) fileRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's loader of the libraries that the AARs ship for Android only (Fresco's image
     * pipeline): loading reports success; the natives of "imagepipeline" are ImagePipelineLibrary's,
     * a native call into the others fails.
     */
    private static class AndroidLibraries implements NativeLoaderDelegate {
        @Override
        public boolean loadLibrary(String name, int flags) {
            return true;
        }

        @Override
        public String getLibraryPath(String name) {
            return null;
        }

        @Override
        public int getSoSourcesVersion() {
            return 0;
        }
    }
}

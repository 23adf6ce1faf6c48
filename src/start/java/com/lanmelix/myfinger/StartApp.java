package com.lanmelix.myfinger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.lanmelix.attendanceapi.AttendanceApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host, Robolectric, as a device would start it. A stand-in FM220
 * (0x0bca/0x8220, permitted) is plugged in, the web API stand-in listens on 127.0.0.1 and the app
 * is pointed at it, the manifest's launcher activity starts, and the screen is written to
 * target/start/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Retrofit calls back on the main thread only on "Android", as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        AttendanceApiServer server = new AttendanceApiServer();
        ConstantJava.YOUR_NEW_API_URL_LIVE = server.start();
        // What a device gives the app: its id and the install-time grants.
        Settings.Secure.putString(Scanner.context().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c01d4e6b873");
        shadowOf(Scanner.context()).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Scanner.plugIn(Scanner.FM220, "ST220A01", true);

        Intent launch = Scanner.context().getPackageManager().getLaunchIntentForPackage(Scanner.context().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Scanner.waitFor(() -> true);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start/main-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to " + png.getAbsolutePath());
        server.stop();
    }
}

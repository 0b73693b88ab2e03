/*
 * Entry screen that makes sure location and storage permissions have been asked for, then runs a
 * version check unless the build flavor is Sandbox, and finally opens MainActivity and closes
 * itself. Control runs onCreate, requestPermissions, checkForAppUpdate and startup in that order;
 * after a permission answer the whole process restarts and the chain begins again from onCreate.
 */
package dk.oblarel.dnature2.views.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import dk.oblarel.dnature2.BuildConfig;
import dk.oblarel.dnature2.util.VersionCheckHelper;

import java.util.List;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestPermissions();

    }



    /**
     * With a null latestDbName no database extras are added; every call shown here passes null and
     * false.
     */
    private void startup(String latestDbName, boolean isForceUpdate) {

        Intent intent = new Intent(SplashActivity.this, MainActivity.class);

        if(latestDbName != null) {
            intent.putExtra("ARG_DB_LATEST", latestDbName);
            intent.putExtra("ARG_DB_FORCE_UPDATE", isForceUpdate);
        }

        startActivity(intent);
        // Finishing removes the splash screen, so going back from MainActivity does not return
        // here.
        finish();
    }

    private void checkForAppUpdate() {
        // The Sandbox flavor skips the version check and starts at once.
        if(BuildConfig.FLAVOR.equals("Sandbox")) {
            startup(null, false);
        } else {

            // Only onNoUpdate continues to MainActivity; onNeedUpdate logs and leaves this screen
            // open.
            VersionCheckHelper.checkVersion(SplashActivity.this, new VersionCheckHelper.OnVersionReceived() {
                @Override
                public void onNoUpdate() {

                    startup(null, false);
                }

                @Override
                public void onNeedUpdate() {
                    Timber.e("Update needed");
                }
            });

        }

    }

    private void requestPermissions() {

        // Asks for permissions only when both location permissions are missing, or storage is.
        // Otherwise it goes straight to the version check.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

            // All three permissions are requested together, even those already granted, and the
            // listener gets one combined report.
            Dexter.withActivity(this).withPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // The process restarts after the answer, so onCreate runs again and repeats
                    // this check. A permission denied for good is not asked for again, so then
                    // the app goes on without it instead of restarting over and over.
                    if (report.isAnyPermissionPermanentlyDenied()) {
                        checkForAppUpdate();
                    } else {
                        ProcessPhoenix.triggerRebirth(getApplicationContext());
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                }

            }).check();

        } else {
            checkForAppUpdate();
        }

    }

}

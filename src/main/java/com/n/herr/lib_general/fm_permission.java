/*
 * Checks, and if needed asks for, one Android permission chosen by an integer type given to ins,
 * then reports the outcome through an iActionRun listener. The same type constant is used as the
 * request code, so answers from the runtime permission dialog (onRequestPermissionsResult) and
 * from the system settings screens for overlay and write-settings (onActivityResult) come back
 * under that number. When the permission is already held, or the device is below Android M,
 * actionRun fires straight from onCreate; otherwise it fires after the result callback, with
 * actionNoPermiss on denial. Connect the listener with connectListener before onCreate runs, or
 * reports made there are lost.
 */
package com.n.herr.lib_general;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class fm_permission extends Fragment {


    /**
     * Host activity, captured in onCreate; the call* methods use it for permission checks and
     * package names, so they only work once onCreate has started.
     */
    private Context con;
    /**
     * Set only when the gps dialog answers: true if fine or coarse was granted, false otherwise;
     * paths that skip the dialog leave it unchanged.
     */
    public boolean openGps;
    /**
     * Receives every outcome; while null, runmethod and runWhenNonPermiss do nothing.
     */
    iActionRun runAction;

    /**
     * The id passed to both methods is the type constant that was requested, for example camera
     * (18).
     */
    public interface iActionRun {

        void actionRun(int id);

        void actionNoPermiss(int id);

    }

    /**
     * Batch form of iActionRun, taking lists of ids instead of one id.
     */
    public interface iActionRunMultiple {

        void actionRun_multi(ArrayList<Integer> arr);

        void actionNoPermiss_multi(ArrayList<Integer> arr);

    }

    /**
     * The type is kept in the fragment arguments, which Android restores when the fragment is
     * recreated; pass one of the constants below.
     */
    public static fm_permission ins(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        fm_permission f = new fm_permission();
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        con = getActivity();

        // A fragment not built through ins has no arguments here; a type matching no case requests
        // nothing and never calls the listener.
        int type = getArguments().getInt("type");

        switch (type) {

            case gps:
                callPermissionLocation(gps);
                break;
            case storage:
                callPermissionStorage(storage);
                break;
            case screenOff:
                callPermissionScreenOff(screenOff);
                break;

            case wakelock:
                callPermissionWakelock(wakelock);
                break;
            case overlay:
                callPermissionOverlayWindow(overlay);
                break;
            case rec_audio:
                callPermissionRecordAudio(rec_audio);
                break;
            case camera:
                callPermissionCamera(camera);
                break;
            case phone:
                callPerMissionPhone(phone);
                break;
            case brightness:
                callPerMissionBrightness(brightness);
                break;
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // resultCode is ignored. The grant is read again from Settings.canDrawOverlays or, for the
        // write-settings screen, Settings.System.canWrite; if it is still missing, the denial is reported.
        switch (requestCode) {

            case overlay:

                // Below M the overlay grant is not read again and is reported as granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                    if (Settings.canDrawOverlays(getActivity())) {

                        runmethod(requestCode);

                    } else {
                        runWhenNonPermiss(requestCode);
                    }


                } else {
                    runmethod(requestCode);

                }

                break;

            case screenOff:

            case brightness:

                // Only opened from M on, where canWrite exists.
                if (Settings.System.canWrite(getActivity())) {
                    runmethod(requestCode);
                } else {
                    runWhenNonPermiss(requestCode);
                }

                break;

        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case gps:

                // Location asks for fine and coarse together; either grant is enough, as in
                // callPermissionLocation. An empty array from an interrupted request counts as denied.
                if (grantResults.length > 1
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {


                    // When location was already held, callPermissionLocation reports without
                    // passing through here, so openGps is not set on that path.
                    openGps = true;
                    runmethod(requestCode);

                } else {

                    openGps = false;
                    runWhenNonPermiss(requestCode);

                }


                break;

            // Each of these cases asks for a single permission, so only grantResults[0] decides;
            // an empty array counts as denied.
            case screenOff:

            case storage:

            case wakelock:

            case rec_audio:

            case camera:

            case phone:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    runmethod(requestCode);

                } else {

                    runWhenNonPermiss(requestCode);

                }

                break;


            // Request codes this fragment did not issue go to the default Fragment handling.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        }

    }

    /**
     * Call this before the fragment is created, because permissions that are already granted are
     * reported from inside onCreate.
     */
    public void connectListener(iActionRun con) {
        runAction = con;
    }

    /**
     * Shared by the single runtime permission methods: if the permission is held, actionRun fires
     * at once; if it is missing on M or later, the dialog opens and its answer arrives in
     * onRequestPermissionsResult; below M, where permissions are granted at install, actionRun
     * fires at once.
     */
    private void callPermissionCamera(int requestCode) {
        if (ActivityCompat.checkSelfPermission(con, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, requestCode);

            } else {
                runmethod(requestCode);
            }

        } else {
            runmethod(requestCode);
        }

    }

    protected void callPermissionLocation(int requestCode) {

        // The dialog is needed only when both are missing; holding either fine or coarse counts as
        // granted and reports at once.
        if (ActivityCompat.checkSelfPermission(con, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(con, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);

            } else {
                runmethod(requestCode);
            }

        } else {
            runmethod(requestCode);
        }


    }

    protected void callPermissionStorage(int requestCode) {

        if (ActivityCompat.checkSelfPermission(con, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

            } else {
                runmethod(requestCode);
            }

        } else {
            runmethod(requestCode);
        }


    }

    protected void callPermissionScreenOff(int requestCode) {


        // From M on, WRITE_SETTINGS is granted on a system settings screen and read through
        // Settings.System.canWrite rather than checkSelfPermission.
        boolean isGrant = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            isGrant = Settings.System.canWrite(getActivity());

        } else {

            isGrant = ActivityCompat.checkSelfPermission(con, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;

        }

        if (!isGrant) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                // The user's choice comes back in onActivityResult under the screenOff code, where
                // canWrite is read again.
                startActivityForResult(intent, requestCode);

            } else {
                runmethod(requestCode);
            }

        } else {

            runmethod(requestCode);


        }


    }

    protected void callPermissionWakelock(int requestCode) {

        if (ActivityCompat.checkSelfPermission(con, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WAKE_LOCK}, requestCode);

            } else {
                runmethod(requestCode);
            }

        } else {
            runmethod(requestCode);
        }


    }

    protected void callPerMissionBrightness(int requestCode) {

        // Example on M without the grant: this check fails, canWrite is false, and the settings
        // screen opens with code 20 (brightness); the answer is handled in onActivityResult.
        if (ActivityCompat.checkSelfPermission(con, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.System.canWrite(con)) {

                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + con.getPackageName()));
                    // Uses the brightness constant rather than requestCode; from onCreate the two
                    // are the same value.
                    startActivityForResult(intent, brightness);

                } else {
                    runmethod(requestCode);
                }


            } else {

                if (ActivityCompat.checkSelfPermission(con, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) con, new String[]{Manifest.permission.WRITE_SETTINGS}, brightness);
                }

                runmethod(requestCode);

            }

        } else {
            runmethod(requestCode);
        }


    }

    protected void callPermissionOverlayWindow(int requestCode) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            // The overlay grant is also given on a settings screen; the answer returns to
            // onActivityResult under the overlay code.
            if (!Settings.canDrawOverlays(con)) {

                Intent intent =
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + con.getPackageName()));
                startActivityForResult(intent, requestCode);

            } else {

                runmethod(requestCode);
            }


        } else {
            runmethod(requestCode);

        }


    }

    protected void callPermissionRecordAudio(int requestCode) {

        if (ActivityCompat.checkSelfPermission(con, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);

            } else {
                runmethod(requestCode);
            }

        } else {
            runmethod(requestCode);
        }


    }

    protected void callPerMissionPhone(int requestCode) {

        if (ActivityCompat.checkSelfPermission(con, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, requestCode);

            } else {
                runmethod(requestCode);

            }

        } else {
            runmethod(requestCode);
        }

    }

    /**
     * Reports a usable permission to the listener with the request code as id.
     */
    private void runmethod(int i) {

        if (runAction != null) {

            runAction.actionRun(i);

        }

    }

    /**
     * Reports a denial the same way; the fragment keeps no record of it.
     */
    private void runWhenNonPermiss(int i) {

        if (runAction != null) {

            runAction.actionNoPermiss(i);

        }

    }

    /**
     * These values are both the type given to ins and the request code for dialogs and settings
     * screens, so they must stay distinct. Example: ins(camera) carries 18, onCreate calls
     * requestPermissions with code 18, and the answer is matched by case camera.
     */
    public static final int gps = 13;
    public static final int actionID = 11;
    public static final int storage = 12;
    public static final int screenOff = 14;
    public static final int wakelock = 15;
    public static final int overlay = 16;
    public static final int rec_audio = 17;
    public static final int camera = 18;
    public static final int phone = 19;
    public static final int brightness = 20;


}

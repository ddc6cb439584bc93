/*
 * First-run screen that loads a web welcome page chosen by device language and then offers two
 * steps in a fixed order. The floating button opens the sample-data dialog; a yes leads, once
 * write permission is present or granted, to populate, which starts the sample import and polls
 * until its workers finish before showing the gallery-import dialog. A yes there leads, once read
 * permission is held, to importGallery, which starts the import and closes the screen; a no in
 * either dialog closes it too. Boolean flags record each choice, so permission results only act on
 * steps the user chose and the sample dialog cannot reopen.
 */
package de.dorlatix.picturenotes.activity.oobe;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;

import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.asynctask.ImportTask;
import de.dorlatix.picturenotes.manager.OobeManager;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class OobeWelcomeWebActivity extends AppCompatActivity {
    private final static int REQUEST_CODE_PERMISSION_WRITE_EXT_STORAGE = 1;
    private final static int REQUEST_CODE_PERMISSION_READ_EXT_STORAGE = 2;

    private final Context mContext = this;
    /**
     * Base address; loadPage appends a language page name to it.
     */
    private static final String oobeUrl = "https://vendor.example/pniris/oobe/greeter/";
    private WebView webView;
    /**
     * Set by a yes in the gallery dialog; importGallery returns at once while it is false.
     */
    private boolean importActivated=false;
    /**
     * Set by a yes in the sample-data dialog; populate returns at once while it is false.
     */
    private boolean sampleDataActivated=false;
    /**
     * Set as the gallery dialog is built; from then on neither the floating button nor the polling
     * timer opens another dialog.
     */
    private boolean importDialogActivated=false;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oobe_welcome_web);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSampleDataDialog();
            }
        });

        webView = findViewById(R.id.webview_oobe);
        loadPage();
    }

    private void loadPage() {
        String startpage = oobeUrl;
        Locale cl = Locale.getDefault();
        // Any language code containing "de" loads the base plus "de.html"; for example "fr" falls
        // through to the base plus "en.html".
        if (cl.getLanguage().contains("de")) {
            startpage += "de" + ".html";
        } else {
            startpage += "en" + ".html";
        }
        webView.loadUrl(startpage);
    }

    private void showSampleDataDialog() {
        if (importDialogActivated)
            return;

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.oobe_dialog_title_sampledata);
        dialog.setMessage(R.string.oobe_dialog_message_sampledata);

        Activity activity = this;

        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set before the permission check so that populate passes its guard whether it
                // runs here or from onRequestPermissionsResult after the grant.
                sampleDataActivated = true;
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_PERMISSION_WRITE_EXT_STORAGE);
                } else {
                    populate();
                }
            }
        });

        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialog.create().show();
    }

    private void showImportDataDialog() {
        importDialogActivated=true;
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.oobe_dialog_title_galleryimport);
        dialog.setMessage(R.string.oobe_dialog_message_galleryimport);

        Activity activity = this;

        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Set first, as in the sample dialog, so importGallery passes its guard on either
                // path.
                importActivated = true;
                // Request the permission if it is not granted yet
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION_READ_EXT_STORAGE);
                } else {
                    importGallery();
                }
            }
        });

        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialog.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, since each request asks for a single permission.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_WRITE_EXT_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    populate();
                }
            }
            case REQUEST_CODE_PERMISSION_READ_EXT_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importGallery();
                }
            }
        }
    }

    private void populate()
    {
        if (!sampleDataActivated)
            return;

        // Indeterminate because no progress count is read; it stays up until the timer sees no
        // workers left.
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        final OobeManager oobeManager = new OobeManager(this);

        // This call returns no completion signal; completion is read through getWorkerCounter
        // below.
        oobeManager.populateSampleData();

        // Completion is detected by polling getWorkerCounter once a second on the Timer thread,
        // starting immediately. Cancelling inside run() makes this the last execution, so dismiss
        // and the gallery-import dialog happen once; the screen closes on that dialog's answer.
        final Timer t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                if (oobeManager.getWorkerCounter() == 0) {
                    t.cancel();
                    progressDialog.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, so the gallery dialog is shown at
                            // most once.
                            if (importDialogActivated)
                                return;
                            showImportDataDialog();
                        }
                    });

                }
            }
        }, 0, 1000);
    }

    private void importGallery()
    {
        if (!importActivated)
            return;

        ImportTask importTask = new ImportTask(this, null);
        importTask.execute();
        // The screen closes right after the task is started, without waiting for it to finish.
        finish();
    }
}

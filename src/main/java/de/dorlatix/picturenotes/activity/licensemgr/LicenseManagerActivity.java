/*
 * Lets the user enter and save, or delete, the license key for all features. onCreate checks the
 * stored license once; if it holds, the key field is masked and disabled and the single button
 * becomes a delete button. The click handler branches on licenseStatus: without a license the
 * typed key is checked, then saved and confirmed by a dialog that closes the screen; with one, the
 * key is deleted and the screen closes.
 */
package de.dorlatix.picturenotes.activity.licensemgr;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import de.dorlatix.picturenotes.R;
import de.dorlatix.picturenotes.manager.FeatureLicenseManagement;

public class LicenseManagerActivity extends AppCompatActivity {
  private static final int LICENSE_INVALID = 0;
  private static final int LICENSE_VALID = 1;
  private FeatureLicenseManagement featureLicenseManagement;
  /**
   * Set only in onCreate and never changed afterwards, so one opening of the screen either adds a
   * key or deletes one.
   */
  private int licenseStatus = LICENSE_INVALID;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_license_manager);

    featureLicenseManagement = new FeatureLicenseManagement(this);

    final EditText editText = (EditText) findViewById(R.id.editTextKey);
    Button button = (Button) findViewById(R.id.button_apply);

    View button_close = findViewById(R.id.button_close);
    button_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    if (featureLicenseManagement.checkLicense(FeatureLicenseManagement.Feature.ALL)) {
      licenseStatus = LICENSE_VALID;
      editText.setText("****");
      editText.setEnabled(false);
      button.setText(R.string.licensemgr_btn_delete_title);
    }

    final Context c = this;

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (licenseStatus == LICENSE_INVALID) {
          // A key that fails the check does nothing here: no message is shown and the screen stays
          // open.
          if (featureLicenseManagement.checkNewLicense(FeatureLicenseManagement.Feature.ALL, editText.getText().toString())) {
            //it is valid
            featureLicenseManagement.setLicenseKey(editText.getText().toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle("New license set!");
            builder.setMessage("The new license key was saved!");
            builder.setPositiveButton("OK!", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
              }
            });
            builder.create().show();
          }
        }
        // licenseStatus is not updated after saving above, so a key saved in this click is not
        // deleted by the same click.
        if (licenseStatus == LICENSE_VALID) {
          featureLicenseManagement.deleteLicenseKey();
          finish();
        }
      }
    });

  }
}

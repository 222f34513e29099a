/*
 * Collects a name and an e-mail, shows errors for both fields at once, saves them and opens
 * MobileNumberActivity with request 9009. When that screen returns result 9009, the user is marked
 * as logged in, HomeAcitivty opens and this screen finishes.
 */
package official.pie.com.pie_official;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import official.pie.com.common.CommonUtils;
import official.pie.com.common.SharedPreferenceHelper;

/**
 * Sign up: a name and an e-mail, then the mobile number screen. Its 9009 result logs the user in.
 */
public class LoginActivity extends MasterActivity {
    private TextInputLayout layoutName, layoutEmailID;
    private TextInputEditText et_name, et_email_id;
    private SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        layoutName = findViewById(R.id.layoutName);
        layoutEmailID = findViewById(R.id.layoutEmailID);
        et_name = findViewById(R.id.et_name);
        et_email_id = findViewById(R.id.et_email_id);
        findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateDetails();
            }
        });
    }

    private void validateDetails() {
        String name = et_name.getText().toString().trim();
        String email = et_email_id.getText().toString().trim();
        // Both fields are checked on every submit, so both errors can show together.
        layoutName.setError(name.length() == 0 ? getString(R.string.name_required) : null);
        // Emptiness is checked first, so an empty field shows "required" and never "invalid".
        if (email.length() == 0) {
            layoutEmailID.setError(getString(R.string.email_address_required));
        } else if (!CommonUtils.isValidEmail(email)) {
            layoutEmailID.setError(getString(R.string.email_address_invalid));
        } else {
            layoutEmailID.setError(null);
        }
        // The errors just set are the pass test; any non-null error blocks moving on.
        if (layoutName.getError() == null && layoutEmailID.getError() == null) {
            // Saved before the mobile screen opens, so they stay even if the user backs out there.
            sharedPreferenceHelper.saveSharedValue("name", name);
            sharedPreferenceHelper.saveSharedValue("email", email);
            startActivityForResult(new Intent(this, MobileNumberActivity.class), 9009);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 9009; a cancelled or other result keeps the user on this screen.
        if (requestCode == 9009 && resultCode == 9009) {
            sharedPreferenceHelper.saveSharedValue("login", "yes");
            startActivity(new Intent(this, HomeAcitivty.class));
            // Finishing removes this screen from the back stack, so Back from home does not return
            // here.
            finish();
        }
    }
}

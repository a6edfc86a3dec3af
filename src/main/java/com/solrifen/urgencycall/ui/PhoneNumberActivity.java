/*
 * Base screen for phone-number entry, storing numbers in "code-national" form. setPhoneNumber
 * splits a stored number into the country-code and number fields. validatePhoneNumber reads both
 * fields back, parses them with libphonenumber and rewrites phoneNumber in the same form.
 * Subclasses must assign both text views, because setPhoneNumber uses them without null checks.
 */
package com.solrifen.urgencycall.ui;

import android.text.TextUtils;
import android.widget.TextView;

import com.common.util.Logger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.solrifen.urgencycall.UrgencyCallManager;

public class PhoneNumberActivity extends BaseActivity implements UrgencyCallManager.ResultCallback {

    protected TextView countryCodeText, phoneText;
    protected String phoneNumber;

    @Override
    public void onResult(int requestCode, int errCode, Object params) {

    }

    protected void setPhoneNumber(String phoneNumber) {

        if (TextUtils.isEmpty(phoneNumber)) return;

        // Stored without "+", the prefix is added when displayed.
        String countryCode = "86";
        // Without a dash the whole string is the number and the code stays 86. Example:
        // "852-12345678" shows "+852" and "12345678"; "13800000000" shows "+86" and "13800000000".
        this.phoneNumber = phoneNumber;

        if (phoneNumber.contains("-")) {
            // Only the first dash splits; any later dashes stay in the number.
            int idx = phoneNumber.indexOf("-");
            countryCode = phoneNumber.substring(0, idx);
            this.phoneNumber = phoneNumber.substring(idx + 1);
        }

        countryCodeText.setText("+" + countryCode);
        phoneText.setText(this.phoneNumber);
    }

    protected boolean validatePhoneNumber() {

        if (phoneText == null) return false;

        // Used only when there is no country-code field.
        String countryCode = "+86";
        if (countryCodeText != null) countryCode = countryCodeText.getText().toString().trim();
        phoneNumber = phoneText.getText().toString().trim();

        if (TextUtils.isEmpty(phoneNumber)) return false;

        try {
            Phonenumber.PhoneNumber numberUtil;
            // A leading "+" means the number carries its own code, so the code field is ignored;
            // "CN" is the region assumed when the text has no "+".
            if (phoneNumber.startsWith("+")) {
                numberUtil = PhoneNumberUtil.getInstance().parse(phoneNumber, "CN");
            } else {
                numberUtil = PhoneNumberUtil.getInstance().parse(countryCode + phoneNumber, "CN");
            }
            if (numberUtil == null) return false;
            // Example: "+86" plus "13800000000" parses to "86-13800000000", the form
            // setPhoneNumber splits.
            phoneNumber = numberUtil.getCountryCode() + "-" + numberUtil.getNationalNumber();
        } catch (NumberParseException ex) {
            Logger.logException(ex);
            // On a parse failure phoneNumber keeps the raw trimmed text from the field.
            return false;
        }
        return true;
    }
}

// Stand-in for the OTP view library (com.mukesh otpview): told when all 6 digits are typed.
package com.mukesh;

public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}

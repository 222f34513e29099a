package official.pie.com.pie_official;

/**
 * The service request form, storing a calibration request.
 */
public class CalibrationRequestActivity extends ServiceRequestActivity {
    {
        requestCollection = "calibration_request";
        notificationType = "2";
        requestResult = 1002;
        requestTitle = R.string.calibration_request;
    }
}

package official.pie.com.pie_official;

/**
 * The service request form, storing a quotation request.
 */
public class QuotationRequestActivity extends ServiceRequestActivity {
    {
        requestCollection = "quotation_request";
        notificationType = "1";
        requestResult = 1001;
        requestTitle = R.string.quotation_request;
    }
}

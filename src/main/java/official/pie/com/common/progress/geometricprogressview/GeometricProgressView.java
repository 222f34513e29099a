/*
 * Serves as a stock ProgressBar forced into indeterminate mode after its XML attributes are
 * applied, so a layout cannot turn it into a fixed-value bar.
 */
package official.pie.com.common.progress.geometricprogressview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate progress view.
 */
public class GeometricProgressView extends ProgressBar {

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}

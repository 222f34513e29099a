package official.pie.com.pie_official;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen of the app.
 */
public class MasterActivity extends AppCompatActivity {
}

/*
 * Fills the user_notification collection with thirteen notes and opens NotificationListActivity.
 * It checks which notes are listed and in what order, each note's body and date, and that the
 * unread status is reset.
 */
package official.pie.com.pie_official;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import official.pie.com.common.SharedPreferenceHelper;

/** The user's notifications from the Firestore stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void listsNewestTenOfTypeOneOrTheUsersEmailAndMarksThemRead() {
        Application app = RuntimeEnvironment.getApplication();
        // The time in nanoseconds makes the address unique, so notes left in the store by earlier
        // runs cannot match this user.
        String email = "reader" + System.nanoTime() + "@example.com";
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(app);
        preferences.saveSharedValue("email", email);
        // Day d of January 2100, noon UTC: the newest documents of the store. Days 4 and 10 are
        // the user's, 11 another user's, 12 of type 2, the rest of type 1 (day 0 the oldest, the 11th match).
        for (int day = 0; day <= 12; day++) {
            String type = day == 4 || day == 10 ? email : day == 11 ? "someone@example.com" : day == 12 ? "2" : "1";
            Map<String, Object> note = new HashMap<>();
            note.put("type", type);
            note.put("title", "Note " + day);
            note.put("short_desc", "Short");
            note.put("long_desc", "Body of note " + day);
            // One day is 86400 seconds, so day 10 falls on 11 January and day 1 on 2 January, as
            // the date checks expect.
            note.put("notification_date", new Timestamp(4102488000L + day * 86400L, 0));
            FirebaseFirestore.getInstance().collection("user_notification").add(note);
        }

        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        TestSupport.waitFor(() -> list.getAdapter() != null);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(TestSupport.text(TestSupport.row(list, i), R.id.txtName));
        }
        // Days 0 to 10 match (11 notes), and the limit of ten newest drops day 0.
        assertEquals("[Note 10, Note 9, Note 8, Note 7, Note 6, Note 5, Note 4, Note 3, Note 2, Note 1]", titles.toString());
        View newest = TestSupport.row(list, 0);
        assertEquals("Body of note 10", TestSupport.text(newest, R.id.txtPosition));
        assertEquals("11-01-2100", TestSupport.text(newest, R.id.txtDate));
        assertEquals("02-01-2100", TestSupport.text(TestSupport.row(list, 9), R.id.txtDate));
        // Opening the list sets notification_count_status to "no".
        assertEquals("no", preferences.getSharedValue("notification_count_status"));
    }
}

/*
 * Loads up to ten notifications from the Firestore collection "user_notification" and shows them
 * in a vertical RecyclerView. onCreate must find the views before the query starts, because the
 * query's callback toggles the progress view and the list. The callback turns each document into a
 * NotificationBean, appends it to dataList, and then attaches one adapter over the whole list. Any
 * completed query, whether it succeeded or failed, stores "no" under "notification_count_status".
 */
package official.pie.com.pie_official;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import official.pie.com.adapter.NotificationAdapter;
import official.pie.com.bean.NotificationBean;
import official.pie.com.common.AlertMessage;
import official.pie.com.common.CommonUtils;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.common.progress.geometricprogressview.GeometricProgressView;

public class NotificationListActivity extends MasterActivity {

    private RecyclerView recyclerView;
    NotificationAdapter notificationAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private GeometricProgressView progress;


    FirebaseFirestore db ;
    private SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Filled only by the query callback and then handed to the adapter. It is appended to and
     * never cleared, and the query runs once per onCreate.
     */
    private ArrayList<NotificationBean> dataList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        // setSupportActionBar must come before the getSupportActionBar calls that follow it, or
        // those calls have no bar to act on.
        setToolbar();

        init();
        // Must run before setRecyclerView and getNotificationList, which both use recyclerView and
        // progress.
        findViewByID();
        setRecyclerView();
        getNotificationList();
    }

    /**
     * Stores "no" as the notification status flag. The query callback calls this on every
     * completed fetch, before it checks whether the fetch succeeded.
     */
    private void saveAllNotifiacationRead(){
        sharedPreferenceHelper.saveSharedValue("notification_count_status","no");
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_notifications));
    }

    private void init() {
        sharedPreferenceHelper = new SharedPreferenceHelper(NotificationListActivity.this);

        db = FirebaseFirestore.getInstance();
    }

    /**
     * The message is not shown. Only the indicator is swapped in for the list while loading.
     */
    private void showProgress(String msg) {
        progress.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void hideProgress() {
        progress.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }


    private void findViewByID() {

        recyclerView = findViewById(R.id.my_recycler_view);

        progress = findViewById(R.id.progress);

    }

    private String getText(TextInputEditText text) {
        return text.getText().toString().trim();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            NotificationListActivity.this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getNotificationList(){
        // When offline, only an alert is shown and no retry is offered. onCreate is the only
        // caller, so the list stays empty for this instance.
        if (!new CommonUtils().isNetworkConnected(NotificationListActivity.this)) {
            new AlertMessage(NotificationListActivity.this,
                    getString(R.string.no_internet_title),
                    getString(R.string.no_internet_body),
                    NotificationListActivity.this).show();
        } else {
            showProgress(getString(R.string.loading));
            // Matches documents whose "type" is "1" or equals the stored email, newest
            // notification_date first, capped at 10 results.
            db.collection("user_notification")
                    .whereIn("type", Arrays.asList("1", sharedPreferenceHelper.getSharedValue("email")))
                     .orderBy("notification_date", Query.Direction.DESCENDING)
                    .limit(10L)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {

                            // Runs before the success check, so the status flag is saved and the
                            // list made visible even when the fetch fails.
                            saveAllNotifiacationRead();
                            hideProgress();

                            if (task.isSuccessful()) {
                                Log.e("TAG", "999999999 " + task.getResult().size());
                                for (QueryDocumentSnapshot document : task.getResult()) {

                                    Log.e("TAG", document.getId() + " => " + document.getData());

                                    Map<String, Object> docData = document.getData();

                                    NotificationBean bean = new NotificationBean();

                                    bean.setTitle(docData.get("title").toString());
                                    bean.setShortDesc(docData.get("short_desc").toString());
                                    bean.setLongDesc(docData.get("long_desc").toString());

                                    // Keeps the longer of the two texts as the description, and a
                                    // tie goes to short_desc. For example, a 40-character
                                    // short_desc and a 25-character long_desc give the short one.
                                    if(docData.get("short_desc").toString().length() >= docData.get("long_desc").toString().length()){
                                        bean.setDescrition(docData.get("short_desc").toString());
                                    }else {
                                        bean.setDescrition(docData.get("long_desc").toString());
                                    }

                                    try {
                                        // Takes the text between the first "=" and the next "," as
                                        // a count of seconds. For example, "x=1600000000, y" gives
                                        // 1600000000, which becomes 1600000000000 ms below.
                                        String date = docData.get("notification_date").toString().split("=")[1].split(",")[0];

                                        Log.e("date", date);

                                        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

                                        Date netDate = new Date( Long.parseLong(date)*1000L);

                                        bean.setDate(format.format(netDate));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    dataList.add(bean);
                                }

                                // The adapter is created once after the loop. On failure none is
                                // set, so the list stays empty.
                                setNotificationAdapter();


                            } else {
                                Log.e("TAG", "Error getting documents: ", task.getException());
                            }
                        }
                    });

        }
    }


    private void setRecyclerView() {
        layoutManager = new LinearLayoutManager(NotificationListActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    private void setNotificationAdapter() {
        notificationAdapter = new NotificationAdapter(dataList, NotificationListActivity.this, NotificationListActivity.this);
        recyclerView.setAdapter(notificationAdapter);
    }

}

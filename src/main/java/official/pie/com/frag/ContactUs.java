/*
 * Builds a contact screen that loads banner images and then an employee list through two GET
 * requests, and sets tap actions on the phone and link rows. onCreateView finds the views, creates
 * the helpers and the banner adapter, starts the banner request and sets the click listeners. The
 * employee request starts once the banner request succeeds, fails or finds no network. Banner
 * pages go into a ViewPager that a Timer moves forward through a Handler, and employee entries
 * fill a RecyclerView. A failure shows a retry dialog whose id tells onConfirmationCompleteRetry
 * which request to repeat. Calls need the CALL_PHONE permission, and a number asked for before it
 * is granted is kept and dialled once the permission is given.
 */
package official.pie.com.frag;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import official.pie.com.adapter.EmployAdapter;
import official.pie.com.adapter.ViewPagerAdapter;
import official.pie.com.bean.EmployBean;
import official.pie.com.common.CommonUtils;
import official.pie.com.common.ConfirmationAlertRetry;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.common.progress.geometricprogressview.GeometricProgressView;
import official.pie.com.pie_official.R;
import official.pie.com.volleyRequest.SingletonRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contact screen: a banner carousel and an employee list, both fetched from a sheet endpoint, plus
 * tap-to-call and link rows. Retry dialogs use dialog id 1 for banners and 2 for employees.
 */
public class ContactUs extends Fragment implements ConfirmationAlertRetry.ConfirmationInterfaceRetry {
    private TextView txtMobileNumber, txtTollFree, txtPhoneNumber, txtCompanyUrl;
    private SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Shared queue from SingletonRequestQueue.getInstance(), set in init before any request is
     * added to it.
     */
    private SingletonRequestQueue requestQueue;
    private ViewPager viewPager;
    private DotsIndicator dotsIndicator;
    /**
     * Created by startSchedule, which first stops the previous one, and stopped by cancelTimer
     * from onDestroy.
     */
    Timer timer;
    /**
     * Index of the next page the auto-scroll shows; update moves it forward and resets it to 0
     * once it reaches NUM_PAGES.
     */
    int currentPage = 0;
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    /**
     * Time between page changes in milliseconds, so with three pages a full cycle takes 9 seconds.
     */
    final long PERIOD_MS = 3000;
    /**
     * Page count at which the auto-scroll wraps; setAdapter replaces this 3 with the adapter's
     * count before the timer starts.
     */
    int NUM_PAGES = 3;
    /**
     * Spinner shown while banners load, hidden again by setCompanyImage or by the banner error
     * handler.
     */
    private GeometricProgressView companyProgess;
     /**
      * Holds one page for each non-blank banner link; created once in init and filled by
      * addCompanyImage, so every banner load adds to the same adapter.
      */
     ViewPagerAdapter companyAdapter = null;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private GeometricProgressView employProgress;
    /**
     * Reused for every employee load: parseEmployeJson clears it first, and the adapter is given
     * this same list.
     */
    private ArrayList<EmployBean> dataList = new ArrayList<>();
    EmployAdapter employAdapter;
    /**
     * Both are built in handler(); the timer posts update through handler so that pager changes
     * run on the handler's thread and not on the timer thread.
     */
    Handler handler;
    Runnable update;
    /**
     * Number from the last callAction, kept so it can be dialled again after a permission request
     * is answered.
     */
    private String lastNumber = "";

    public ContactUs() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        // Views must be found and init must run before the banner request, because that request
        // changes the pager and spinner views and is queued on requestQueue.
        findViewByIds(view);
        init();
        hitGetCompanyImage();
        setOnClick();
        return view;
    }

    /**
     * Runs after every parse attempt, whether it succeeded or not. With at least one page it shows
     * the carousel, binds the adapter and starts auto-scroll; with none it hides the pager, dots
     * and spinner together.
     */
    private void setCompanyImage() {
        if (companyAdapter.getCount() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            dotsIndicator.setVisibility(View.VISIBLE);
            companyProgess.setVisibility(View.GONE);
            setAdapter();
            handler();
            startSchedule();
        } else {
            viewPager.setVisibility(View.GONE);
            dotsIndicator.setVisibility(View.GONE);
            companyProgess.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        sharedPreferenceHelper = new SharedPreferenceHelper(getActivity());
        requestQueue = SingletonRequestQueue.getInstance();
        // Uses the child fragment manager because its pages are fragments nested inside this one.
        companyAdapter = new ViewPagerAdapter(getChildFragmentManager());
    }

    private void findViewByIds(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        dotsIndicator = (DotsIndicator) view.findViewById(R.id.dots_indicator);
        companyProgess = (GeometricProgressView) view.findViewById(R.id.companyProgess);
        txtCompanyUrl = (TextView) view.findViewById(R.id.txtCompanyUrl);
        txtTollFree = (TextView) view.findViewById(R.id.txtTollFree);
        txtPhoneNumber = (TextView) view.findViewById(R.id.txtPhoneNumber);
        txtMobileNumber = (TextView) view.findViewById(R.id.txtMobileNumber);
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        employProgress = (GeometricProgressView) view.findViewById(R.id.employProgress);
    }

    private void setOnClick() {
        // The toll-free, phone and mobile rows all dial the same string resource,
        // toll_free_number_call.
        txtTollFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAction(getString(R.string.toll_free_number_call));
            }
        });
        txtCompanyUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils commonUtils=new CommonUtils();
                commonUtils.openURL(getActivity(),"https://"+getString(R.string.company_url));
            }
        });
        txtPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAction(getString(R.string.toll_free_number_call));
            }
        });
        txtMobileNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAction(getString(R.string.toll_free_number_call));
            }
        });
    }

    /**
     * Stores the number first so that, if permission has to be requested,
     * onRequestPermissionsResult can call back here with it; dialling happens only when
     * isPermissionGranted returns true.
     */
    public void callAction(String number){
        lastNumber=number;
      if (isPermissionGranted()){
          CommonUtils commonUtils=new CommonUtils();
          commonUtils.call(number,getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1001 && resultCode == 3333) {
            Bundle bundle = data.getExtras();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true at once. From API 23 on
     * it checks CALL_PHONE; if that is missing it requests it with request code 1 and returns
     * false, and the permission callback places the call instead.
     */
    public boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG","Permission is granted");
                return true;
            } else {
                Log.v("TAG","Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        }
        else {
            Log.v("TAG","Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. A grant in the first slot replays callAction with
        // lastNumber, which now passes the permission check and dials.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity(), "Permission granted", Toast.LENGTH_SHORT).show();
            callAction(lastNumber);
        } else {
            Toast.makeText(getActivity(), "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps one link in an ImageFragment whose arguments carry it under img_path; every page gets
     * the title "1".
     */
    private void addCompanyImage(String img_path) {
        ImageFragment fragInfo = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("img_path", img_path);
        fragInfo.setArguments(args);
        companyAdapter.addFragment(fragInfo, "1");
    }

    private void setAdapter() {
        // Must be set here, before startSchedule, so the auto-scroll wraps at the real page count.
        NUM_PAGES = companyAdapter.getCount();
        viewPager.setAdapter(companyAdapter);
        dotsIndicator.setViewPager(viewPager);
    }

    private void handler() {
        // new Handler() binds to the looper of the thread that calls it, which is the thread
        // running setCompanyImage.
        handler = new Handler();
        // Shows the current banner page and moves on, wrapping back to the first page
        update = new Runnable() {
            public void run() {
                // Example with NUM_PAGES 3: the ticks show pages 0, 1 and 2; then currentPage is
                // 3, it is reset to 0, and page 0 shows again.
                if (currentPage >= NUM_PAGES) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage, true);
                currentPage++;
            }
        };
    }

    private void startSchedule() {
        // TimerTask runs off the UI thread, so it only posts update to handler rather than
        // touching the pager itself. A timer from an earlier load is stopped first.
        cancelTimer();
        timer = new Timer(); // This will create a new Thread
        // The first post comes after DELAY_MS (500 ms), then one every PERIOD_MS (3000 ms) until
        // cancelTimer runs.
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(update);
            }
        }, DELAY_MS, PERIOD_MS);
    }

    /**
     * Stops all future runs of the timer but leaves the field non-null; calling cancel again on a
     * cancelled Timer has no effect.
     */
    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops further page changes from being posted once the fragment is
        // destroyed.
        cancelTimer();
    }

    private void hitGetCompanyImage() {
        // With no activity it returns at once, and in that case the employee request is not
        // started either.
        if (getActivity() == null) return;
        CommonUtils commonUtils = new CommonUtils();
        // When offline, retry dialog 1 is shown and the employee fetch is still tried. That
        // fetch shows its own offline dialog.
        if (!commonUtils.isNetworkConnected(getActivity())) {
            ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.no_internet_title),
                    getString(R.string.no_internet_body), this, this, 1);
            confirmationAlertRetry.show();
            hitGetEmploye();
            return;
        }
        // Pager and dots stay hidden behind the spinner until setCompanyImage decides what to
        // show.
        viewPager.setVisibility(View.GONE);
        dotsIndicator.setVisibility(View.GONE);
        companyProgess.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?id=YOUR_SHEET_ID&sheet=CompanyImage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", response);
                        // parseCompanyJson also starts the employee request once the banners are
                        // handled.
                        parseCompanyJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", "Errrorfhhh");
                // Nothing is shown once the screen is left.
                if (!isAdded()) return;
                companyProgess.setVisibility(View.GONE);
                // The employee request starts before the dialog appears, so the list still loads
                // when the banners fail.
                hitGetEmploye();
                // A TimeoutError gets the slow-connection dialog. A 401 and every other failure
                // get the same server-error dialog, all with id 1.
                if (error instanceof TimeoutError) {
                    ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.internet_slow),
                            getString(R.string.internet_slow_msg), ContactUs.this, ContactUs.this, 1);
                    confirmationAlertRetry.show();
                } else {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        try {
                            // If showing the dialog throws, the catch builds and shows the same
                            // dialog a second time.
                            ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.server_erro),
                                    getString(R.string.server_error_msg),
                                    ContactUs.this, ContactUs.this, 1);
                            confirmationAlertRetry.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.server_erro),
                                    getString(R.string.server_error_msg),
                                    ContactUs.this, ContactUs.this, 1);
                            confirmationAlertRetry.show();
                        }
                    } else {
                        ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.server_erro),
                                getString(R.string.server_error_msg),
                                ContactUs.this, ContactUs.this, 1);
                        confirmationAlertRetry.show();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("client_id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        // Allows 33 seconds per attempt with zero automatic retries, so one timeout reaches the
        // error handler and the user chooses whether to retry through the dialog.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(33000, //set_timeout
                0,//no_retry
                0.0f));
        requestQueue.addToRequestQueue(stringRequest, "getCompanyImage");
    }

    /**
     * Expects an object holding a CompanyImage array whose entries each have Image_Link. For
     * example, links "a", " " and "b" give two pages, because the middle one trims to empty. Bad
     * JSON or a missing key ends the loop and keeps the pages added so far, and the carousel setup
     * and employee request still follow.
     */
    private void parseCompanyJson(String data) {
        try {
            JSONObject jObj = new JSONObject(data);
            JSONArray jsonArray = jObj.getJSONArray("CompanyImage");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String   Image_link = jsonObject.getString("Image_Link").trim();
                if (Image_link.length() != 0) {
                    addCompanyImage(jsonObject.getString("Image_Link").trim());}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setCompanyImage();
        hitGetEmploye();
    }

    /**
     * result is the button (1 for Retry) and dialogRetryId the dialog's id: Retry on dialog 1
     * re-fetches the banners, and on dialog 2 the employee list.
     */
    @Override
    public void onConfirmationCompleteRetry(int result,int dialogRetryId) {
        // Any other button, or any other dialog id, does nothing.
        if (dialogRetryId == 1 && result==1) {
            hitGetCompanyImage();
        } else if( result==1&&dialogRetryId == 2){
            hitGetEmploye();
        }
    }

    /**
     * Same guard and offline handling as the banner fetch, but with dialog id 2 and no
     * follow-up request.
     */
    private void hitGetEmploye() {
        if (getActivity() == null) return;
        CommonUtils commonUtils = new CommonUtils();
        if (!commonUtils.isNetworkConnected(getActivity())) {
            ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.no_internet_title),
                    getString(R.string.no_internet_body), this, this, 2);
            confirmationAlertRetry.show();
            return;
        }
        // The list is hidden while loading and shown again only by parseEmployeJson when it yields
        // entries; after a failure it stays hidden.
        recyclerView.setVisibility(View.GONE);
      employProgress.setVisibility(View.VISIBLE);
        Log.e("send Detail", " url " + "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?id=YOUR_SHEET_ID&sheet=EmployeImage");
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?id=YOUR_SHEET_ID&sheet=EmployeImage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", response);
                        parseEmployeJson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", "Errrorfhhh");
                if (!isAdded()) return;
                employProgress.setVisibility(View.GONE);
                // Same three-way choice as the banner error handler, but with dialog id 2.
                if (error instanceof TimeoutError) {
                    ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.internet_slow),
                            getString(R.string.internet_slow_msg), ContactUs.this, ContactUs.this, 2);
                    confirmationAlertRetry.show();
                } else {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        try {
                            ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.server_erro),
                                    getString(R.string.server_error_msg),
                                    ContactUs.this, ContactUs.this, 2);
                            confirmationAlertRetry.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.server_erro),
                                    getString(R.string.server_error_msg),
                                    ContactUs.this, ContactUs.this, 2);
                            confirmationAlertRetry.show();
                        }
                    } else {
                        ConfirmationAlertRetry confirmationAlertRetry = new ConfirmationAlertRetry(getActivity(), getString(R.string.server_erro),
                                getString(R.string.server_error_msg),
                                ContactUs.this, ContactUs.this, 2);
                        confirmationAlertRetry.show();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("client_id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(33000, //set_timeout
                0,//no_retry
                0.0f));
        requestQueue.addToRequestQueue(stringRequest, "getEmployImage");
    }
    /**
     * Expects an EmployeImage array whose entries each carry Email, Image_Link, Mobile, Name and
     * Position. The list is cleared first so a reload does not duplicate rows. A missing key or
     * bad JSON ends the loop, and the entries read before it are kept.
     */
    private void parseEmployeJson(String data) {
        try {
            if (dataList.size() > 0) {
                dataList.clear();
            }
            JSONObject jObj = new JSONObject(data);
            JSONArray jsonArray = jObj.getJSONArray("EmployeImage");
            for (int i = 0; i < jsonArray.length(); i++) {
                EmployBean employBean = new EmployBean();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                employBean.setEmail(jsonObject.getString("Email").trim());
                employBean.setImageLink(jsonObject.getString("Image_Link").trim());
                employBean.setMobile(jsonObject.getString("Mobile").trim());
                employBean.setName(jsonObject.getString("Name").trim());
                employBean.setPosition(jsonObject.getString("Position").trim());
                dataList.add(employBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The spinner is hidden whether or not parsing succeeded.
        employProgress.setVisibility(View.GONE);
        if (dataList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            // The layout manager and adapter are rebuilt on each load that yields entries; the
            // adapter gets the shared dataList and this fragment.
            setRecyclerView();
            setEmployAdapter();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void setRecyclerView() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private void setEmployAdapter() {
        employAdapter = new EmployAdapter(dataList, getActivity(), this);
        recyclerView.setAdapter(employAdapter);
    }

}

/*
 * Runs a startup chain before the splash closes: it fetches the MenuItem sheet, then the Dashboard
 * sheet, pulls video ids out of the dashboard, fetches those videos' details from the YouTube Data
 * API, and caches each result in shared preferences. Each step calls the next one from its success
 * listener. A failure shows a retry dialog tagged with an id, and onConfirmationCompleteRetry uses
 * that id to run the failed step again. The videoIds field keeps the last id list so a YouTube
 * retry can resend the same request. When the chain ends, it opens a referred video, the home
 * screen or login, depending on stored flags.
 */
package official.pie.com.pie_official;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import official.pie.com.common.CommonUtils;
import official.pie.com.common.ConfirmationAlertRetry;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.volleyRequest.SingletonRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the retry callback so every failure dialog built here reports the user's choice back
 * to this activity.
 */
public class SplashScreen extends MasterActivity implements ConfirmationAlertRetry.ConfirmationInterfaceRetry {
    private SingletonRequestQueue requestQueue;
    /**
     * Comma-separated ids last passed to callYouTubeAPIdata, kept so that retry id 2 can repeat
     * the YouTube call without fetching the dashboard again.
     */
    private String videoIds = "";
    private SharedPreferenceHelper sharedPreferenceHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        requestQueue = SingletonRequestQueue.getInstance();
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        // The requests are asynchronous, so the storage permission prompt is raised at once and
        // can appear while the menu request is still in flight.
        hitMenuItem();
        isStoragePermissionGranted();

    }

    private void hitMenuItem() {
        // When offline, no request is sent and only the id 10 dialog appears, so the chain stops
        // until the user retries.
        boolean checkInternet = new CommonUtils().isNetworkConnected(this);
        if (checkInternet) {

            String url = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?id=YOUR_SHEET_ID&sheet=MenuItem";

            Log.e("send Detail", " url " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("Response MENu", response);
                            sharedPreferenceHelper.saveSharedValue("menuData",response);
                            hitMainSheet();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // The dashboard fetch goes ahead even when the menu request fails, and the id
                    // 10 dialog is shown as well. Choosing retry reruns hitMenuItem, which calls
                    // hitMainSheet again whether it succeeds or fails.
                    hitMainSheet();
                    Log.e("Error.Response", "Errrorfhhh" + error.getMessage());
                    // Timeouts get the slow-connection dialog, and every other failure gets the
                    // server-error dialog with the same id 10.
                    if (error instanceof TimeoutError) {
                        new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.internet_slow),
                                getString(R.string.internet_slow_msg), SplashScreen.this, SplashScreen.this, 10).show();

                    } else {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            try {
                                new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.server_erro),
                                        getString(R.string.server_error_msg), SplashScreen.this, SplashScreen.this, 10).show();


                            } catch (Exception ex) {
                                ex.printStackTrace();
                                new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.server_erro),
                                        getString(R.string.server_error_msg), SplashScreen.this, SplashScreen.this, 10).show();

                            }
                        } else {
                            new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.server_erro),
                                    getString(R.string.server_error_msg), SplashScreen.this, SplashScreen.this, 10).show();


                        }
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // A client_id header is attached to the request.
                    Map<String, String> params = new HashMap<>();
                    params.put("client_id","YOUR_CLIENT_ID");
                    return params;
                }
            };
            // The initial timeout is 33000 ms, with 3 retries and a backoff multiplier of 0, so
            // the timeout never grows. Volley makes up to 4 attempts of 33 s each, roughly 132 s
            // in the worst case, before the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(11000 * 3,
                    3,
                    0));
            // Both sheet requests are queued under the same tag.
            requestQueue.addToRequestQueue(stringRequest, "getRestaurantProfile");
        } else {
            new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.no_internet_title),
                    getString(R.string.no_internet_body), SplashScreen.this, SplashScreen.this, 10).show();

        }
    }

    private void hitMainSheet() {
        boolean checkInternet = new CommonUtils().isNetworkConnected(this);
        if (checkInternet) {

            String url = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?id=YOUR_SHEET_ID&sheet=Dashboard";

            Log.e("send Detail", " url " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("Response", response);
                            // The raw dashboard JSON is stored under "data" before parsing. An
                            // empty id list skips the YouTube call and goes straight to routing.
                            sharedPreferenceHelper.saveSharedValue("data", response);
                            String videoId = parseJson(response);

                            callYouTubeAPIdata(videoId);


                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike a menu failure, nothing moves on from here, so the splash stays open
                    // until the id 1 dialog is answered.
                    Log.e("Error.Response", "Errrorfhhh" + error.getMessage());
                    if (error instanceof TimeoutError) {
                        new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.internet_slow),
                                getString(R.string.internet_slow_msg), SplashScreen.this, SplashScreen.this, 1).show();

                    } else {
                        if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            try {
                                new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.server_erro),
                                        getString(R.string.server_error_msg), SplashScreen.this, SplashScreen.this, 1).show();


                            } catch (Exception ex) {
                                ex.printStackTrace();
                                new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.server_erro),
                                        getString(R.string.server_error_msg), SplashScreen.this, SplashScreen.this, 1).show();

                            }
                        } else {
                            new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.server_erro),
                                    getString(R.string.server_error_msg), SplashScreen.this, SplashScreen.this, 1).show();


                        }
                    }

                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("client_id","YOUR_CLIENT_ID");
                    return params;
                }
            };
            // This uses the same constant 33 s, four-attempt policy as the menu request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(11000 * 3,
                    3,
                    0));
            requestQueue.addToRequestQueue(stringRequest, "getRestaurantProfile");
        } else {
            new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.no_internet_title),
                    getString(R.string.no_internet_body), SplashScreen.this, SplashScreen.this, 1).show();

        }

    }

    private void startMainActivity() {
        // checkForInstallRefer returns false when it has already started the video player, which
        // keeps this method from launching a second screen.
        if(checkForInstallRefer()) {
            // Any stored login value other than "yes" sends the user to LoginActivity.
            if (sharedPreferenceHelper.getSharedValue("login").equals("yes")) {
                startActivity(new Intent(SplashScreen.this, HomeAcitivty.class));
                finish();
            } else {
                startActivity(new Intent(SplashScreen.this, LoginActivity.class));
                finish();
            }
        }
    }

    // Retry ids: 1 = dashboard sheet, 2 = YouTube details, 10 = menu sheet
    @Override
    public void onConfirmationCompleteRetry(int result, int dialogRetryId) {
        // Only result 1 reruns a step. Any other result leaves the splash open with no request
        // pending.
        if (dialogRetryId == 1 && result == 1) {
            hitMainSheet();
        } else if (result == 1 && dialogRetryId == 2) {
            callYouTubeAPIdata(videoIds);
        }
        else if(result == 1 && dialogRetryId == 10){
            hitMenuItem();
        }
    }

    private String parseJson(String responseJson) {

        // This local shadows the field. The field is set later, in callYouTubeAPIdata.
        String videoIds = "";
        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            JSONArray dashboardArray = jsonObject.getJSONArray("Dashboard");
            for (int i = 0; i < dashboardArray.length(); i++) {
                JSONObject resobj = dashboardArray.getJSONObject(i);
                // Rows whose Videos value is blank are skipped, and the other values are trimmed
                // and joined with commas. For example, rows "a", " " and "b " give "a,b".
                if (resobj.getString("Videos").trim().length() != 0) {
                    if (videoIds.length() == 0) {
                        videoIds = resobj.getString("Videos").trim();
                    } else {
                        videoIds = videoIds.trim() + "," + resobj.getString("Videos").trim();
                    }

                }

            }

        } catch (Exception e) {
            // A row without Videos or malformed JSON ends the loop, but the ids gathered so far
            // are still returned. A response that cannot be parsed at all gives "", which skips
            // the YouTube step.
            e.printStackTrace();
        }
        return videoIds;
    }

    private void callYouTubeAPIdata(String videoIds) {
        // The list is stored before the branch so that retry id 2 can pass the same list back in.
        this.videoIds = videoIds;
        if (videoIds.length() == 0) {
            startMainActivity();
        } else {

            // The comma list is appended as the id parameter, asking for the snippet and
            // statistics parts of each listed video.
            String url = "https://www.googleapis.com/youtube/v3/videos?part=snippet,statistics&maxResults=50&key=YOUR_YOUTUBE_API_KEY&id=" + videoIds;

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Routing follows the parse even if parseVideoData stopped partway, so
                            // some videos may have no cached details.
                            parseVideoData(response);
                            startMainActivity();

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("Error", "errro " + error.getMessage());

                            // Every YouTube failure, including a timeout, shows the server-error
                            // dialog with id 2.
                            new ConfirmationAlertRetry(SplashScreen.this, getString(R.string.server_erro),
                                    getString(R.string.server_error_msg), SplashScreen.this, SplashScreen.this, 2).show();

                        }
                    });

            // The timeout starts at 11000 ms with 2 retries and the default backoff multiplier of
            // 1. Each retry adds the current timeout times the multiplier, so attempts wait 11 s,
            // 22 s, then 44 s.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(11000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.addToRequestQueue(jsonObjectRequest, "getVideoDetail");
        }
    }


    private void parseVideoData(JSONObject responseJson) {

        try {
            JSONArray itemArray = responseJson.getJSONArray("items");
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject resobj = itemArray.getJSONObject(i);
                String video_id = resobj.getString("id").trim();
                Log.e("video", "video id " + video_id);
                JSONObject snippet = resobj.getJSONObject("snippet");
                String title = snippet.getString("title");


                // Cache keys are the video id plus a suffix: "_T" for the title, "_D" for the
                // description and "_I" for the medium thumbnail URL. For id "abc", the title is
                // saved under "abc_T".
                sharedPreferenceHelper.saveSharedValue(video_id + "_T", title);
                String des = snippet.getString("description");
                sharedPreferenceHelper.saveSharedValue(video_id + "_D", des);
                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                JSONObject mediumpath = thumbnails.getJSONObject("medium");
                String imagePath = mediumpath.getString("url");
                sharedPreferenceHelper.saveSharedValue(video_id + "_I", imagePath);

            }
        } catch (Exception e) {
            // A missing field stops the loop here, but values already saved for earlier items stay
            // in preferences.
            e.printStackTrace();
        }


    }

    public boolean isStoragePermissionGranted() {
        // Runtime permission checks apply only from API 23 (M) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                return true;
            } else {

                // Request code 1 routes the answer to onRequestPermissionsResult. onCreate ignores
                // the returned boolean, so startup continues whether or not the permission is
                // granted.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // grantResults can be empty if the prompt is interrupted, and the index 0 read then
            // throws into the catch below. A grant does nothing and a denial is only logged.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Log.e("Permission", "Permission not granted");
            }


        } catch (Exception ex) {
            ex.printStackTrace();

        }

    }

    private boolean checkForInstallRefer() {

        try{

            //chek ifReferes URl
            if(sharedPreferenceHelper.getSharedValue("isReferrer").equals("yes")){
                // The flag is reset before launching, so a referral opens the player only once,
                // and later starts route normally.
                sharedPreferenceHelper.saveSharedValue("isReferrer","no");
                //get the video id
                String videoid= sharedPreferenceHelper.getSharedValue("videoId");
                // Finishing the splash first keeps it out of the back stack under the player.
                finish();
                Intent intent= new Intent(SplashScreen.this,VideoPlayer.class);
                intent.putExtra("video_id",videoid);
                // The player receives the stored id under "video_id" and "from_notification" set
                // to "1".
                intent.putExtra("from_notification","1");
                startActivity(intent);
                return false;


            }
        }catch (Exception ex){

        }

        // True is also returned when reading the flag throws, so any error falls back to the
        // normal home or login routing.
        return true;
    }
}

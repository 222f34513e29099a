/*
 * Loads one sheet of product rows from a spreadsheet web script and shows them as a list, with an
 * auto-scrolling image carousel above it, and fills in video titles, descriptions and thumbnails
 * from the YouTube Data API. Control runs from onCreate to hitMenuItem to parseSheetData, which
 * builds dataList and gathers the ids of videos with no cached thumbnail into videoIds.
 * callYouTubeAPIdata then caches those details in shared preferences and parses the stored sheet
 * response a second time, so the list is built from the cache. The isYoutubeCalled flag and the
 * videoIds string are the state that switches parseSheetData between its two passes. Brochure PDFs
 * are downloaded once and then opened from storage.
 */
package official.pie.com.pie_official;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import official.pie.com.adapter.HomeAdapter;
import official.pie.com.adapter.ViewPagerAdapter;
import official.pie.com.bean.HomeBean;
import official.pie.com.bean.MultiMediaBean;
import official.pie.com.common.AppConstants;
import official.pie.com.common.CommonUtils;
import official.pie.com.common.ConfirmationAlertRetry;
import official.pie.com.common.DownloadTask;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.common.progress.geometricprogressview.GeometricProgressView;
import official.pie.com.frag.ImageFragment;
import official.pie.com.volleyRequest.SingletonRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuItemsActivity extends MasterActivity implements ConfirmationAlertRetry.ConfirmationInterfaceRetry, DownloadTask.DownloadCompleteInterface {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    HomeAdapter homeAdapter;
    /**
     * Rows shown by the RecyclerView; parseSheetData clears and refills it on each pass, and
     * notifyItem updates entries in place by index.
     */
    private ArrayList<HomeBean> dataList = new ArrayList<>();
    private SharedPreferenceHelper sharedPreferenceHelper;
    private GeometricProgressView companyProgess;
    private SingletonRequestQueue requestQueue;
    /**
     * Holds one ImageFragment per carousel image; it is created once in init and only grows,
     * because images are added only on the first parse pass.
     */
    ViewPagerAdapter companyAdapter = null;
    private ViewPager viewPager;
    private DotsIndicator dotsIndicator;
    Handler handler;
    Runnable update;
    Timer timer;
    /**
     * Index of the next carousel page to show; the update runnable wraps it to 0 when it reaches
     * NUM_PAGES.
     */
    int currentPage = 0;
    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;
    /**
     * Starts at 3 but is replaced by the real fragment count in setAdapterImage before the
     * carousel timer starts.
     */
    int NUM_PAGES = 3;
    private String sheetName = "";
    private String menuItemName = "";
    /**
     * Comma-separated ids of videos whose cached thumbnail is still "N/A", collected on the first
     * parse; an empty value after parsing means the list can be shown straight away.
     */
    private String videoIds = "";
    /**
     * Set once the YouTube response has arrived; from then on parseSheetData stops collecting
     * video ids and stops adding carousel images.
     */
    private boolean isYoutubeCalled = false;
    /**
     * Row index of the last brochure requested, so notifyItem can mark that row once the PDF is
     * available.
     */
    private int lastIndexDownload = 0;
    /**
     * The order matters: the toolbar must exist before getBunldeData sets its title, and views
     * must be found before setRecyclerView and hitMenuItem use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_item);
        setToolbar();
        init();
        findViewByID();
        getBunldeData();
        addTextChange();
        addClick();
        setRecyclerView();
        hitMenuItem();

    }

    /**
     * If the intent has no extras, the exception is swallowed and sheetName and menuItemName keep
     * their empty defaults, so the request asks for an empty sheet name.
     */
    private void getBunldeData() {
        try {
            Bundle b = getIntent().getExtras();
            sheetName =  b.getString("sheet_name");
            menuItemName = b.getString("menu_item_name");
            setToolbarTitle(menuItemName);
        } catch (Exception e) {
        }
    }

    private void setToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }


    private void init() {
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        companyAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        requestQueue = SingletonRequestQueue.getInstance();
    }

    /**
     * Hides the list, carousel and dots while a request runs; they come back separately through
     * setAdapter and setCompanyImage.
     */
    private void showProgress() {
        recyclerView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        dotsIndicator.setVisibility(View.GONE);
        companyProgess.setVisibility(View.VISIBLE);
    }

    /**
     * Only removes the spinner; the list and carousel stay hidden until their own setters make
     * them visible.
     */
    private void hideProgress() {
        companyProgess.setVisibility(View.GONE);
    }


    private void findViewByID() {
        recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        dotsIndicator = (DotsIndicator) findViewById(R.id.dots_indicator);
        companyProgess = (GeometricProgressView) findViewById(R.id.companyProgess);
    }


    private void setRecyclerView() {
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * A new HomeAdapter is built on every call, so the list shows the dataList of the latest parse
     * pass.
     */
    private void setAdapter() {
        homeAdapter = new HomeAdapter(dataList, this, this);
        recyclerView.setAdapter(homeAdapter);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private String getText(TextInputEditText editText) {
        return editText.getText().toString().trim();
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
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after the first parse, so the carousel, its dots and the timer only start when at
     * least one image fragment was added.
     */
    private void setCompanyImage() {
        if (companyAdapter.getCount() > 0) {
            viewPager.setVisibility(View.VISIBLE);
            dotsIndicator.setVisibility(View.VISIBLE);
            setAdapterImage();
            handler();
            startSchedule();
        } else {
            viewPager.setVisibility(View.GONE);
            dotsIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * The raw Drive file id is passed as "img_path"; ImageFragment receives the id, not a local
     * path.
     */
    private void addCompanyImage(String filePath) {
        ImageFragment imageFragment;

        imageFragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("img_path", filePath);
        imageFragment.setArguments(args);
        companyAdapter.addFragment(imageFragment, "1");
    }

    private void setAdapterImage() {
        NUM_PAGES = companyAdapter.getCount();
        viewPager.setAdapter(companyAdapter);
        dotsIndicator.setViewPager(viewPager);
    }

    /**
     * The runnable cycles pages in order; for example, with NUM_PAGES 3 it shows pages 0, 1, 2, 0,
     * 1 and so on.
     */
    private void handler() {
        handler = new Handler();
        update = new Runnable() {
            @Override
            public void run() {
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                viewPager.setCurrentItem(currentPage, true);
                currentPage++;
            }
        };
    }

    /**
     * The TimerTask fires off the UI thread, so it posts the page change through handler; the
     * first change comes after 500 ms and then one every 3000 ms.
     */
    private void startSchedule() {
        timer = new Timer(); // This will create a new Thread
        timer.schedule(new TimerTask() { // task to be scheduled
            @Override
            public void run() {
                handler.post(update);
            }
        }, DELAY_MS, PERIOD_MS);
    }

    /**
     * Stops further carousel ticks; any exception from cancel is ignored.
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
        // Cancelling here keeps the timer from posting page changes to a destroyed activity.
        cancelTimer();

    }

    /**
     * Without a connection it shows a retry dialog with id 1 and sends nothing; otherwise it shows
     * the spinner and requests the sheet.
     */
    private void hitMenuItem() {
        if (!new CommonUtils().isNetworkConnected(this)) {
            new ConfirmationAlertRetry(this, getString(R.string.no_internet_title), getString(R.string.no_internet_body), this, this, 1).show();
            return;
        }
        showProgress();
        // The sheet name is URL-encoded, so names with spaces or symbols still reach the script as
        // one query value.
        String urls = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec?id=YOUR_SPREADSHEET_ID&sheet="+Uri.encode(sheetName);
        Log.e("send Detail", " url " + urls);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, urls, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response MENu", response);
                // The raw response is stored so the second parse, after the YouTube call, can
                // reread it without another network request.
                sharedPreferenceHelper.saveSharedValue("menu_video_data", response);
                parseSheetData(response);
                setCompanyImage();
                // Runs even when videoIds is empty; its success handler still triggers the second
                // parse that builds the list from the cache.
                callYouTubeAPIdata(videoIds);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", "Errrorfhhh");
                hideProgress();
                // A timeout gets a "slow internet" message; every other error, including a 401,
                // gets the same server-error dialog, and all of them use retry id 1.
                if (error instanceof TimeoutError) {
                    new ConfirmationAlertRetry(MenuItemsActivity.this, getString(R.string.internet_slow), getString(R.string.internet_slow_msg), MenuItemsActivity.this, MenuItemsActivity.this, 1).show();
                } else {
                    if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        try {

                            new ConfirmationAlertRetry(MenuItemsActivity.this, getString(R.string.server_erro), getString(R.string.server_error_msg), MenuItemsActivity.this, MenuItemsActivity.this, 1).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            new ConfirmationAlertRetry(MenuItemsActivity.this, getString(R.string.server_erro), getString(R.string.server_error_msg), MenuItemsActivity.this, MenuItemsActivity.this, 1).show();
                        }
                    } else {
                        new ConfirmationAlertRetry(MenuItemsActivity.this, getString(R.string.server_erro), getString(R.string.server_error_msg), MenuItemsActivity.this, MenuItemsActivity.this, 1).show();
                    }
                }
            }
        }) {
            // Every sheet request carries this client_id header.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("client_id", "YOUR_CLIENT_ID");
                return headers;
            }
        };
        // Each attempt waits up to 33 seconds, with up to 3 retries; a backoff multiplier of 0
        // keeps the timeout the same for every retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(33000, 3, 0.0f));
        requestQueue.addToRequestQueue(stringRequest, "getMenuItem");
    }

    @Override
    public void onConfirmationCompleteRetry(int result, int dialogRetryId) {
        // dialogRetryId 1 comes from the sheet request dialogs and 2 from the YouTube dialog.
        // result 1 repeats that request.
        if (dialogRetryId == 1 && result == 1) {
            hitMenuItem();
        } else if (dialogRetryId == 2 && result == 1) {
            callYouTubeAPIdata(videoIds);
        }
    }


    /**
     * Turns the sheet JSON into HomeBean rows. On the first pass it also collects video ids to
     * fetch and adds carousel images; on the second pass, with isYoutubeCalled set, it only
     * rebuilds rows from cached video details.
     */
    private void parseSheetData(String data){
        // Clearing first makes the second pass replace the rows instead of appending duplicates.
        if(dataList.size()>0){
            dataList.clear();
        }

        try{
            JSONObject sheetObject  = new JSONObject(data);
            // The response is keyed by the sheet name; if that key is missing, getJSONArray throws
            // and the catch shows the retry dialog.
            JSONArray menuItemsArray = sheetObject.getJSONArray(sheetName);
            for (int i=0;i<menuItemsArray.length();i++){
                JSONObject rowObject = menuItemsArray.getJSONObject(i);
                HomeBean homeBean = new HomeBean();
                homeBean.setId(rowObject.getInt("Id"));
                homeBean.setViewType(1);
                homeBean.setTitle(rowObject.getString("Product_Title"));
                homeBean.setShortDesc(rowObject.getString("Product_Short_Description"));
                homeBean.setLongDesc(rowObject.getString("Product_Long_Description"));
                homeBean.setBrocherLink(rowObject.getString("Brochure"));
                // The brochure key is title, brochure_id string and row id; for example, Title
                // "Oven" and Id 7 give "Oven_<brochure_id>_7.pdf".
                String downloadedFile = sharedPreferenceHelper.getSharedValue(homeBean.getTitle()+"_"+getString(R.string.brochure_id)+"_"+homeBean.getId()+".pdf");
                homeBean.setBrocherName(homeBean.getTitle()+"_"+getString(R.string.brochure_id)+"_"+homeBean.getId()+".pdf");
                // A stored value of "N/A", or one shorter than 4 characters, counts as not
                // downloaded; onDownloadCompleted stores "downloaded_pdf_file", which passes this
                // test.
                if(downloadedFile.equals("N/A")||downloadedFile.length()<4){
                    homeBean.setBrocherDownloaded(false);
                }else{
                    homeBean.setBrocherDownloaded(true);
                }

                ArrayList<MultiMediaBean> videoList = new ArrayList<>();
                if(rowObject.getString("Videos").trim().length() != 0){
                    String[] videoIdArray = rowObject.getString("Videos").split("\\,");
                    for(int j=0;j<videoIdArray.length;j++){
                        // Entries of 3 characters or fewer after trimming are skipped. For
                        // example, "abc123, ,def456" yields two beans, with ids 0 and 2.
                        if(videoIdArray[j].trim().length()>3){
                            MultiMediaBean mediaBean = new MultiMediaBean();
                            mediaBean.setId(j);
                            mediaBean.setLink(sharedPreferenceHelper.getSharedValue(videoIdArray[j].trim()+"_I"));
                            mediaBean.setVideoID(videoIdArray[j].trim());
                            mediaBean.setVideoDesc(sharedPreferenceHelper.getSharedValue(videoIdArray[j].trim()+"_D"));
                            mediaBean.setVideoTitle(sharedPreferenceHelper.getSharedValue(videoIdArray[j].trim()+"_T"));
                            mediaBean.setViewType(2);
                            videoList.add(mediaBean);
                            // Only videos whose cached thumbnail link is "N/A" are queued, so
                            // already cached videos are not fetched again; for example, two
                            // uncached ids give videoIds "abc123,def456".
                            if(!isYoutubeCalled){
                                if(mediaBean.getLink().trim().equalsIgnoreCase("N/A")){
                                    if(videoIds.length()==0){
                                        videoIds = videoIdArray[j].trim();
                                    }else{
                                        videoIds = videoIds+","+videoIdArray[j].trim();
                                    }
                                }
                            }else{
                                // On the second pass videoIds is forced empty, so the check after
                                // the loop always shows the list.
                                videoIds = "";
                            }

                        }
                    }
                }

                // Images are added only on the first pass; the second pass would otherwise add
                // every fragment to companyAdapter again.
                if(!isYoutubeCalled&&rowObject.getString("Images").trim().length() != 0){
                    String[] imageIDs = rowObject.getString("Images").split("\\,");
                    for(int j=0;j<imageIDs.length;j++){
                        MultiMediaBean mediaBean = new MultiMediaBean();
                        mediaBean.setId(j);
                        mediaBean.setLink("https://drive.google.com/thumbnail?id="+imageIDs[j]);
                        mediaBean.setViewType(1);
                        // Only ids longer than 5 characters become carousel pages.
                        if(imageIDs[j].length()>5){
                            addCompanyImage(imageIDs[j]);
                        }

                    }
                }
                homeBean.setMediaBeanList(videoList);
                dataList.add(homeBean);
            }
            // When videos still need fetching, the list stays hidden and the spinner keeps running
            // until the YouTube response triggers the second pass.
            if(videoIds.length()==0){
                hideProgress();
                setAdapter();
            }


        }catch (Exception e){
            e.printStackTrace();
            // A sheet that cannot be read ends like a failed request: the spinner goes and Retry
            // fetches it again.
            hideProgress();
            new ConfirmationAlertRetry(MenuItemsActivity.this, getString(R.string.server_erro), getString(R.string.server_error_msg), MenuItemsActivity.this, MenuItemsActivity.this, 1).show();
        }
    }


    /**
     * Sends all ids in one comma-separated request. On success it caches their details and
     * reparses the stored sheet; on failure it shows a retry dialog with id 2, which repeats this
     * call with the current videoIds.
     */
    private void callYouTubeAPIdata(String ids) {

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, "https://www.googleapis.com/youtube/v3/videos?part=snippet,statistics&maxResults=50&key=YOUR_YOUTUBE_API_KEY&id=" + ids, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Clearing videoIds and setting the flag before reparsing makes
                        // parseSheetData take its second-pass branch and show the list.
                        videoIds ="";
                        isYoutubeCalled = true;
                        parseVideoData(response);
                        parseSheetData(sharedPreferenceHelper.getSharedValue("menu_video_data"));
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error", "errro " + error.getMessage());
                        new ConfirmationAlertRetry(MenuItemsActivity.this, getString(R.string.server_erro), getString(R.string.server_error_msg), MenuItemsActivity.this, MenuItemsActivity.this, 2).show();
                    }
                });
        // Each attempt waits up to 11 seconds, with up to 2 retries and Volley's default backoff.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(11000, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.addToRequestQueue(jsObjRequest, "getVideoDetail");


    }

    /**
     * Caches each returned video under "<id>_T" (title), "<id>_D" (description) and "<id>_I"
     * (medium thumbnail URL), the keys parseSheetData reads. A parse error stops at the failing
     * item, and items before it stay cached.
     */
    private void parseVideoData(JSONObject data) {
        try {

            JSONArray itemArray = data.getJSONArray("items");
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject videoObj = itemArray.getJSONObject(i);
                String videoID = videoObj.getString("id").trim();
                Log.e("video", "video id " + videoID);
                JSONObject snippet = videoObj.getJSONObject("snippet");
                sharedPreferenceHelper.saveSharedValue(videoID+"_T",snippet.getString("title"));
                sharedPreferenceHelper.saveSharedValue(videoID+"_D",snippet.getString("description"));
                JSONObject thumb = snippet.getJSONObject("thumbnails");
                JSONObject medium = thumb.getJSONObject("medium");
                sharedPreferenceHelper.saveSharedValue(videoID+"_I",medium.getString("url"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null file means nothing is recorded; otherwise the brochure name is marked as downloaded,
     * the PDF is opened and its row is refreshed.
     */
    @Override
    public void onDownloadCompleted(File fileDownloaded, String brocherName) {
        if(fileDownloaded!=null){
            Log.e("filenm","file name = "+brocherName);
            sharedPreferenceHelper.saveSharedValue(brocherName,"downloaded_pdf_file");
            openPdf(fileDownloaded);
            notifyItem();
        }
    }

    /**
     * Remembers the row, then either downloads the Drive file with the given id through
     * DownloadTask, with this activity as its completion listener, or opens the copy already
     * stored on disk.
     */
    public void downloadVoucher(String brocherName, String link, int parentIndex) {
        lastIndexDownload = parentIndex;
        String downloadedFile = sharedPreferenceHelper.getSharedValue(brocherName);
        if(downloadedFile.equals("N/A")||downloadedFile.length()<4){
            String SERVER_FILE_PATH = "https://docs.google.com/uc?export=download&id="+link;
            DownloadTask downloadTask = new DownloadTask(this,SERVER_FILE_PATH, brocherName, this);
        }else{
            // Downloaded brochures are read from <external
            // storage>/<app_name_folder>/Brochure/<brochure name>.
            openPdf(new File(Environment.getExternalStorageDirectory() + "/" +getString(R.string.app_name_folder)+"/Brochure/" +brocherName));
            notifyItem();
        }
    }

    /**
     * Marks the last requested row as downloaded and redraws only that row; errors such as a
     * missing adapter or a bad index are ignored.
     */
    private void notifyItem(){
        try{
            dataList.get(lastIndexDownload).setBrocherDownloaded(true);
            homeAdapter.notifyItemChanged(lastIndexDownload);
        }catch (Exception e){}
    }

    public void openPdf(File pdfFile) {
        AppConstants.openPDF(pdfFile,MenuItemsActivity.this);
    }

    /**
     * Passes the video and the current sheet name to VideoPlayer, with from_notification "0" and
     * from_page "1" marking where the player was opened from.
     */
    public void startVideoPlayer(String videoID, String videoName, String link){
        Log.e("videoID","Video ID "+videoID);
        Intent intent = new Intent(this,VideoPlayer.class);
        intent.putExtra("video_id",videoID);
        intent.putExtra("title",videoName);
        intent.putExtra("from_notification","0");
        intent.putExtra("link",link);
        intent.putExtra("from_page","1");
        intent.putExtra("sheet_name",sheetName);
        startActivity(intent);
    }

    private void addClick() {
    }

    private void addTextChange() {
    }

}

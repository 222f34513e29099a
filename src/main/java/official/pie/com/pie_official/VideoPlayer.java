/*
 * Plays a YouTube video in a WebView and lists, below it, the product from the cached sheet whose
 * videos include that id. onCreate reads the intent extras and calls startVideoPlayer, which sets
 * the title, loads the embed page and calls showProduct. showProduct turns each sheet row into a
 * HomeBean and stops at the first match, where addProductRows fills dataList with a text row, the
 * product row, the other videos and the image thumbnails. dataList is shared by that build, the
 * VideoAdapter and onDownloadCompleted, which flips brochure flags in place. The public download
 * and open…Request methods start the brochure download and the four request screens, each with its
 * own request code.
 */
package official.pie.com.pie_official;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import official.pie.com.adapter.VideoAdapter;
import official.pie.com.bean.HomeBean;
import official.pie.com.bean.MultiMediaBean;
import official.pie.com.common.AppConstants;
import official.pie.com.common.DownloadTask;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.frag.HomeFragment;

/**
 * Plays a video through its YouTube embed page and shows the product whose Videos hold it: its
 * text, the request buttons with the brochure, its other videos and its images.
 */
public class VideoPlayer extends MasterActivity implements DownloadTask.DownloadCompleteInterface {
    private WebView webView;
    private TextView txtTitle;
    private RecyclerView recyclerView;
    /**
     * Rows the adapter shows: rebuilt by showProduct and changed in place by onDownloadCompleted,
     * after which the adapter is told to redraw.
     */
    private ArrayList<HomeBean> dataList = new ArrayList<>();
    private SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * A fromPage of "1" means the screen was opened from a menu sheet, and sheetName then names
     * that sheet's array in the cached "menu_video_data".
     */
    private String fromPage, sheetName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The toolbar was made the action bar on the line above, so this is not null; the up arrow
        // it shows is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        webView = findViewById(R.id.webView);
        // The embed page loaded in startVideoPlayer runs its player in JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        txtTitle = findViewById(R.id.txtTitle);
        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The extras must exist, or the next lines throw. RequestTest passes only video_id and
        // from_page, so title and link are null and the title comes from the cache.
        Bundle extras = getIntent().getExtras();
        fromPage = extras.getString("from_page");
        sheetName = extras.getString("sheet_name");
        startVideoPlayer(extras.getString("video_id"), extras.getString("title"), extras.getString("link"));
    }

    /**
     * Each call replaces the title, the page and the product list, because showProduct clears
     * dataList before it rebuilds it.
     */
    public void startVideoPlayer(String videoID, String videoName, String link) {
        if (videoName == null || videoName.length() == 0) {
            // An empty or missing title falls back to the value cached under "<id>_T", for example
            // "vidFlow0001_T" for the id "vidFlow0001".
            videoName = sharedPreferenceHelper.getSharedValue(videoID + "_T");
        }
        txtTitle.setText(videoName);
        webView.loadUrl("https://www.youtube.com/embed/" + videoID);
        showProduct(videoID);
    }

    /**
     * Finds the row of the cached sheet (the menu sheet when opened from it, else the Dashboard)
     * whose Videos hold the id, and lists it; a video in no row shows no product.
     */
    private void showProduct(String videoID) {
        dataList.clear();
        // The constant comes first in the comparison, so a null fromPage counts as not from a menu
        // and the Dashboard sheet is read.
        boolean fromMenu = "1".equals(fromPage);
        try {
            // A missing key, JSON that cannot be read or a missing sheet all land in the catch
            // below, leaving dataList empty.
            JSONArray rows = new JSONObject(sharedPreferenceHelper.getSharedValue(fromMenu ? "menu_video_data" : "data"))
                    .getJSONArray(fromMenu ? sheetName : "Dashboard");
            for (int i = 0; i < rows.length(); i++) {
                HomeBean product = HomeFragment.readRow(this, sharedPreferenceHelper, rows.getJSONObject(i));
                ArrayList<MultiMediaBean> otherVideos = new ArrayList<>();
                boolean found = false;
                // Only the playing video is left out of otherVideos, so it is not offered twice.
                // Every copy of that id is dropped.
                for (MultiMediaBean video : product.getMediaBeanList()) {
                    if (video.getVideoID().equals(videoID)) {
                        found = true;
                    } else {
                        otherVideos.add(video);
                    }
                }
                // The first row that holds the video wins, and later rows holding it are never
                // read.
                if (found) {
                    addProductRows(product, otherVideos, rows.getJSONObject(i).getString("Images"));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter is set even when no row matched, so a video in no product shows an empty
        // list.
        recyclerView.setAdapter(new VideoAdapter(dataList, this, this));
    }

    /**
     * The rows are added in a fixed order: text (type 3), the product with its buttons (type 4),
     * other videos (type 1), then images (type 2). The last two are added only when they are not
     * empty. RequestTest taps buttons in row 1, so a row inserted before the product moves them.
     */
    private void addProductRows(HomeBean product, ArrayList<MultiMediaBean> otherVideos, String images) {
        HomeBean textRow = new HomeBean();
        textRow.setViewType(3);
        textRow.setTitle(product.getTitle());
        textRow.setLongDesc(product.getLongDesc());
        dataList.add(textRow);
        product.setViewType(4);
        dataList.add(product);
        if (otherVideos.size() > 0) {
            HomeBean videoRow = new HomeBean();
            videoRow.setViewType(1);
            videoRow.setMediaBeanList(otherVideos);
            dataList.add(videoRow);
        }
        ArrayList<MultiMediaBean> imageList = new ArrayList<>();
        // Ids are split on commas and trimmed, and those of five characters or fewer are skipped.
        // For "abc123, ,xyz", only "abc123" becomes a Drive thumbnail link.
        for (String imageID : images.split("\\,")) {
            if (imageID.trim().length() > 5) {
                MultiMediaBean mediaBean = new MultiMediaBean();
                mediaBean.setLink("https://drive.google.com/thumbnail?id=" + imageID.trim());
                mediaBean.setViewType(1);
                imageList.add(mediaBean);
            }
        }
        if (imageList.size() > 0) {
            HomeBean imageRow = new HomeBean();
            imageRow.setViewType(2);
            imageRow.setMediaBeanList(imageList);
            dataList.add(imageRow);
        }
    }

    public void openPdf(File pdfFile) {
        AppConstants.openPDF(pdfFile, this);
    }

    /**
     * A cached value of "N/A", or one shorter than four characters, means the brochure is not
     * stored yet. The Drive download is then given this activity as its listener, and the result
     * arrives in onDownloadCompleted. Any other value opens the file from the Brochure folder on
     * external storage.
     */
    public void downloadVoucher(String brocherName, String link) {
        String downloadedFile = sharedPreferenceHelper.getSharedValue(brocherName);
        if (downloadedFile.equals("N/A") || downloadedFile.length() < 4) {
            new DownloadTask(this, "https://docs.google.com/uc?export=download&id=" + link, brocherName, this);
        } else {
            openPdf(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name_folder) + "/Brochure/" + brocherName));
        }
    }

    @Override
    public void onDownloadCompleted(File fileDownloaded, String brocherName) {
        // A null file saves nothing and opens nothing.
        if (fileDownloaded != null) {
            // "downloaded_pdf_file" passes the check in downloadVoucher, so the next tap opens the
            // stored file instead of downloading again.
            sharedPreferenceHelper.saveSharedValue(brocherName, "downloaded_pdf_file");
            for (HomeBean homeBean : dataList) {
                // The OR keeps flags already set, and only rows with this brochure name turn true.
                homeBean.setBrocherDownloaded(brocherName.equals(homeBean.getBrocherName()) || homeBean.isBrocherDownloaded());
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            openPdf(fileDownloaded);
        }
    }

    public void openServiceRequest(String title) {
        // The codes run from 1001 for quotation to 1004 for service, matching the requestResult
        // each form sets (1001 in QuotationRequestActivity). RequestTest checks both.
        openRequest(ServiceRequestActivity.class, title, 1004);
    }

    public void openTrainingRequest(String title) {
        openRequest(TrainingRequestActivity.class, title, 1003);
    }

    public void openCalibrationRequest(String title) {
        openRequest(CalibrationRequestActivity.class, title, 1002);
    }

    public void openQuotationRequest(String title) {
        openRequest(QuotationRequestActivity.class, title, 1001);
    }

    private void openRequest(Class<?> screen, String title, int requestCode) {
        // The title travels as "modal". RequestTest shows that the form puts it in its model field
        // and disables that field.
        startActivityForResult(new Intent(this, screen).putExtra("modal", title), requestCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes the screen, and the event still goes to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

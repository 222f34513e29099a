/*
 * Builds the home list from the cached "data" preference: first an image row, then one HomeBean
 * for each Dashboard entry, parsed by readRow and handed to HomeAdapter together with this
 * fragment. downloadVoucher either opens an already downloaded brochure or starts a DownloadTask,
 * and onDownloadCompleted then marks the row, refreshes it and opens the PDF. lastIndexDownload
 * links those two steps, and startVideoPlayer opens a video with Dashboard as its sheet.
 */
package official.pie.com.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import official.pie.com.adapter.HomeAdapter;
import official.pie.com.bean.HomeBean;
import official.pie.com.bean.MultiMediaBean;
import official.pie.com.common.AppConstants;
import official.pie.com.common.DownloadTask;
import official.pie.com.common.SharedPreferenceHelper;
import official.pie.com.pie_official.R;
import official.pie.com.pie_official.VideoPlayer;

/**
 * Home: the product image pager, then one section for each row of the cached Dashboard sheet.
 */
public class HomeFragment extends Fragment implements DownloadTask.DownloadCompleteInterface {
    private ArrayList<HomeBean> dataList = new ArrayList<>();
    private HomeAdapter homeAdapter;
    private SharedPreferenceHelper sharedPreferenceHelper;
    /**
     * Holds the list index of the most recent brochure request; only that row is updated when a
     * download completes.
     */
    private int lastIndexDownload = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        sharedPreferenceHelper = new SharedPreferenceHelper(getActivity());
        // Index 0 is the image row, so sheet rows start at index 1 and parentIndex in
        // downloadVoucher must be a list index, not a sheet Id.
        HomeBean imageRow = new HomeBean();
        imageRow.setViewType(0);
        dataList.add(imageRow);
        try {
            // When "data" was never saved it reads "N/A", which does not parse; the catch then
            // leaves only the image row. A bad row stops the loop but keeps the rows before it.
            JSONArray rows = new JSONObject(sharedPreferenceHelper.getSharedValue("data")).getJSONArray("Dashboard");
            for (int i = 0; i < rows.length(); i++) {
                dataList.add(readRow(getActivity(), sharedPreferenceHelper, rows.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets the same list, so changes made in onDownloadCompleted appear after
        // notifyItemChanged.
        homeAdapter = new HomeAdapter(dataList, getActivity(), this);
        recyclerView.setAdapter(homeAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // homeAdapter is always set by onCreateView before the view can be destroyed.
        homeAdapter.cancelTimer();
    }

    /**
     * Reads one sheet row as MenuItemsActivity reads it: the texts, the brochure with its
     * downloaded flag, and the videos with their cached title, description and thumbnail.
     */
    public static HomeBean readRow(Context context, SharedPreferenceHelper sharedPreferenceHelper, JSONObject rowObject) throws JSONException {
        // Static and free of fragment state, so other screens can parse the same row format.
        HomeBean homeBean = new HomeBean();
        // Each getInt or getString throws when its key is missing, which rejects the whole row.
        homeBean.setId(rowObject.getInt("Id"));
        homeBean.setViewType(1);
        homeBean.setTitle(rowObject.getString("Product_Title"));
        homeBean.setShortDesc(rowObject.getString("Product_Short_Description"));
        homeBean.setLongDesc(rowObject.getString("Product_Long_Description"));
        homeBean.setBrocherLink(rowObject.getString("Brochure"));
        // For example a title "Gauge" with Id 7 becomes "Gauge_<brochure_id string>_7.pdf".
        homeBean.setBrocherName(homeBean.getTitle() + "_" + context.getString(R.string.brochure_id) + "_" + homeBean.getId() + ".pdf");
        String downloadedFile = sharedPreferenceHelper.getSharedValue(homeBean.getBrocherName());
        // Uses the same test as downloadVoucher; the marker that onDownloadCompleted saves passes
        // it.
        homeBean.setBrocherDownloaded(!(downloadedFile.equals("N/A") || downloadedFile.length() < 4));
        ArrayList<MultiMediaBean> videoList = new ArrayList<>();
        // Splits on commas; for "abc, defgh,,ijkl" the trimmed lengths are 3, 5, 0 and 4, so only
        // defgh (id 1) and ijkl (id 3) are kept.
        String[] videoIdArray = rowObject.getString("Videos").split("\\,");
        for (int j = 0; j < videoIdArray.length; j++) {
            String videoID = videoIdArray[j].trim();
            if (videoID.length() > 3) {
                MultiMediaBean mediaBean = new MultiMediaBean();
                mediaBean.setId(j);
                // The _I, _D and _T keys read cached values, and each one that was never cached
                // reads "N/A".
                mediaBean.setLink(sharedPreferenceHelper.getSharedValue(videoID + "_I"));
                mediaBean.setVideoID(videoID);
                mediaBean.setVideoDesc(sharedPreferenceHelper.getSharedValue(videoID + "_D"));
                mediaBean.setVideoTitle(sharedPreferenceHelper.getSharedValue(videoID + "_T"));
                mediaBean.setViewType(2);
                videoList.add(mediaBean);
            }
        }
        homeBean.setMediaBeanList(videoList);
        return homeBean;
    }

    public void openPdf(File pdfFile) {
        AppConstants.openPDF(pdfFile, getActivity());
    }

    public void downloadVoucher(String brocherName, String link, int parentIndex) {
        lastIndexDownload = parentIndex;
        String downloadedFile = sharedPreferenceHelper.getSharedValue(brocherName);
        if (downloadedFile.equals("N/A") || downloadedFile.length() < 4) {
            // The result arrives in onDownloadCompleted, which uses lastIndexDownload to find the
            // row.
            new DownloadTask(getActivity(), "https://docs.google.com/uc?export=download&id=" + link, brocherName, this);
        } else {
            // This path must stay the same as the folder DownloadTask writes to.
            openPdf(new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name_folder) + "/Brochure/" + brocherName));
        }
    }

    @Override
    public void onDownloadCompleted(File fileDownloaded, String brocherName) {
        // A null file means the download failed, and a null activity means the fragment is
        // detached; in both cases no marker is saved, so the next tap downloads again.
        if (fileDownloaded != null && getActivity() != null) {
            // Any value of 4 or more characters other than "N/A" marks the brochure as downloaded
            // for readRow and downloadVoucher.
            sharedPreferenceHelper.saveSharedValue(brocherName, "downloaded_pdf_file");
            dataList.get(lastIndexDownload).setBrocherDownloaded(true);
            homeAdapter.notifyItemChanged(lastIndexDownload);
            openPdf(fileDownloaded);
        }
    }

    /**
     * Everything is passed as string extras; sheet_name is fixed to Dashboard because every row on
     * this screen comes from that sheet.
     */
    public void startVideoPlayer(String videoID, String videoName, String link) {
        Intent intent = new Intent(getActivity(), VideoPlayer.class);
        intent.putExtra("video_id", videoID);
        intent.putExtra("title", videoName);
        intent.putExtra("from_notification", "0");
        intent.putExtra("link", link);
        intent.putExtra("from_page", "0");
        intent.putExtra("sheet_name", "Dashboard");
        startActivity(intent);
    }
}

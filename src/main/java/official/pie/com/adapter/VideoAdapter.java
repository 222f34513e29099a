/*
 * Lays out a VideoPlayer's content as a list of HomeBean rows, where each row's own view type
 * picks one of four holder kinds. Types 1 and 2 share a layout holding a nested RecyclerView: type
 * 2 fills it horizontally through ImageAdapter and type 1 vertically through ImageAdapterVertical,
 * both over the row's MultiMediaBean list with the same VideoPlayer as host. Type 3 rows show a
 * title and a long description. Type 4 rows show buttons whose taps call request, brochure and PDF
 * methods on the host with the row's title or brochure data.
 */
package official.pie.com.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import official.pie.com.bean.HomeBean;
import official.pie.com.bean.MultiMediaBean;
import official.pie.com.pie_official.R;
import official.pie.com.pie_official.VideoPlayer;

public class VideoAdapter extends RecyclerView.Adapter {

    /**
     * Read by position for binding, view-type lookup and item count; the list passed in is used
     * directly rather than copied.
     */
    private ArrayList<HomeBean> dataSet;

    private Context context;
    /**
     * Typed as VideoPlayer, so the button listeners call its methods without casts, and the nested
     * adapters receive it as their host.
     */
    private VideoPlayer host;
    private int lastPosition = -1;

    public VideoAdapter(ArrayList<HomeBean> data, Context context, VideoPlayer host) {
        this.dataSet = data;
        this.context = context;
        this.host = host;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View types: 1 video list, 2 image list, 3 text, 4 buttons
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recy, parent, false);
            return new ViewImage(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_recy, parent, false);
            return new ViewVideo(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_text_view, parent, false);
            return new ViewText(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_button, parent, false);
            return new ViewButton(view);
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int listPosition) {
        setAnimation(holder.itemView, listPosition);
        if (holder instanceof ViewImage) {
            ViewImage viewImage = (ViewImage) holder;
            // A new layout manager and a new adapter are made on every bind, so a recycled row's
            // nested list is rebuilt from this row's MultiMediaBean list.
            setHoriZontalRecyclerView(viewImage.my_recycler_view);
            setImageAdapter(viewImage.my_recycler_view, dataSet.get(listPosition).getMediaBeanList());
        } else if (holder instanceof ViewVideo) {
            ViewVideo viewVideo = (ViewVideo) holder;
            setRecyclerView(viewVideo.my_recycler_view);
            setAdapter(viewVideo.my_recycler_view, dataSet.get(listPosition).getMediaBeanList());
        } else if (holder instanceof ViewText) {
            ViewText viewText = (ViewText) holder;
            viewText.title.setText(dataSet.get(listPosition).getTitle());
            viewText.message.setText(dataSet.get(listPosition).getLongDesc());
        } else if (holder instanceof ViewButton) {
            // The label reflects the downloaded flag at bind time; the tap handler below checks
            // the flag again when the button is clicked.
            if (dataSet.get(listPosition).isBrocherDownloaded()) {
                ((ViewButton) holder).txtDownloadBrochure.setText(context.getString(R.string.view_brochure));
            } else {
                ((ViewButton) holder).txtDownloadBrochure.setText(context.getString(R.string.download_brochure));
            }
            // A link of length 3 or more shows the button: "abc" shows it, while "" or "ab" hides
            // it. Both branches set the visibility, so a recycled holder can't keep the previous
            // row's state.
            if (dataSet.get(listPosition).getBrocherLink().length() > 2) {
                ((ViewButton) holder).txtDownloadBrochure.setVisibility(View.VISIBLE);
            } else {
                ((ViewButton) holder).txtDownloadBrochure.setVisibility(View.GONE);
            }
            ((ViewButton) holder).txtCalibrationDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each request button passes only the row's title to the host, read at tap
                    // time from the list using the position captured at this bind.
                    host.openCalibrationRequest(dataSet.get(listPosition).getTitle());
                }
            });
            ((ViewButton) holder).txtServiceRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.openServiceRequest(dataSet.get(listPosition).getTitle());
                }
            });
            ((ViewButton) holder).txtDownloadBrochure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice is made at tap time: if the brochure is already downloaded, the
                    // host opens the local file; otherwise it receives the brochure's name and
                    // link to download it.
                    if (dataSet.get(listPosition).isBrocherDownloaded()) {
                        // With folder string F and brochure name N, the file is <external storage
                        // directory>/F/Brochure/N.
                        File readFile = new File(Environment.getExternalStorageDirectory() + "/" + context.getString(R.string.app_name_folder) + "/Brochure/" + dataSet.get(listPosition).getBrocherName());
                        host.openPdf(readFile);
                    } else {
                        host.downloadVoucher(dataSet.get(listPosition).getBrocherName(), dataSet.get(listPosition).getBrocherLink());
                    }

                }
            });
            ((ViewButton) holder).txtQuationRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.openQuotationRequest(dataSet.get(listPosition).getTitle());
                }
            });
            ((ViewButton) holder).txtTrainingRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.openTrainingRequest(dataSet.get(listPosition).getTitle());
                }
            });
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's own type number drives the holder choice in onCreateViewHolder, and rows with
        // the same number share recycled holders.
        return dataSet.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public static class ViewImage extends RecyclerView.ViewHolder {

        RecyclerView my_recycler_view;

        public ViewImage(View itemView) {
            super(itemView);

            this.my_recycler_view = (RecyclerView) itemView.findViewById(R.id.my_recycler_view);
        }
    }

    /**
     * Holder for type 1 rows; it has the same layout and field as ViewImage and differs only in
     * how onBindViewHolder configures it.
     */
    public static class ViewVideo extends RecyclerView.ViewHolder {

        RecyclerView my_recycler_view;

        public ViewVideo(View itemView) {
            super(itemView);

            this.my_recycler_view = (RecyclerView) itemView.findViewById(R.id.my_recycler_view);
        }
    }

    public static class ViewText extends RecyclerView.ViewHolder {

        TextView message;
        TextView title;

        public ViewText(View itemView) {
            super(itemView);

            this.message = (TextView) itemView.findViewById(com.mukesh.R.id.message);
            this.title = (TextView) itemView.findViewById(com.mukesh.R.id.title);

        }
    }
    /**
     * Holder for type 4 rows; the five text views act as buttons whose listeners are set on every
     * bind.
     */
    public static class ViewButton extends RecyclerView.ViewHolder {


        TextView txtDownloadBrochure;
        TextView txtQuationRequest;
        TextView txtCalibrationDate;
        TextView txtTrainingRequest;
        TextView txtServiceRequest;

        public ViewButton(View itemView) {
            super(itemView);

            this.txtDownloadBrochure = (TextView) itemView.findViewById(R.id.txtDownloadBrochure);
            this.txtQuationRequest = (TextView) itemView.findViewById(R.id.txtQuationRequest);
            this.txtCalibrationDate = (TextView) itemView.findViewById(R.id.txtCalibrationDate);
            this.txtTrainingRequest = (TextView) itemView.findViewById(R.id.txtTrainingRequest);
            this.txtServiceRequest = (TextView) itemView.findViewById(R.id.txtServiceRequest);

        }
    }

    /**
     * A horizontal, non-reversed linear layout, used for the nested lists of type 2 rows.
     */
    private void setHoriZontalRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Creates a new ImageAdapter on each call, with this adapter's context and VideoPlayer host.
     */
    public void setImageAdapter(RecyclerView recyclerView, ArrayList<MultiMediaBean> mediaBeans) {
        ImageAdapter imageAdapter = new ImageAdapter(mediaBeans, context, host);
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * The one-argument LinearLayoutManager constructor gives a vertical, non-reversed list, used
     * for type 1 rows.
     */
    private void setRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager verticalLayoutManager
                = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(verticalLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * The nested ImageAdapterVertical receives the VideoPlayer as its host, so taps on its type-2
     * items go to VideoPlayer.startVideoPlayer.
     */
    private void setAdapter(RecyclerView recyclerView, ArrayList<MultiMediaBean> mediaBeans) {
        ImageAdapterVertical adapterVertical = new ImageAdapterVertical(mediaBeans, context, host);
        recyclerView.setAdapter(adapterVertical);
    }

}

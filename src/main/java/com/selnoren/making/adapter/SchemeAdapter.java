/*
 * Binds a list of Scheme records to RecyclerView rows and picks one of three looks per row from
 * the scheme's file name: a PDF card, an image card loaded from the server, or an image card with
 * a placeholder. Every bind sets the visibility of both cards, because a recycled holder may still
 * show the other card from its last row. Tapping a PDF card opens a local copy when one exists and
 * otherwise starts a download, both through Act_Home, so the context must be that activity.
 */
package com.selnoren.making.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.making.Act_Home;
import com.selnoren.model.Scheme;
import com.selnoren.utils.DownloadTask;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SchemeAdapter extends RecyclerView.Adapter<SchemeAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so edits the caller makes to this list change what is bound
     * and counted.
     */
    private ArrayList<Scheme> list;
    /**
     * Cast to Act_Home when a PDF card is tapped, so the adapter must be built with that activity
     * as its context.
     */
    private Context context;

    public SchemeAdapter(ArrayList<Scheme> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the row take its layout parameters.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_schemes, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Scheme scheme = list.get(position);
        String fldImage = scheme.getFldImage();

        // A name containing .pdf anywhere after trimming, such as report.pdf, takes the PDF
        // branch. Other non-blank names are treated as images, and blank names get the
        // placeholder.
        if (fldImage.trim().contains(".pdf")) {
            holder.tvPdfDescription.setText(scheme.getFldRemark());

            String fldOutletName = scheme.getFldOutletName();
            if (fldOutletName != null && fldOutletName.length() > 0) {
                holder.tvPdfSchemeFor.setText(fldOutletName);
            } else {
                holder.tvPdfSchemeFor.setText("All");
            }

            holder.cvImg.setVisibility(View.GONE);
            holder.cvPdf.setVisibility(View.VISIBLE);

            holder.llPdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the list when the card is tapped, using the position captured at
                    // bind time, so the listener sees the list as it is at that moment.
                    Scheme scheme1 = list.get(position);
                    String fileName = scheme1.getFldImage();

                    if (fileName != null && fileName.trim().length() > 0) {
                        String url = ClassGlobal.IMAGE_URL + "Scheme/" + fileName;
                        // Keeps the leading slash. For a file name report.pdf the url ends in
                        // Scheme/report.pdf and name is /report.pdf, which both the local path and
                        // openPDF receive.
                        String name = url.substring(url.lastIndexOf('/'));
                        // Open the local copy if already downloaded, otherwise download it
                        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + "/adasca/" + name);
                        // Permissions are requested before either opening or downloading;
                        // DownloadTask is only constructed here, and no reference to it is kept.
                        if (file.exists()) {
                            ClassGlobal.AllowPermissions((Act_Home) context);
                            ClassGlobal.openPDF(name, (Act_Home) context);
                        } else {
                            ClassGlobal.AllowPermissions((Act_Home) context);
                            new DownloadTask((Act_Home) context, url);
                        }
                    }
                }
            });

        } else if (fldImage.trim().length() > 0) {
            String imageUrl = ClassGlobal.IMAGE_URL + "Scheme/" + fldImage;

            try {
                holder.tvDescription.setText(scheme.getFldRemark());

                String fldOutletName = scheme.getFldOutletName();
                if (fldOutletName != null && fldOutletName.length() > 0) {
                    holder.tvSchemeFor.setText(fldOutletName);
                } else {
                    holder.tvSchemeFor.setText("All");
                }

                holder.cvPdf.setVisibility(View.GONE);
                holder.cvImg.setVisibility(View.VISIBLE);
                // The spinner stays visible until one of Picasso's callbacks hides it.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imgScheme.setVisibility(View.VISIBLE);

                Picasso.get().load(imageUrl).into(holder.imgScheme, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.progressBar.setVisibility(View.GONE);
                        // On a failed load the placeholder replaces whatever the view held.
                        holder.imgScheme.setImageResource(R.mipmap.noimage);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reached when the name is blank after trimming, such as an empty string or spaces
            // only.
            holder.cvPdf.setVisibility(View.GONE);
            holder.cvImg.setVisibility(View.VISIBLE);
            holder.imgScheme.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            // a load still pending for the row's last scheme would replace the placeholder
            Picasso.get().cancelRequest(holder.imgScheme);
            holder.imgScheme.setImageResource(R.mipmap.noimage);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so the RecyclerView asks for no binds.
        return list != null ? list.size() : 0;
    }

    /**
     * Looks up the row's views once at creation so each bind reuses them; the PDF card comes from
     * the cView id and the image card from cvImg.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView imgScheme;
        private TextView tvDescription, tvSchemeFor, tvSchemeName,
                        tvPdfSchemeFor, tvPdfDescription;
        TextView btnViewPdf, tvPdfName;
        CardView cvPdf, cvImg;
        LinearLayout llPdf;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgScheme = itemView.findViewById(R.id.imgSchemes);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvSchemeFor = itemView.findViewById(R.id.tvSchemeFor);
            tvPdfSchemeFor = itemView.findViewById(R.id.tvPdfSchemeFor);
            tvPdfDescription = itemView.findViewById(R.id.tvPdfDescription);
            llPdf = itemView.findViewById(R.id.llPdf);
            cvPdf = itemView.findViewById(R.id.cView);
            cvImg = itemView.findViewById(R.id.cvImg);
            progressBar = itemView.findViewById(R.id.progressView);
        }
    }
}

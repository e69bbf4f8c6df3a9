/*
 * Shows the line items of one order: product image, name with packing and unit, quantity, case
 * quantity and amount. The caller supplies the list through setOrderDetails. onCreateView then
 * reuses the order history layout, and init attaches an OrderAdapter over that list at once, with
 * no network request. Each row's image is loaded with Picasso from the product path, and a
 * progress spinner shows until the load ends.
 */
package com.selnoren.making;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.OrderDetailList;
import com.selnoren.utils.ClassConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Read-only list of an order's line items; setOrderDetails must be called before the view is
 * created.
 */
public class FragmentOrderHistoryDetails extends Fragment {
    RecyclerView orderDetailsRecyclerview;
    TextView tvHeaderText;
    ImageView ivFragmentHeader;
    Context mContext;
    ArrayList<OrderDetailList> orderDetailListArrayList;
    ClassConnectionDetector cd;
    OrderAdapter orderAdapter;

    /**
     * Stores the reference without copying. If this is never called the list stays null and the
     * adapter shows zero rows.
     */
    public void setOrderDetails(ArrayList<OrderDetailList> orderDetailList) {
        this.orderDetailListArrayList = orderDetailList;
    }

    View rootview;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the order history layout, which supplies the recyclerView id that init looks up.
        rootview = inflater.inflate(R.layout.xml_order_history, container, false);
        mContext = inflater.getContext();

        init();
        return rootview;
    }

    private void init() {
        orderDetailsRecyclerview = rootview.findViewById(R.id.recyclerView);
        // The adapter keeps the list reference held at this point, so a later setOrderDetails call
        // does not reach it.
        orderAdapter = new OrderAdapter(mContext, orderDetailListArrayList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        orderDetailsRecyclerview.setLayoutManager(mLayoutManager);
        orderDetailsRecyclerview.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
    }

    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderClass> {
        Context context;
        ArrayList<OrderDetailList> orderDetailListArrayList;

        public OrderAdapter(Context context, ArrayList<OrderDetailList> orderDetailListArrayList) {
            this.context = context;
            this.orderDetailListArrayList = orderDetailListArrayList;
        }

        @NonNull
        @Override
        public OrderClass onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_order_details, parent, false);
            return new OrderClass(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final OrderClass holder, final int position) {
            String path = orderDetailListArrayList.get(position).getFld_product_path();

            // A null or empty path skips loading and goes straight to the placeholder.
            if (path != null && !path.equals("")) {
                // Example: a path of "p1.jpg" gives ClassGlobal.IMAGE_URL followed by
                // "products/p1.jpg".
                String urlString = ClassGlobal.IMAGE_URL + "products/" + path;
                try {
                    // The spinner is shown on each bind and hidden by either Picasso callback. A
                    // failed load therefore ends with the spinner gone and the noimage placeholder
                    // set.
                    holder.progressView.setVisibility(View.VISIBLE);
                    // fit() scales the image to the ImageView's measured size, so the load waits
                    // until the view is laid out. Loading into the same view again replaces the
                    // earlier request for it.
                    Picasso.get().load(urlString).fit().into(holder.productImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressView.setVisibility(View.GONE);
                            holder.productImage.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A load still running for the product this row showed before is cancelled, so
                // it cannot replace the placeholder.
                Picasso.get().cancelRequest(holder.productImage);
                holder.productImage.setImageResource(R.mipmap.noimage);
                holder.progressView.setVisibility(View.GONE);
            }

            // Example: name "Rice", packing "5" and unit "kg" give "Rice [5 kg]". A null part
            // appears as the text null.
            holder.tvProductName.setText(orderDetailListArrayList.get(position).getFld_product_name() + " [" + orderDetailListArrayList.get(position).getFld_packing()
                    + " " + orderDetailListArrayList.get(position).getFld_unit() + "]");
            holder.tvProductQty.setText(orderDetailListArrayList.get(position).getFld_qty());
            holder.tvProductCaseQty.setText(orderDetailListArrayList.get(position).getFld_total_case_quantity());
            // Example: an amount of "300" shows as "₹ 300/-".
            holder.tvFinalAmt.setText("₹ "+orderDetailListArrayList.get(position).getFld_product_amt()+"/-");
        }

        @Override
        public int getItemCount() {
            // A null list, left when setOrderDetails was never called, counts as zero rows.
            return orderDetailListArrayList != null ? orderDetailListArrayList.size() : 0;
        }

        public class OrderClass extends RecyclerView.ViewHolder {
            ImageView productImage;
            TextView tvProductName;
            TextView tvProductQty;
            TextView tvProductCaseQty;
            TextView tvFinalAmt;
            ProgressBar progressView;

            public OrderClass(@NonNull View itemView) {
                super(itemView);
                productImage = itemView.findViewById(R.id.productImg);
                tvProductName = itemView.findViewById(R.id.tvProductName);
                tvProductQty = itemView.findViewById(R.id.tvProductQty);
                tvProductCaseQty = itemView.findViewById(R.id.tvProductCaseQty);
                tvFinalAmt = itemView.findViewById(R.id.tvTotalAmt);
                progressView = itemView.findViewById(R.id.progressView);
            }
        }
    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPouseBackground();
        super.onPause();
    }
}

/*
 * Lists products as selectable rows, reusing the crop row layout with its etAcer field hidden.
 * Selection is a SparseBooleanArray keyed by position, supplied by the caller and readable through
 * the getter. A tap on a row toggles that position's entry, and each bind redraws the checkbox
 * from it. Only selection state changes here, and the product list itself is never modified.
 */
package com.selnoren.making.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.R;
import com.selnoren.model.ProductDetails;

import java.util.ArrayList;

public class RecyclerViewAdapterProduct extends RecyclerView.Adapter<RecyclerViewAdapterProduct.MyViewHolder> {

    ArrayList<ProductDetails> arrayListproductDetails;
    /**
     * Only selected positions are stored, each mapped to true. Deselecting deletes the key, so
     * size() equals the number of selected rows.
     */
    private SparseBooleanArray sparseBooleanArrayselectedItems;
    private Context context;

    public RecyclerViewAdapterProduct(final Context context, ArrayList<ProductDetails> arrayListproductDetails, SparseBooleanArray sparseBooleanArrayselectedItems) {
        this.arrayListproductDetails = arrayListproductDetails;
        this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
        this.context = context;
    }

    /**
     * Returns the live array, so it shows every toggle made so far.
     */
    public SparseBooleanArray getSparseBooleanArrayselectedItems() {
        return sparseBooleanArrayselectedItems;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_multiple_spinner, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The shared layout includes etAcer, which this list does not use, so it is hidden on
        // every bind.
        holder.etAcer.setVisibility(View.GONE);
        holder.alertTextView.setText(arrayListproductDetails.get(position).getFld_product_name());

        // Set on every bind so a recycled holder cannot keep another row's checked state.
        if ((sparseBooleanArrayselectedItems.get(position, false))) {
            holder.alertCheckbox.setChecked(true);

        } else {
            holder.alertCheckbox.setChecked(false);
        }
        // Toggles this position. A first tap on position 4 puts 4 → true and checks the box, and a
        // second tap deletes key 4 and unchecks it.
        holder.rl_select_row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (sparseBooleanArrayselectedItems.get(position, false)) {

                        // if position selected, remove position from
                        // sparslearray on 2nd click it will
                        // remove from the list, and icon/item will be in normal
                        // stage
                        sparseBooleanArrayselectedItems.delete(position);
                        holder.alertCheckbox.setChecked(false);
                    } else {
                        sparseBooleanArrayselectedItems.put(position, true);
                        holder.alertCheckbox.setChecked(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        return arrayListproductDetails != null ? arrayListproductDetails.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;
        EditText etAcer;

        public MyViewHolder(View view) {
            super(view);
            alertTextView = view.findViewById(R.id.alertTextView);
            alertCheckbox = view.findViewById(R.id.alertCheckbox);
            rl_select_row = view.findViewById(R.id.rl_select_row);
            // Looked up only so onBindViewHolder can hide it.
            etAcer = view.findViewById(R.id.etAcer);
        }
    }

}

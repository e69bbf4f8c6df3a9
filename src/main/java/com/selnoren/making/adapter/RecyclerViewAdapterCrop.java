/*
 * Lists crops as rows that each carry a checkbox and a text field named etAcer. The selected rows
 * are kept in a SparseBooleanArray keyed by position. The caller passes that array in and can read
 * it back through the getter. Text typed into a row's field is written straight into the matching
 * CropDetails item, so the caller reads the entered values from its own list. Row taps toggle the
 * selection, and every bind redraws the checkbox from the array.
 */
package com.selnoren.making.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.selnoren.model.CropDetails;

import java.util.ArrayList;

public class RecyclerViewAdapterCrop extends RecyclerView.Adapter<RecyclerViewAdapterCrop.MyViewHolder> {

    /**
     * Held by reference. The watcher in onBindViewHolder changes these items in place.
     */
    ArrayList<CropDetails> arrayListCropDetails;
    /**
     * Holds only the selected positions, mapped to true. Deselecting deletes the key rather than
     * storing false, so size() counts the current selections.
     */
    private SparseBooleanArray sparseBooleanArrayselectedItems;
    private Context context;

    public RecyclerViewAdapterCrop(final Context context, ArrayList<CropDetails> arrayListCropDetails, SparseBooleanArray sparseBooleanArrayselectedItems) {
        this.arrayListCropDetails = arrayListCropDetails;
        this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
        this.context = context;

    }

    /**
     * Returns the same array the adapter edits, not a snapshot.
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
        holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());

        // The watcher of the row's previous bind is removed before the field is set from this
        // item, so a recycled row neither shows nor writes another item's acreage.
        holder.etAcer.removeTextChangedListener(holder.acerWatcher);
        holder.etAcer.setText(arrayListCropDetails.get(position).getAcer());
        // The watcher captures this bind's position. It is kept on the holder so the next bind of
        // the same holder can remove it.
        holder.acerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every change overwrites the item's value with the field's full current text,
                // including an empty string.
                arrayListCropDetails.get(position).setAcer(holder.etAcer.getText().toString());
            }
        };
        holder.etAcer.addTextChangedListener(holder.acerWatcher);
        // The checkbox is always set from the array because a recycled holder may still show the
        // last row's checked state.
        if ((sparseBooleanArrayselectedItems.get(position, false))) {
            holder.alertCheckbox.setChecked(true);

        } else {
            holder.alertCheckbox.setChecked(false);
        }
        // A tap on the whole row toggles the selection. For example, a first tap on position 2
        // puts 2 → true, and a second tap deletes key 2.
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
        return arrayListCropDetails != null ? arrayListCropDetails.size() : 0;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;
        EditText etAcer;
        /**
         * The watcher currently on etAcer, or null before the first bind.
         */
        TextWatcher acerWatcher;

        public MyViewHolder(View view) {
            super(view);
            alertTextView = view.findViewById(R.id.alertTextView);
            alertCheckbox = view.findViewById(R.id.alertCheckbox);
            rl_select_row = view.findViewById(R.id.rl_select_row);
            etAcer = view.findViewById(R.id.etAcer);
        }
    }
}

/*
 * Lists expense parameters, each row with a name, an editable amount and an image. Every edit to
 * an amount is written back into the shared list at that row's position, and the listener is then
 * told the position, so the caller can read current amounts through getList(). Tapping a row's
 * image sends the position to FragmentExpenseMaster.addMedia, which starts a media request, and a
 * later bind shows the chosen file once its path is stored on the item. Each position is its own
 * view type, so a holder is reused only for the same row.
 */
package com.selnoren.making.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.R;
import com.selnoren.making.FragmentExpenseMaster;
import com.selnoren.model.ExpenseParameters;

import java.util.ArrayList;

public class ExpenseParametersAdapter extends RecyclerView.Adapter<ExpenseParametersAdapter.MyViewHolder> {
    public static int selectPos;
    private Context context;
    private ArrayList<ExpenseParameters> list;
    /**
     * Shared across all binds; it holds only the bitmap most recently decoded for any row.
     */
    Bitmap bitmap = null;
    private OnExpenseClickListener listener;
    int i = 0;

    /**
     * Called with the row position after every amount edit, including one that clears the field.
     */
    public interface OnExpenseClickListener {
        void onClick(int pos);
    }


    public ExpenseParametersAdapter(Context mContext, ArrayList<ExpenseParameters> list, OnExpenseClickListener listener) {
        this.context = mContext;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_expense_parameters, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final ExpenseParameters expenseParameters = list.get(position);
        if (expenseParameters != null) {
            holder.tvExpenseName.setText(expenseParameters.getFldExpName());
            // An amount of 0.0 shows as an empty field rather than "0.0", so the hint or a blank
            // shows through. An amount of 12.5 shows as "12.5".
            holder.etExpenseAmount.setText(String.valueOf(expenseParameters.getAmount()).equals("0.0") ? "" : String.valueOf(expenseParameters.getAmount()));
            // The image name is used as a file path. A null or empty name leaves the ImageView
            // showing whatever it already displays.
            if (list.get(position).getFldImageName() != null && !list.get(position).getFldImageName().isEmpty()) {
                bitmap = BitmapFactory.decodeFile(list.get(position).getFldImageName());
                holder.ivImage.setImageBitmap(bitmap);
            }
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The request code 1016 and the row position go to addMedia, so the result can
                    // later be matched to this row.
                    FragmentExpenseMaster.addMedia(1016, (Activity) context, position);
                }
            });


        }

        // Mirrors the field into the list item at this position. A blank field stores 0.0, so the
        // item never keeps a stale amount after the text is cleared.
        holder.etExpenseAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text is parsed as a double and stored on this row; a partly typed
                // number such as "." or "-" is stored as 0.0 until it parses.
                if (editable.toString().length() > 0) {
                    double amount = 0.0;
                    String mStringAmount = holder.etExpenseAmount.getText().toString().trim();
                    if (mStringAmount != null) {
                        try {
                            amount = Double.parseDouble(mStringAmount);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // The listener is called after the item is updated, so it sees the new amount.
                    list.get(position).setAmount(amount);
                    listener.onClick(position);

                } else {
                    list.get(position).setAmount(0.0);
                    listener.onClick(position);

                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // The list must not be null here, since size() is called on it directly.
        return list.size();
    }

    /**
     * Returns the same list the adapter edits, so its amounts reflect every edit typed so far.
     */
    public ArrayList<ExpenseParameters> getList() {
        return list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvExpenseName;
        private EditText etExpenseAmount;
        private ImageView ivImage;

        public MyViewHolder(View view) {
            super(view);
            tvExpenseName = view.findViewById(R.id.tvExpenseName);
            etExpenseAmount = view.findViewById(R.id.etExpenseValue);
            ivImage = view.findViewById(R.id.ivImage);
        }
    }

    /**
     * Returning the position makes each row its own view type. RecyclerView therefore hands a
     * recycled holder back only to the position it was made for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}

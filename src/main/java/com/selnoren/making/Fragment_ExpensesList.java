/*
 * Shows the expense entries for the stored user id over a date range in a list, fetching them from
 * the server through Retrofit. On view creation, init reads the user id from shared preferences
 * and fills the two date fields with a default range ending today. It then wires the date pickers
 * and search button, attaches an adapter over an empty list and, if a connection is found, loads
 * at once. getExpenses sends the range and user id as query values, and its callback hands a
 * non-null body to parseResponse, which either swaps in a new adapter over the returned list or
 * reports that nothing was found.
 */
package com.selnoren.making;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnoren.ClassGlobal;
import com.selnoren.R;
import com.selnoren.model.Expenses;
import com.selnoren.model.GlobalRetroResponse;
import com.selnoren.utils.ClassConnectionDetector;
import com.selnoren.utils.RetrofitAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Fragment_ExpensesList extends Fragment {
    View rootview;
    Button btnSearch;
    EditText etFromDate, etToDate;
    RecyclerView recyclerView;
    /**
     * Shared by every date pick: it keeps the last date chosen in either field, so the next picker
     * opens on that date; it starts at the current time.
     */
    Calendar calendar = Calendar.getInstance();
    ExpensesAdapter expensesAdapter;
    /**
     * Backing list for the first adapter; parseResponse clears it and then points this field at
     * the list from the response.
     */
    ArrayList<Expenses> expensesArrayList;
    /**
     * status is written by the adapter for each row it binds, so it only ever holds the code of
     * the last row bound.
     */
    String strFromDate, strToDate, user_id = "", status;
    double sum = 0, travelling_expenses, daily_allowance, local_convenience, boarding_expenses, internet_expenses, postage, miscellaneous_expenses;
    private ClassConnectionDetector cd;

    RetrofitAPI apiService;
    Gson gson = new GsonBuilder().setLenient().create();
    /**
     * Logs full request and response bodies as warnings under the tag Retro.
     */
    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Log.w("Retro", message)).setLevel(HttpLoggingInterceptor.Level.BODY);
    /**
     * Connect and read timeouts are five minutes each, so a slow server keeps the progress dialog
     * up that long before onFailure runs.
     */
    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.MINUTES).readTimeout(5, TimeUnit.MINUTES).addInterceptor(interceptor).build();
    Retrofit retrofit = new Retrofit.Builder().baseUrl(ClassGlobal.Base_Url).client(client).addConverterFactory(GsonConverterFactory.create(gson)).build();

    {
        // Instance initializers run after the field initializers above them in textual order, so
        // retrofit is already built when the API is created here.
        apiService = retrofit.create(RetrofitAPI.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_expenses_list, container, false);
        // Created before init so the adapter made there wraps this same list object.
        expensesArrayList = new ArrayList<>();

        init();

        return rootview;
    } // end onCreateView()

    public void init() {
        cd = new ClassConnectionDetector(getActivity());
        recyclerView = rootview.findViewById(R.id.recyclerView);
        // The user id defaults to an empty string when the preferences file holds none, and that
        // empty value is still sent as userId.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("adasca", Context.MODE_PRIVATE);
        user_id = sharedPreferences.getString("user_id", "");
        etFromDate = rootview.findViewById(R.id.etFromDate);
        etToDate = rootview.findViewById(R.id.etToDate);
        btnSearch = rootview.findViewById(R.id.btnSearch);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String todayDate = simpleDateFormat.format(Calendar.getInstance().getTime());

        Calendar c = Calendar.getInstance();
        // Moves seven days back from now, so the default range covers the last week up to today,
        // both written as dd-MM-yyyy.
        c.add(Calendar.DAY_OF_YEAR, -7);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        String previousDate = sdf.format(c.getTime());

        // TYPE_NULL keeps the keyboard from editing the dates; the click listeners below set them
        // through the picker instead.
        etFromDate.setInputType(InputType.TYPE_NULL);
        etToDate.setInputType(InputType.TYPE_NULL);

        etFromDate.setText(previousDate);
        etToDate.setText(todayDate);

        etFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(etFromDate);
            }
        });
        etToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate(etToDate);
            }
        });
        // Searches again with whatever the two fields hold, but only when a connection is
        // detected.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    getExpenses();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Starts with the empty list so the RecyclerView has an adapter before any response
        // arrives.
        expensesAdapter = new ExpensesAdapter(getActivity(), expensesArrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(expensesAdapter);

        // Loads the default last-week range as soon as the view is set up.
        if (cd.isConnectingToInternet()) {
            getExpenses();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    public void getExpenses() {
        // The dates are sent exactly as shown in the fields, as dd-MM-yyyy text.
        strFromDate = etFromDate.getText().toString().trim();
        strToDate = etToDate.getText().toString().trim();

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        // Not cancelable, so the dialog stays until one of the callbacks dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        try {
            HashMap<String, String> queries = new HashMap<String, String>();
            queries.put("fromDate", strFromDate);
            queries.put("toDate", strToDate);
            queries.put("userId", user_id);
            // enqueue runs the call off the main thread and delivers the callbacks later; the
            // surrounding catch only sees exceptions thrown while building or enqueueing the call.
            apiService.getExpenses(queries).enqueue(new Callback<GlobalRetroResponse<Expenses>>() {
                @Override
                public void onResponse(Call<GlobalRetroResponse<Expenses>> call, Response<GlobalRetroResponse<Expenses>> response) {
                    dialog.dismiss();
                    // The dialog is dismissed first so it does not outlive the request, and
                    // nothing else is touched once the fragment is detached.
                    if (!isAdded()) return;
                    // The body is null on a non-2xx HTTP response, which shows the generic error.
                    if (response.body() != null) {
                        parseResponse(response.body());
                    } else {
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<GlobalRetroResponse<Expenses>> call, Throwable t) {
                    dialog.dismiss();
                    // Network and parsing failures are passed to ClassGlobal.showResponseError
                    // along with the throwable.
                    ClassGlobal.showResponseError(getActivity(), t, null);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseResponse(GlobalRetroResponse<Expenses> res) {
        boolean response = res.isResponse();

        // Clearing first empties the list the current adapter holds, so when the else branch below
        // notifies that adapter, it shows no rows.
        expensesArrayList.clear();
        expensesArrayList = res.getModelArrayList();

        String message = res.getMessage();

        // Rows are shown only when the response flag is true and the list has at least one entry;
        // a false flag with entries still takes the empty branch.
        if (expensesArrayList.size() > 0 && response) {
            // Each successful search builds a new adapter and layout manager around the response's
            // own list object.
            expensesAdapter = new ExpensesAdapter(getActivity(), expensesArrayList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(expensesAdapter);
        } else {
            Toast.makeText(getActivity(), "No records found.!", Toast.LENGTH_SHORT).show();
            expensesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The picker opens on the shared calendar's date and, on confirm, writes that date into the
     * given field as dd-MM-yyyy.
     */
    public void selectDate(final EditText editText) {
        final DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month is zero-based both from the picker and in Calendar, so it is stored
                // without adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                editText.setText(sdf.format(calendar.getTime()));
                SimpleDateFormat dayname = new SimpleDateFormat("dd/MM/yyyy");
            }

        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePicker.setTitle("Select Date");
        datePicker.show();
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

    /**
     * Binds one row per expense and keeps the list reference passed in, so changes to that list
     * appear after notifyDataSetChanged.
     */
    public class ExpensesAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        private Context context;
        ArrayList<Expenses> expensesArrayList;

        public ExpensesAdapter(Context context, ArrayList<Expenses> expensesArrayList) {
            this.context = context;
            this.expensesArrayList = expensesArrayList;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_expenses, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            holder.tvDate.setText(expensesArrayList.get(position).getFld_expense_date());
            // Writes the fragment-level status field rather than a local variable.
            status = expensesArrayList.get(position).getFld_status();
            // Only the codes "0", "1" and "2" are handled; any other value, or none, leaves the
            // recycled view's previous status text and colour in place.
            if ("0".equals(status)) {
                holder.tvStatus.setText("Pending");
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_yellow);
            } else if ("1".equals(status)) {
                holder.tvStatus.setText("Approved");
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_blue);
            } else if ("2".equals(status)) {
                holder.tvStatus.setText("Cancel");
                holder.imgStatus.setBackgroundResource(R.drawable.circular_shape_red);
            }
            holder.tvDailyAmount.setText(expensesArrayList.get(position).getFld_daily_tot());
            holder.tvPlaceVisited.setText(expensesArrayList.get(position).getFld_visited_place());
            holder.tvMode.setText(expensesArrayList.get(position).getFld_travelling_mode());
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return expensesArrayList != null ? expensesArrayList.size() : 0;
        }
    }

    /**
     * tvBalanceAmount is never looked up, so it stays null; the other views come from
     * list_item_expenses.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvDate, tvMode, tvDailyAmount, tvBalanceAmount, tvStatus, tvPlaceVisited;
        ImageView imgStatus;
        View view;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvDate = itemView.findViewById(R.id.tvDate);
            tvMode = itemView.findViewById(R.id.tvMode);
            tvDailyAmount = itemView.findViewById(R.id.tvDailyAmount);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvPlaceVisited = itemView.findViewById(R.id.tvPlaceVisited);
            imgStatus = itemView.findViewById(R.id.imgStatus);
        }
    }
}

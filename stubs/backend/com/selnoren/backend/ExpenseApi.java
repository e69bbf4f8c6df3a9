/*
 * Stand-in backend: daily travel expenses (getExpensesDateStatus, getVehicleTypeNew, getExpenseParameters,
 * add_expense_details with its pictures, getExpenses) from the seed's "vehicles", "expense_parameters" and
 * "expense_allow_days", and other expenses (get_dealer_details from the seed's "outlets", add_other_expense_details).
 */
package com.selnoren.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExpenseApi {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private final Backend backend;
    /** Stored daily expenses: what the app sent, the saved picture names and the list's fld_* fields. */
    private final List<Map<String, Object>> expenses = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> otherExpenses = Collections.synchronizedList(new ArrayList<>());

    ExpenseApi(Backend backend) {
        this.backend = backend;
        backend.route("getExpensesDateStatus", this::dateStatus);
        backend.route("getVehicleTypeNew", r -> Backend.reply(true, "", backend.seed.get("vehicles")));
        backend.route("getExpenseParameters", r -> Backend.reply(true, "", backend.seed.get("expense_parameters")));
        backend.route("add_expense_details", this::addExpense);
        backend.route("getExpenses", this::list);
        backend.route("get_dealer_details", this::dealers);
        backend.route("add_other_expense_details", this::addOtherExpense);
    }

    private boolean entered(String userId, String date) {
        synchronized (expenses) {
            return expenses.stream().anyMatch(e -> e.get("user_id").equals(userId) && e.get("expenses_date").equals(date));
        }
    }

    private Object dateStatus(Backend.Request r) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("exp_status", entered(r.field("user_id"), r.field("expenses_date")) ? 1 : 0);
        status.put("allow_day", backend.seed.get("expense_allow_days").getAsInt());
        return Backend.reply(true, "", status);
    }

    private static double amount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object addExpense(Backend.Request r) throws Exception {
        String date = r.field("expenses_date");
        if (entered(r.field("user_id"), date)) {
            return Backend.reply(false, "Expenses already entered for " + date, "");
        }
        List<String> pictures = new ArrayList<>();
        for (Backend.Part part : r.files.getOrDefault("pictures[]", List.of())) {
            pictures.add(backend.save("expenses", part));
        }
        Map<String, Object> expense = new LinkedHashMap<>();
        for (String name : r.fields.keySet()) {
            expense.put(name, r.field(name));
        }
        expense.put("expenseJson", JsonParser.parseString(r.field("expenseJson")));
        expense.put("pictures", pictures);
        expense.put("fld_expense_date", LocalDate.parse(date).format(SHOWN));
        expense.put("fld_travelling_mode", r.field("travaling_mode"));
        expense.put("fld_visited_place", r.field("visited_place"));
        expense.put("fld_travelling_expenses", r.field("travaling_amount"));
        expense.put("fld_daily_tot", String.format("%.2f", amount(r.field("travaling_amount")) + amount(r.field("total_amount"))));
        expense.put("fld_status", "0");
        expenses.add(expense);
        return Backend.reply(true, "Expense saved", "");
    }

    private Object list(Backend.Request r) {
        LocalDate from = LocalDate.parse(r.field("fromDate"), SHOWN);
        LocalDate to = LocalDate.parse(r.field("toDate"), SHOWN);
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (expenses) {
            for (Map<String, Object> e : expenses) {
                LocalDate date = LocalDate.parse((String) e.get("expenses_date"));
                if (e.get("user_id").equals(r.field("userId")) && !date.isBefore(from) && !date.isAfter(to)) {
                    rows.add(e);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("response", !rows.isEmpty());
        reply.put("message", rows.isEmpty() ? "No records found" : "");
        reply.put("modelArrayList", rows);
        return reply;
    }

    private Object dealers(Backend.Request r) {
        List<Map<String, String>> dealers = new ArrayList<>();
        for (JsonElement element : backend.seed.getAsJsonArray("outlets")) {
            JsonObject outlet = element.getAsJsonObject();
            if (outlet.has("user_id") && outlet.get("user_id").getAsString().equals(r.field("user_id"))) {
                Map<String, String> dealer = new LinkedHashMap<>();
                for (String key : new String[]{"fld_outlet_id", "fld_outlet_person", "fld_outlet_name", "fld_outlet_city"}) {
                    dealer.put(key, outlet.has(key) ? outlet.get(key).getAsString() : "");
                }
                dealers.add(dealer);
            }
        }
        return Map.of("dealers", dealers);
    }

    private Object addOtherExpense(Backend.Request r) {
        Map<String, String> expense = new LinkedHashMap<>();
        for (String name : r.fields.keySet()) {
            expense.put(name, r.field(name));
        }
        otherExpenses.add(expense);
        return Map.of("status", "success");
    }
}

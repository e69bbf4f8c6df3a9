/*
 * Stand-in backend: leave types and yearly allotments (getLeaveType, getAssignedLeaveList) from the seed's
 * "leave_types" and "leave_allotments_per_year", leave applications (addLeaveDetails, getLeaveDetails); the
 * pending balance is the allotment less the days of the year's applications that are not rejected.
 */
package com.selnoren.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaveApi {

    private final Backend backend;
    /** Stored applications, with the fields getLeaveDetails lists; fld_status "0" pending, "1" approved, "2" rejected. */
    private final List<Map<String, String>> leaves = Collections.synchronizedList(new ArrayList<>());

    LeaveApi(Backend backend) {
        this.backend = backend;
        backend.route("getLeaveType", r -> Backend.reply(true, "", backend.seed.get("leave_types")));
        backend.route("getAssignedLeaveList", this::assigned);
        backend.route("addLeaveDetails", this::add);
        backend.route("getLeaveDetails", this::list);
    }

    private String typeName(String typeId) {
        for (JsonElement element : backend.seed.getAsJsonArray("leave_types")) {
            if (element.getAsJsonObject().get("fld_leave_type_id").getAsString().equals(typeId)) {
                return element.getAsJsonObject().get("fld_leave_type").getAsString();
            }
        }
        return "";
    }

    private Object assigned(Backend.Request r) {
        List<Map<String, Object>> details = new ArrayList<>();
        for (JsonElement element : backend.seed.getAsJsonArray("leave_allotments_per_year")) {
            JsonObject allotment = element.getAsJsonObject();
            if (!allotment.get("user_id").getAsString().equals(r.field("empId"))) {
                continue;
            }
            String typeId = allotment.get("fld_leave_type_id").getAsString();
            float taken = 0;
            synchronized (leaves) {
                for (Map<String, String> leave : leaves) {
                    if (leave.get("user_id").equals(r.field("empId")) && leave.get("fld_leave_type_id").equals(typeId)
                            && leave.get("fld_from_date").endsWith(r.field("year")) && !leave.get("fld_status").equals("2")) {
                        taken += Float.parseFloat(leave.get("fld_day_count"));
                    }
                }
            }
            Map<String, Object> detail = new LinkedHashMap<>();
            detail.put("fld_leave_type", typeName(typeId));
            detail.put("fld_allo_leaves", allotment.get("days").getAsString());
            detail.put("fld_pending_leaves", allotment.get("days").getAsFloat() - taken);
            details.add(detail);
        }
        if (details.isEmpty()) {
            return Backend.reply(false, "No leaves assigned for " + r.field("year"), null);
        }
        return Backend.reply(true, "", List.of(Map.of("allocatedLeavesDetails", details)));
    }

    private Object add(Backend.Request r) {
        float days;
        try {
            days = Float.parseFloat(r.field("dayCount"));
        } catch (NumberFormatException e) {
            return Backend.reply(false, "Please select the leave days", null);
        }
        Map<String, String> leave = new LinkedHashMap<>();
        leave.put("user_id", r.field("userId"));
        leave.put("fld_leave_type_id", r.field("leaveTypeId"));
        leave.put("fld_leave_type", r.field("leaveType"));
        leave.put("fld_from_date", r.field("fromdate"));
        leave.put("fld_to_date", r.field("todate"));
        leave.put("fld_start_day", r.field("leaveDays"));
        leave.put("fld_end_day", r.field("spEndLeaveType"));
        leave.put("fld_day_count", String.valueOf(days));
        leave.put("fld_remark", r.field("reason"));
        leave.put("fld_status", "0");
        leaves.add(leave);
        return Backend.reply(true, "Leave applied successfully", null);
    }

    private Object list(Backend.Request r) {
        List<Map<String, String>> rows = new ArrayList<>();
        synchronized (leaves) {
            for (Map<String, String> leave : leaves) {
                if (leave.get("user_id").equals(r.field("userId"))) {
                    rows.add(leave);
                }
            }
        }
        return Backend.reply(true, "", rows);
    }
}

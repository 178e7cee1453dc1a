/*
 * Wraps the list of Task records the wall offers; data is null when the answer has no data field.
 */
package com.sollavex.integralwall.data;

import com.sollavex.global.table.Task;

import java.util.List;

/**
 * Answer of POST /api/v1/activities: the tasks the wall offers.
 */
public class TaskResult extends WallResult {
    public List<Task> data;

    public List<Task> getData() {
        return data;
    }
}

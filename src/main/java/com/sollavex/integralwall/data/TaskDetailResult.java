/*
 * Wraps one Task from the detail request. DataParseUtils.parserIsDouble reads its doubling flag
 * through getHasDouble.
 */
package com.sollavex.integralwall.data;

import com.sollavex.global.table.Task;

/**
 * Answer of GET /api/v1/activities/{id}: the task, with "hasDouble" telling whether its reward
 * can be doubled.
 */
public class TaskDetailResult extends WallResult {
    public Task data;

    public Task getData() {
        return data;
    }
}

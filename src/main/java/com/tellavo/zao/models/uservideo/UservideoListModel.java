/*
 * Adds the task_lists array, parsed as items of type T, to the paged result. The list stays null
 * when the key is absent.
 */
package com.tellavo.zao.models.uservideo;

import com.tellavo.zao.api.PagedResult;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UservideoListModel<T> extends PagedResult<T> {
    @SerializedName("task_lists")
    private List<T> taskLists;

    public List<T> getTaskLists() {
        return taskLists;
    }

    public void setTaskLists(List<T> taskLists) {
        this.taskLists = taskLists;
    }

}

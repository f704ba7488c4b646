/*
 * One goal as kept in the cached goal lists. It is Serializable so it can travel inside fragment
 * arguments. It has no equals override, so list lookups compare by identity.
 */
package com.norvario.core.features.goals;

import java.io.Serializable;

/**
 * A personal goal: its task, the progress made and its due date (epoch milliseconds).
 */
public class Goal implements Serializable {

    private String task;
    private String progress;
    /**
     * Milliseconds since the epoch, as Calendar.getTimeInMillis returns them.
     */
    private long date;

    public Goal(String task, String progress, long date) {
        this.task = task;
        this.progress = progress;
        this.date = date;
    }

    public String getTask() { return task; }

    public void setTask(String task) { this.task = task; }

    public String getProgress() { return progress; }

    public void setProgress(String progress) { this.progress = progress; }

    public long getDate() { return date; }

    public void setDate(long date) { this.date = date; }
}

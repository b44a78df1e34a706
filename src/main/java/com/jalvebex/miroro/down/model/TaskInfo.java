/*
 * Describes a task by id, name and total size, with an optional start and end position inside that
 * size.
 */
package com.jalvebex.miroro.down.model;

public class TaskInfo {

    public int id;
    public String name;
    public long totalSize;
    public long startPos;
    public long endPos;

    public TaskInfo(int id, String name, long startPos, long endPos, long totalSize) {
        this.id = id;
        this.name = name;
        this.startPos = startPos;
        this.endPos = endPos;
        this.totalSize = totalSize;
    }

    /**
     * Sets no range, so startPos and endPos stay 0.
     */
    public TaskInfo(int id, String name, long totalSize) {
        this.id = id;
        this.name = name;
        this.totalSize = totalSize;
    }

}

/*
 * Generic holder for one page of results: a single value or a list of items, plus page counts and
 * cursors; index and offset start at -1.
 */
package tv.miroro.record.datastruct;

import java.util.List;

public class PagedResult<T> {
    public int index = -1;
    public String message = "";
    public T data = null;
    public List<T> items = null;
    public int total = 0;
    public int pageSize = 0;
    public int pageNum = 0;
    public int pageCount = 0;
    public String cursor = null;
    public String nextCursor = null;
    public int offset = -1;
}

/*
 * Generic envelope for a backend reply: a status code and message, a single record or a list, and
 * paging by page number or by cursor. code and subCode default to -1.
 */
package tv.miroro.record.datastruct;

import java.util.List;

/**
 * @brief:定义后台接口返回数据结构体
 */
public class ApiResponseInfo<T>
{
    public int code = -1;
    public String message = "";
    public T data = null; // 只返回一条记录.
    public List<T> list = null; // 返回记录集合.
    public int page = 0;
    public int pageSize = 0;
    public int totalPages = 0;
    public int totalCount = 0;
    public String nextCursor = null;
    public String prevCursor = null;
    public int subCode = -1;
    public String pushUrl = null;
    public int liveSourceId = 0;
    
}

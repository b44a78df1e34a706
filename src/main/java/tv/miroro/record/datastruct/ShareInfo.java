/*
 * Carries the details of one share: its type, title, image, link, description and target platform
 * codes. Every field except shareType starts null.
 */
package tv.miroro.record.datastruct;

import java.util.ArrayList;

public class ShareInfo {
    public int shareType = 0; //分享类型
    public String title = null;  //分享时标题
    public String imageUrl = null; //分享时图片
    public ArrayList<Integer> platforms = null; //所有平台
    public String url = null; //url
    public String description = null; //描述
    public String shareId;
}

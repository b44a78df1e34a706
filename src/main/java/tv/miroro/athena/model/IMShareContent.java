package tv.miroro.athena.model;

import java.io.Serializable;

import tv.miroro.athena.model.messagebody.ShareMessageBody;

/**
 * What the share screen sends to the picked contact: a picture (isSharePic, picUrl) or an item
 * (body); autoStartIm opens the chat afterwards.
 */
public class IMShareContent implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean isSharePic;
    public String picUrl;
    public ShareMessageBody body;
    public boolean autoStartIm;
}

/*
 * Serializable order record with flags, many string fields defaulting to empty, an amount,
 * settings, options and a list of Attribute items. release() nulls most references and empties
 * items; orderNo, category, extra, amount, seller, refundable and paid keep their values.
 */
package com.jalvebex.miroro.data;

import java.util.ArrayList;
import java.util.List;

public class Order implements java.io.Serializable {
    public String category;
    /**
     * Empty constructor; all defaults come from the field initializers, which run before its body.
     */
    public Order() {
    }

    /**
     * After release the string fields it touches are null rather than empty, so later readers must
     * null-check them; items is cleared first, so other references to the same list also see it
     * empty.
     */
    public void release() {
        selected = false;
        title = null;
        price = null;
        currency = null;
        discount = null;
        status = null;
        method = null;
        address = null;
        phone = null;
        email = null;
        remark = null;
        note = null;
        trackingNo = null;
        createdAt = null;
        tip = null;
        options = null;
        buyer = null;
        settings = null;
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    public boolean selected = false;
    public boolean refundable;
    public boolean paid;
    public String orderNo;
    public String title = "";
    public String price = "";
    public String currency = "";
    public String discount = "";
    public String status = "";
    public String method = "";
    public String buyer = "";
    public String address = "";
    public String phone = "";
    public String email = "";
    public String remark = "";
    public String tip = "";
    public String note = "";
    public String extra = "";
    public String trackingNo = "";
    public String createdAt = "";
    public long amount = 0;
    public ProfileExtra settings = new ProfileExtra();
    public Avatar seller;
    public Range options = new Range();
    public List<Attribute> items = new ArrayList<>();
}

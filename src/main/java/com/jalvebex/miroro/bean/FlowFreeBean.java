package com.jalvebex.miroro.bean;

import java.util.List;

/**
 * The free-flow order page: its banner (cover and link) and the cards on offer.
 */
public class FlowFreeBean {
    public Banner banner;
    public List<FreeCard> freeCardList;

    public static class Banner {
        public String cover;
        public String url;
    }

    /** A card on offer; type 1 is the operator's free-flow service. */
    public static class FreeCard {
        public int type;
        public String name;
        public String price;
        public String desc;
        public String tips;
    }
}

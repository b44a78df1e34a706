/*
 * Group member contact that adds a role string, empty by default, and a rank that stays -1 until
 * set.
 */
package com.jalvebex.miroro.im.bean;

import java.io.Serializable;

public class KasImGroupContact extends KasImContact implements Serializable
{
    public String role = "";
    public int rank = -1;

    public KasImGroupContact(String pinyin) {
        super(pinyin);
    }
}

/*
 * Serializable holder for a token and a secret, both starting as empty strings.
 */
package com.jalvebex.miroro.data;

public class Account implements java.io.Serializable {
    public String token = "";
    public String secret = "";
}

/*
 * Serializable holder of public string fields: display text with its color and icon values, plus a
 * combo's name, description, icon, price and id.
 */
package com.jalvebex.miroro.constants;

import java.io.Serializable;

public class ComboInfo implements Serializable{
    public String text;
    public String textColor;
    public String iconUrl;
    public String bgColor;
    public String borderColor;
	public String comboName ;
	public String	comboDesc ;
	public String comboIcon ;
	public String comboPrice ;
	public String comboId ;
}

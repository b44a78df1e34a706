package tv.miroro.athena.model;

/** A country and its calling code, e.g. 86. */
public class CountryCode {
    public int areaCode;
    public String country;
}

package tv.miroro.athena.model.event;

/** The country calling code picked for phone verification. */
public class ImCountryCodeEvent {
    public int areaCode;
}

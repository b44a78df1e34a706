// Stand-in for the OneWay ad SDK (mobi.oneway.sdk; not served here): ad services are not rebuilt.
package mobi.oneway.sdk;

public enum OnewayAdCloseType { ERROR, SKIPPED, COMPLETED }

// Stand-in for the OneWay ad SDK (mobi.oneway.sdk; not served here): ad services are not rebuilt.
package mobi.oneway.sdk;

public enum OnewaySdkError { NOT_INITIALIZED, SHOW_ERROR, INTERNAL_ERROR }

// Stand-in for the iFlytek ad SDK (com.iflytek.voiceads; not served here): ad services are not rebuilt.
package com.iflytek.voiceads;

public enum IFLYAdSize { BANNER, INTERSTITIAL }

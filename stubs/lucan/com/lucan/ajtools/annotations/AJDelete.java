// Stand-in for the AJDelete annotation of the unknown "ajtools" build tool that the Torch ad SDK
// shell carries (not served here): it marks a class and nothing reads it.
package com.lucan.ajtools.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface AJDelete {
}

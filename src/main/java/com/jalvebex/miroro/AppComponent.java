/*
 * Dagger component built from AppModule, declaring nothing to provide.
 */
package com.jalvebex.miroro;

import dagger.Component;

@Component(modules = {AppModule.class})
public interface AppComponent {
}

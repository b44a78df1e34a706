/*
 * Builds the AppComponent. The component provides nothing, so instances carry no state and the
 * builder keeps no module.
 */
package com.jalvebex.miroro;

import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {

    private DaggerAppComponent(Builder builder) {
        assert builder != null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * Each call returns a new component and needs no module to be set.
         */
        public AppComponent build() {
            return new DaggerAppComponent(this);
        }

        // Only checks the module for null; it is not kept.
        @Deprecated
        public Builder module(AppModule module) {
            Preconditions.checkNotNull(module);
            return this;
        }
    }

}

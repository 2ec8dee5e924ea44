package ca.zenvazo.mobile.tvecore.interfaces;

/**
 * clients should implement to listen if a user changes login info
 */
public interface AuthenticationListener {


    /**
     * come categories of events where authentication changed
     * Use the {@link AuthenticationAction.FilterFactory} to filter the messages.
     */
    enum AuthenticationAction {
        LOGOUT, LOGIN, POSTAL_CODE_UPDATE, PROFILE_SELECTED, PROFILES_CHANGED;

        /**
         * One flag per constant, so filter arrays are indexed by ordinal and must be this long.
         */
        private final static int size = AuthenticationAction.values().length;

        public boolean matches(boolean filter[]) {
            // A null filter accepts every action; a shorter array than size would throw.
            return (filter == null || filter[this.ordinal()]);
        }

        public static class FilterFactory {
            /**
             * Default mode starts all false and addFilter turns single actions on; inverse mode
             * starts all true and addFilter turns them off.
             */
            private final boolean filter[] = new boolean[size];
            private final boolean inverse;

            public FilterFactory(boolean inverse) {
                this.inverse = inverse;
                for (int i = 0; i < filter.length; i++) {
					/*
					 * This will create an empty filter if not inversed or 
					 * a filter with all enabled if inverse
					 */ 
                    filter[i] = inverse;
                }
            }

            public FilterFactory() {
                this(false);
            }

            public FilterFactory addFilter(AuthenticationAction authEvent) {
                filter[authEvent.ordinal()] = !inverse;
                return this;

            }

            public boolean[] build() {
                // Returns the live array, so later addFilter calls on this factory still change a
                // filter already handed out.
                return filter;
            }
        }
    }


    /**
     * Fires when a user changes login info
     */
    void onAuthenticationUpdated(AuthenticationAction eventType);
}

/*
 * Each enum groups the type strings of one media type. Every toString lowercases the constant's
 * name with Locale.ENGLISH, so the text does not change with the device locale.
 */
package ca.zenvazo.mobile.tvecore.constants;

import java.util.Locale;

/**
 * Media and content types of the content API, grouped by the media type they belong to.
 * toString() gives the type as the API writes it (lower case).
 */
public class AxisItemConstants {

    public enum Series {
        /**
         * For example, EPISODE.toString() gives "episode", while name() still gives "EPISODE".
         */
        SERIES, EPISODE, EXTRA, PROMO, SEGMENT;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }

    public enum Special {
        SPECIAL, STREAM, FEATURE, EVENT, STORY;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }

    public enum Linear {
        /**
         * STREAM here and Special.STREAM both print "stream", so the string alone does not tell
         * which group a value came from.
         */
        LINEAR, STREAM;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }

    public enum Movie {
        MOVIE;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }

    public enum Campaign {
        CAMPAIGN;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ENGLISH);
        }
    }
}

/*
 * Represents one season with an id, name and number, parsed from JSON or filled in through
 * setters. Identity rests on the id alone, through both equals and hashCode. A nested comparator
 * orders seasons by number from highest to lowest.
 */
package ca.zenvazo.mobile.tvecore.data;

import ca.zenvazo.mobile.tvecore.exceptions.ContentNotParsableException;
import ca.zenvazo.mobile.tvecore.exceptions.ModelNotParsableException;
import ca.zenvazo.mobile.tvecore.parsers.JSONCommonParser;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class Season implements Serializable {

    public static final Long ALL_SEASONS_ID = -1L;
    private Long id;
    private String name;
    private int number;

    public Season() {

    }

    /**
     * A JSONException from any of the three reads is rethrown as ContentNotParsableException.
     */
    public Season(JSONObject jsonObject) throws ModelNotParsableException {
        try {
            id = JSONCommonParser.getLong(jsonObject, "Id");
            name = JSONCommonParser.getString(jsonObject, "Name");
            number = JSONCommonParser.getInt(jsonObject, "Number");

        } catch (JSONException e) {
            throw new ContentNotParsableException(e);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * Any two Seasons are compared by id only, so two seasons with the same id but different names
     * are equal. Other objects fall back to reference identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Season) {
            Season s = (Season) o;
            return s.id.equals(id);
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }

    /**
     * Returns the name, which is null for a Season built with the no-argument constructor until
     * setName is called.
     */
    @Override
    public String toString() {
        return name;
    }

    public static class Comparators {
        public static class SortByNumber implements Comparator<Season> {

            /**
             * Null seasons sort first. The others go by number, descending, so numbers 1, 3, 2
             * sort as 3, 2, 1.
             */
            public int compare(Season o1, Season o2) {
                if (o1 == null && o2 != null)
                    return -1;
                if (o1 != null && o2 == null)
                    return 1;
                if (o1 == null && o2 == null)
                    return 0;

                return Integer.valueOf(o2.getNumber()).compareTo(o1.getNumber());
            }
        }
    }
}

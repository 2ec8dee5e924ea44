/*
 * Serializable id and name pair. The no-argument constructor leaves both fields null. equals is
 * not overridden, so two instances with equal values are still different objects.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.io.Serializable;

/**
 * An id with its display name, as the content API gives genres, collections, networks and owners.
 */
public class IdName implements Serializable {

    private Long id;
    private String name;

    public IdName() {
    }

    public IdName(Long id, String name) {
        this.id = id;
        this.name = name;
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
}

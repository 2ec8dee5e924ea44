/*
 * Bare data holder for a destination: id, name, description, code, channel and image strings, all
 * in public fields.
 */
package ca.zenvazo.mobile.tvecore.data;

import java.util.List;

public class Destination {

    public long Id;
    public String Name;
    public String Desc;
    public String Code;
    public String Channel;
    public List<String> Images;
}

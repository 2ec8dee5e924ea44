package ca.zenvazo.mobile.tvecore.constants;

public class Constants
{
    //
    // The brand dependent constants
    //
    public static Brand brand = new Brand();
}

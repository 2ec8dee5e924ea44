/*
 * Lists the brands whose name() SimpleVidiConfiguration passes to Brand.getBrandConfigFile to pick
 * a configuration asset.
 */
package ca.zenvazo.lib.vidi.config;

public class Config {

  public enum Brand {
    CTV_NEWS,
    CTV,
    CP24,
    E_BRAND,
    DISCOVERY_GO,
    BNN,
    BRAVO,
    COMEDY,
    SPACE,
    TSN,
    RDS,
    CRAVE,
    CRAVE_TV,
    SNACKABLE,
    SE,
    VIDI_QA,
    OTHER
  }

}

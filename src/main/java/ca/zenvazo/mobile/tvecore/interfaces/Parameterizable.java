package ca.zenvazo.mobile.tvecore.interfaces;

import android.os.Bundle;

/**
 * Should be implemented by object (presenter) wanting parameter passing capabilities
 */
public interface Parameterizable {
    /**
     * Append any parameters to the supplied Bundle
     */
    boolean putParams(Bundle bundle);
}

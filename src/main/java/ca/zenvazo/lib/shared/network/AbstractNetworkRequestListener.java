/*
 * Adapts Retrofit's two callback methods into onSuccess and a single three-argument onFailure,
 * logging each outcome.
 */
package ca.zenvazo.lib.shared.network;

import ca.zenvazo.lib.shared.util.log.Log;
import ca.zenvazo.lib.shared.util.log.LogFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@Deprecated
public abstract class AbstractNetworkRequestListener<T> implements Callback<T> {
    private final Log log = LogFactory.newInstance();
    
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            log.v(call + " success.");
            onSuccess(call, response);
        } else {
            log.v(call + " failure: " + response);
            // An HTTP error status arrives with a response and a null throwable; the transport
            // failure below passes a null response with the throwable.
            onFailure(call, response, null);
        }
    }
    
    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        log.w("Network request failed: " + t.getMessage(), t);
        onFailure(call, null, t);
    }
    
    public abstract void onFailure(Call<T> call, Response<T> response, Throwable t);
    public abstract void onSuccess(Call<T> call, Response<T> response);
}

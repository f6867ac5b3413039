// Stand-in for ReactiveLocation 0.x's ReactiveLocationProvider, the RxJava 1 line, which is not
// served here. It reads Android's LocationManager instead of Play services' fused provider.
package pl.charmas.android.reactivelocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

public class ReactiveLocationProvider {
    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context;
    }

    /**
     * Fixes of the GPS provider for PRIORITY_HIGH_ACCURACY, of the network provider otherwise
     * (the fused provider's lower priorities use Wi-Fi and cells), delivered on the main looper,
     * up to the request's number of updates. Unsubscribing removes the listener.
     */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(final Subscriber<? super Location> subscriber) {
                final LocationManager manager =
                        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                        ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                final LocationListener listener = new LocationListener() {
                    private int count;

                    @Override
                    public void onLocationChanged(Location location) {
                        if (subscriber.isUnsubscribed()) {
                            return; // posted before the listener was removed
                        }
                        subscriber.onNext(location);
                        if (++count >= request.getNumUpdates()) {
                            manager.removeUpdates(this);
                            subscriber.onCompleted();
                        }
                    }
                };
                subscriber.add(Subscriptions.create(new Action0() {
                    @Override
                    public void call() {
                        manager.removeUpdates(listener);
                    }
                }));
                manager.requestLocationUpdates(provider, request.getInterval(), 0, listener,
                        Looper.getMainLooper());
            }
        });
    }
}

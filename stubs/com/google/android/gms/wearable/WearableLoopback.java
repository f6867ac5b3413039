// Stand-in for the Wearable Data Layer that Play services runs on a device (Play services is not
// served here). It is the Data Layer of one device whose phone half and watch half are this app:
// the local node is the only node, data items are kept in memory, and a message to the local node
// reaches every listener service that the manifest declares. Results and events arrive on the
// main thread.
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class WearableLoopback implements DataApi, MessageApi, NodeApi {
    public static final String LOCAL_NODE_ID = "loopback-node";

    static final WearableLoopback INSTANCE = new WearableLoopback();

    private static final Node LOCAL_NODE = new Node() {
        @Override
        public String getId() {
            return LOCAL_NODE_ID;
        }
    };

    /**
     * Items live only in this process's memory on one node, so they vanish with the process and
     * never sync to another device, unlike Play services.
     */
    private final Map<String, DataItem> items = new LinkedHashMap<String, DataItem>();
    private final List<DataListener> listeners = new ArrayList<DataListener>();
    private final Map<String, WearableListenerService> services = new HashMap<String, WearableListenerService>();

    private WearableLoopback() {
    }

    /** Forgets every data item, data listener and listener service, as on a fresh device. */
    public static void reset() {
        INSTANCE.items.clear();
        INSTANCE.listeners.clear();
        INSTANCE.services.clear();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, final Uri uri) {
        // Read when the result is delivered, so a read follows every write made before it.
        return new PendingResult<DataItemResult>(null) {
            @Override
            protected DataItemResult get() {
                return itemResult(items.get(uri.toString()));
            }
        };
    }

    @Override
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        final Uri uri = new Uri.Builder().scheme(PutDataRequest.WEAR_URI_SCHEME)
                .authority(LOCAL_NODE_ID).path(request.getPath()).build();
        final byte[] data = request.getData();
        final DataItem item = new DataItem() {
            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
        items.put(uri.toString(), item);
        final DataEvent event = new DataEvent() {
            @Override
            public int getType() {
                return TYPE_CHANGED;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        };
        // Every put notifies the listeners, even when the data is unchanged; Play services sends
        // data-changed events only when an item's contents change.
        for (final DataListener listener : new ArrayList<DataListener>(listeners)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.contains(listener)) {
                        listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
                    }
                }
            });
        }
        return new PendingResult<DataItemResult>(itemResult(item));
    }

    private static DataItemResult itemResult(final DataItem item) {
        return new DataItemResult() {
            @Override
            public DataItem getDataItem() {
                return item;
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        };
    }

    @Override
    public PendingResult<Status> addListener(GoogleApiClient client, DataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener) {
        listeners.remove(listener);
        return new PendingResult<Status>(Status.SUCCESS);
    }

    @Override
    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        final String path, final byte[] data) {
        // Any other node id delivers nothing yet still reports SUCCESS, whereas Play services
        // fails a send to a node that is not connected.
        if (LOCAL_NODE_ID.equals(nodeId)) {
            final Context context = client.getContext().getApplicationContext();
            Intent bind = new Intent(WearableListenerService.BIND_LISTENER_INTENT_ACTION)
                    .setPackage(context.getPackageName());
            final MessageEvent event = new MessageEvent() {
                @Override
                public String getPath() {
                    return path;
                }

                @Override
                public byte[] getData() {
                    return data;
                }
            };
            for (ResolveInfo info : context.getPackageManager().queryIntentServices(bind, 0)) {
                final String name = info.serviceInfo.name;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listenerService(context, name).onMessageReceived(event);
                    }
                });
            }
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }

    /**
     * Listener services are built by reflection, get onCreate once and are kept until reset, never
     * destroyed; on a device, Play services binds and unbinds them through Android.
     */
    private WearableListenerService listenerService(Context context, String name) {
        WearableListenerService service = services.get(name);
        if (service == null) {
            try {
                service = (WearableListenerService) Class.forName(name, true, context.getClassLoader())
                        .newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create listener service " + name, e);
            }
            service.attach(context);
            service.onCreate();
            services.put(name, service);
        }
        return service;
    }

    @Override
    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                // The local node is listed as connected, while Play services' getConnectedNodes
                // lists only the other devices, not the local one.
                return Collections.singletonList(LOCAL_NODE);
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }

    @Override
    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<GetLocalNodeResult>(new GetLocalNodeResult() {
            @Override
            public Node getNode() {
                return LOCAL_NODE;
            }

            @Override
            public Status getStatus() {
                return Status.SUCCESS;
            }
        });
    }
}

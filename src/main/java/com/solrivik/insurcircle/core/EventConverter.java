package com.solrivik.insurcircle.core;

import android.content.Context;

import com.solrivik.event.Event;
import com.solrivik.event.Transferable;
import com.solrivik.insurcircle.BuildConfig;
import com.solrivik.network.HttpCacheStatus;
import com.solrivik.network.HttpContentType;
import com.solrivik.network.RequestModel;
import com.solrivik.utils.http.HttpProperties;

/**
 * Turns a network call event into a JSON request: the url is the host plus the path kept under
 * "api.&lt;eventId&gt;" in http.properties, and the event's extra map is sent as the params.
 */
public class EventConverter implements Transferable {

    private Context mContext;

    public EventConverter(Context context) {
        mContext = context;
    }

    @Override
    public RequestModel transfer(Event e) {
        HttpProperties props = HttpProperties.getInstance(mContext);
        // Joined with no separator: host "h/" and api.<id> "login" give "h/login", so one of the
        // two must carry the slash.
        String url = props.getPropValue("host", BuildConfig.HOST) + props.getPropValue("api." + e.eventId);
        // Responses are never cached; the event id travels with the request.
        return new RequestModel(url, e.extra, HttpContentType.JSON, HttpCacheStatus.CACHE_STATUS_OFF, e.eventId);
    }
}

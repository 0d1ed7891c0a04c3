/*
 * Turns network request events into HTTP calls and turns each JSON reply into an ack or error
 * event on the bus. handle picks the model class for each request id and passes it to postRequest,
 * which builds a callback and hands the converted request to NetworkManager. On success,
 * DataConverter turns the reply into that class and it is posted as an ack with the request id
 * plus 200. On failure, an AckErrEvent with the id plus 400 carries the network error code and
 * message. Request ids with no case in handle produce no request and no reply.
 */
package com.solrivik.insurcircle.core;

import android.content.Context;

import com.solrivik.dm.DataConverter;
import com.solrivik.event.AckErrEvent;
import com.solrivik.event.AckEvent;
import com.solrivik.event.CallEvent;
import com.solrivik.event.EventManager;
import com.solrivik.event.NetworkCallEvent;
import com.solrivik.insurcircle.core.model.Account;
import com.solrivik.insurcircle.core.model.Agreement;
import com.solrivik.insurcircle.core.model.BannerList;
import com.solrivik.insurcircle.core.model.CityList;
import com.solrivik.insurcircle.core.model.CouponExchange;
import com.solrivik.insurcircle.core.model.CouponItem;
import com.solrivik.insurcircle.core.model.CouponList;
import com.solrivik.insurcircle.core.model.Customer;
import com.solrivik.insurcircle.core.model.CustomerList;
import com.solrivik.insurcircle.core.model.CustomerService;
import com.solrivik.insurcircle.core.model.Product;
import com.solrivik.insurcircle.core.model.ProductList;
import com.solrivik.insurcircle.core.model.Profile;
import com.solrivik.insurcircle.core.model.Registration;
import com.solrivik.insurcircle.core.model.RegistrationStatus;
import com.solrivik.insurcircle.core.model.Result;
import com.solrivik.insurcircle.core.model.ScoreList;
import com.solrivik.insurcircle.core.model.SharedInfo;
import com.solrivik.insurcircle.core.model.SystemMsgList;
import com.solrivik.insurcircle.core.model.VersionVerification;
import com.solrivik.network.EventError;
import com.solrivik.network.HttpContentType;
import com.solrivik.network.NetResponseCallback;
import com.solrivik.network.NetworkManager;

import org.json.JSONObject;

public class NetworkCallEventHandler {

    private static NetworkCallEventHandler mProcessor;

    private Context mContext;

    private NetworkCallEventHandler(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static NetworkCallEventHandler getInstance(Context context) {
        if (mProcessor == null) {
            synchronized (NetworkCallEventHandler.class) {
                mProcessor = new NetworkCallEventHandler(context);
            }
        }
        return mProcessor;
    }

    /**
     * Several ids share a model. All four system message requests use SystemMsgList, both logins
     * use Account, and logout, profile update, password and follow requests use Result. Every
     * listed case passes HttpContentType.JSON, so the IMG branch of postRequest is never taken
     * from here.
     */
    public <E> void handle(NetworkCallEvent<E> event) {
        switch (event.eventId) {
            case EventSet.CALL_CHECK_APP_VER:// Check App version
                postRequest(event, HttpContentType.JSON, VersionVerification.class);
                break;
            case EventSet.CALL_GET_BANNERS:// Get BANNERS
                postRequest(event, HttpContentType.JSON, BannerList.class);
                break;
            case EventSet.CALL_GET_ALL_CITIES:// Get CITY list
                postRequest(event, HttpContentType.JSON, CityList.class);
                break;
            case EventSet.CALL_GET_VERIFICATION_CODE:// Get verification code
                postRequest(event, HttpContentType.JSON, Result.class);
                break;
            case EventSet.CALL_GET_REGISTER_PROTOCOL:// Get REGISTER protocol
                postRequest(event, HttpContentType.JSON, Agreement.class);
                break;
            case EventSet.CALL_GET_SYSTEM_MESSAGE:// Get SYSTEM MESSAGE
            case EventSet.CALL_HAS_NEW_SYS_MSG:// Get if there is new SYSTEM MESSAGE
            case EventSet.CALL_GET_LATEST_SYS_MSG:// Get latest SYSTEM MESSAGE
            case EventSet.CALL_LOAD_MORE_SYS_MSG:// GET MORE SYS MESSAGE
                postRequest(event, HttpContentType.JSON, SystemMsgList.class);
                break;

            case EventSet.CALL_REGISTER:// REGISTER
                postRequest(event, HttpContentType.JSON, Registration.class);
                break;
            case EventSet.CALL_AUTO_LOGIN:// AUTO/LOGIN
            case EventSet.CALL_LOGIN:// USER LOGIN
                postRequest(event, HttpContentType.JSON, Account.class);
                break;
            case EventSet.CALL_AUTO_LOGOUT:// Auto logout
            case EventSet.CALL_LOGOUT_MANUAL:// MANUAL logout
                postRequest(event, HttpContentType.JSON, Result.class);
                break;
            case EventSet.CALL_CHECK_REGISTRATION:// CHECK REGISTRATION
                postRequest(event, HttpContentType.JSON, RegistrationStatus.class);
                break;
            case EventSet.CALL_GET_MY_PROFILE:// GET MY PROFILE
            case EventSet.CALL_GET_MY_OVERVIEW:// GET MY OVERVIEW DATA
                postRequest(event, HttpContentType.JSON, Profile.class);
                break;
            case EventSet.CALL_UPDATE_MY_PROFILE:// UPDATE MY PROFILE
                postRequest(event, HttpContentType.JSON, Result.class);
                break;
            case EventSet.CALL_GET_MY_CUSTOMER_LIST:// GET MY CUSTOMER LISTs
                postRequest(event, HttpContentType.JSON, CustomerList.class);
                break;
            case EventSet.CALL_GET_MY_PRODUCTS:// GET MY PROUCTS
                postRequest(event, HttpContentType.JSON, ProductList.class);
                break;
            case EventSet.CALL_GET_SHARE_CODE:// GET SHARE CODE
                postRequest(event, HttpContentType.JSON, SharedInfo.class);
                break;
            case EventSet.CALL_RESET_PASSWORD:// RESET PASSWORD
                postRequest(event, HttpContentType.JSON, Result.class);
                break;
            case EventSet.CALL_GET_MY_SCORES:// GET MY SCORES
                postRequest(event, HttpContentType.JSON, ScoreList.class);
                break;
            case EventSet.CALL_GET_MY_ACTIVITY:// GET MY ACTIVITY
                // Activity replies are parsed with the same model as banners.
                postRequest(event, HttpContentType.JSON, BannerList.class);
                break;
            case EventSet.CALL_RETRIEVE_PASSWORD:// Retrieve PASSWORD
                postRequest(event, HttpContentType.JSON, Result.class);
                break;
            case EventSet.CALL_GET_COUPON_LIST:// GET COUPON to exchange
                postRequest(event, HttpContentType.JSON, CouponList.class);
                break;
            case EventSet.CALL_GET_COUPON_INFO:// GET COUPON info
                postRequest(event, HttpContentType.JSON, CouponItem.class);
                break;
            case EventSet.CALL_GET_EXCHANGE_CONPON:// GET EXCHANGE COUPON
                postRequest(event, HttpContentType.JSON, CouponExchange.class);
                break;
            case EventSet.CALL_GET_MY_CONPON_LIST:// GET MY COUPON LIST
                postRequest(event, HttpContentType.JSON, CouponList.class);
                break;
            case EventSet.CALL_GET_ONLINE_SERVICE:// GET CUSTOMER SERVICE
                postRequest(event, HttpContentType.JSON, CustomerService.class);
                break;
            case EventSet.CALL_GET_CUSTOMER_INFO:// GET CUSTOMER info
                postRequest(event, HttpContentType.JSON, Customer.class);
                break;
            case EventSet.CALL_GET_PRODUCTS:// GET PRODUCTS
                postRequest(event, HttpContentType.JSON, ProductList.class);
                break;
            case EventSet.CALL_GET_PRODUCT_INFO:// GET PRODUCTS info
                postRequest(event, HttpContentType.JSON, Product.class);
                break;
            case EventSet.CALL_FOLLOW_PRODUCT:// FOLLOW product
            case EventSet.CALL_UNFOLLOW_PRODUCT:// UNFOLLOW product
                postRequest(event, HttpContentType.JSON, Result.class);
                break;

        }
        // This runs after the request is handed off. Only banner requests get their sticky event
        // removed, and only once some subscriber exists for the event's class.
        if (event.eventId == EventSet.CALL_GET_BANNERS
                && EventManager.getInstance().hasSubscriberForEvent(event.getClass())) {
            EventManager.getInstance().removeStickyEvent(event);
        }
    }

    /**
     * The ack's type E and clazz must agree. The cast in onSuccess is unchecked, so a mismatch
     * only surfaces where a listener reads the data.
     */
    private <E> void postRequest(final CallEvent<E> event, int contentType, final Class clazz) {
        // The id is copied into a final local so the asynchronous callback uses the id the request
        // was sent with.
        final int callEventId = event.eventId;
        NetResponseCallback<?> resp = null;
        // For HttpContentType.IMG no callback is built, and resp is still null when it is passed
        // to sendRequest.
        switch (contentType) {
            case HttpContentType.IMG:
                break;
            default:
                resp = new NetResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        AckEvent<E> ackEvent = new AckEvent<>();
                        // For example, CALL_GET_PRODUCTS 80 gives ack 280.
                        ackEvent.eventId = callEventId + EventSet.ACK_DEFAULT;
                        try {
                            ackEvent.data = (E) DataConverter.fromJSON(json, clazz);
                        } catch (Exception e) {
                            // If conversion throws, error 480 (for that example) is posted with
                            // ERR_ARGUMENTS_MISMATCH. Execution then continues, so the ack below
                            // is still posted with its data left null.
                            AckErrEvent errEvent = new AckErrEvent(callEventId + EventSet.ACK_ERR_DEFAULT,
                                    EventError.ERR_ARGUMENTS_MISMATCH, "argument type mismatch");
                            EventManager.getInstance().postEvent(EventManager.Category.NORMAL, errEvent);
                        }

                        ackEvent.sticky = EventManager.Category.NORMAL;
                        EventManager.getInstance().postEvent(EventManager.Category.NORMAL, ackEvent);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        // The network layer's code and message pass through unchanged; for
                        // example, a failed CALL_LOGIN 21 posts 421.
                        AckErrEvent errEvent = new AckErrEvent(callEventId + EventSet.ACK_ERR_DEFAULT, errCode, errMsg);
                        errEvent.sticky = EventManager.Category.NORMAL;
                        EventManager.getInstance().postEvent(errEvent);
                    }
                };
                break;
        }
        // A new EventConverter turns the event into the request object on each call, and the
        // request is sent whatever resp holds.
        NetworkManager.getInstance(mContext).sendRequest(new EventConverter(mContext).transfer(event), resp);
    }
}

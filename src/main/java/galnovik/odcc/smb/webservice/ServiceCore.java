/*
 * Sends app commands to a cloud SOAP web service and turns the replies back into protobuf response
 * objects. Each public command method builds an APPHeadRequestCommand that carries the command
 * type, plus the session token for methods that take one. It wraps that header and the matching
 * request into one APPRequestCommandToCloud and passes it to doAppRequest. doAppRequest serializes
 * the message, Base64-encodes it and hands the text to remoteInvoke, which sends it as the only
 * parameter of a SOAP 1.2 call; the first property of the reply is decoded and parsed. Apart from
 * constants there is no shared state, and every failure comes back as null instead of an
 * exception.
 */
package galnovik.odcc.smb.webservice;

import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import galnovik.odcc.smb.mode.SMBAPPCloud.APPHeadRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.APPRequestCommandEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.APPRequestCommandToCloud;
import galnovik.odcc.smb.mode.SMBAPPCloud.AppointByTimeRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.AppointByTrainRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.AskForURLRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.CancelOrderRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.ChangePasswordRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.CloudResponseCommandToAPP;
import galnovik.odcc.smb.mode.SMBAPPCloud.CompareVersionRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.ComplainRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.LoginRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.LogoutRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.OpenCarDoorRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryAvailableTrainsRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCarInfoRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCarLocationRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCoinAccountRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryOrderRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryRouteInfoRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.RegisterRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.SendSmsPinRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.ShareRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.UpdateUserInfoRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.UploadUserPositonRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.UserCheckInRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.UserCheckOutRequestCommand;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.springframework.util.support.Base64;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 调用服务cloud的接口
 */
public class ServiceCore {

    /**
     * Log tag for the Log.i calls below; getSimpleName makes it the bare class name.
     */
    private static final String TAG = ServiceCore.class.getSimpleName();

    /**
     * 网络请求超时时间（毫秒）
     */
    private static final int TIME_OUT = 1000 * 20;
    /**
     * Default endpoint. remoteInvoke reads the system property smb.service.url first and uses this
     * only when the property is unset, so a plain JVM run such as main can target another server
     * with -Dsmb.service.url.
     */
    private static final String SERVICE_URL = "http://203.0.113.10:8080/SMBCloud/services/APPWebService";
    /**
     * Namespace of the operation element built in remoteInvoke; together with METHOD it must match
     * what the service declares or the call is not dispatched.
     */
    private static final String NAMESPACE = "http://webservice.service.example";
    /**
     * Sent verbatim both as the operation element name and as the SOAP action in call, so its
     * exact spelling has to match the server's operation name.
     */
    private static final String METHOD = "doAppRequset";
    /**
     * Name of the single child element that carries the Base64 payload inside the operation
     * element.
     */
    private static final String PARAMETER_NAME = "gpbBase64";

    /**
     * app向cloud发起请求，请求参数以Base64字符串发送
     */
    private static String doAppRequest(byte[] requestObj) {
        // Stays null unless a response body arrives; this overload hands back the reply still
        // Base64-encoded and does no protobuf parsing.
        String result = null;
        try {
            // Base64 turns the arbitrary bytes into text that can sit inside an XML element.
            String parameter = Base64.encodeBytes(requestObj);
            SoapObject reponse = remoteInvoke(parameter);
            if (reponse != null) {
                // Property 0 is the first child of the response body, which holds the operation's
                // return value; toString yields its text.
                result = reponse.getProperty(0).toString();
            }
        } catch (IOException e) {

            // The trace is printed and control falls through to return null; the exception is
            // never rethrown.
            e.printStackTrace();
        } catch (XmlPullParserException e) {

            e.printStackTrace();
        } catch (Throwable e) {
            // 其他异常同样返回null
        }
        // Null means no body, a network or XML error, or any other Throwable caught above.
        return result;
    }

    /**
     * app向cloud发起请求
     */
    private static CloudResponseCommandToAPP doAppRequest(APPRequestCommandToCloud requestObj) {
        // Null until the whole round trip succeeds: serialize, send, receive, decode and parse.
        CloudResponseCommandToAPP result = null;
        try {
            // toByteArray gives the protobuf wire bytes of the combined header and request, which
            // are Base64-encoded for transport as text.
            String parameter = Base64.encodeBytes(requestObj.toByteArray());
            SoapObject reponse = remoteInvoke(parameter);
            if (reponse != null) {
                // The reply is read from the first child of the body, the same way as in the
                // byte-array overload.
                String resultStr = reponse.getProperty(0).toString();
                if (resultStr != null) {
                    // Reverses the app-side encoding. The text is Base64-decoded to bytes and
                    // parsed as a CloudResponseCommandToAPP. A malformed string or bad bytes
                    // throws, lands in one of the catches below, and leaves result null.
                    result = CloudResponseCommandToAPP.parseFrom(Base64.decode(resultStr));
                }
            }
        } catch (IOException e) {

            // Network failures and protobuf parse errors both arrive as IOException here.
            e.printStackTrace();
        } catch (XmlPullParserException e) {

            // Raised when the SOAP reply cannot be parsed as XML.
            e.printStackTrace();
        } catch (Throwable e) {
            // 其他异常同样返回null
        }
        // Every public command method returns this value unchanged, so each of them can return
        // null and callers must check for it.
        return result;
    }

    /**
     * webservice调用服务器接口
     *
     * @param parameter Base64编码的请求参数
     * @return 服务器返回的ksoap2 SoapObject对象
     */
    public static SoapObject remoteInvoke(String parameter)
            throws IOException, XmlPullParserException {
        // The operation element becomes the SOAP body; its name and namespace select the server
        // method.
        SoapObject rpc = new SoapObject(NAMESPACE, METHOD);
        // The whole request travels as this one string property, so the SOAP layer never sees the
        // command's structure.
        rpc.addProperty(PARAMETER_NAME, parameter);
        // SOAP 1.2 envelope, which fixes the envelope namespace and content type the server
        // receives.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER12);
        // Switches ksoap2 to its .NET-compatible serialization of the body. This changes how the
        // parameter element is written on the wire, so the server must accept that form.
        envelope.dotNet = true;
        // Attaches the operation element as the outgoing body; call serializes the envelope from
        // this.
        envelope.setOutputSoapObject(rpc);
        // Reads the same property-or-default URL as the URLConnection below, so both always hit
        // the same host. The timeout is TIME_OUT, 1000 * 20 = 20000 ms.
        HttpTransportSE httpTransportSE = new HttpTransportSE(
                System.getProperty("smb.service.url", SERVICE_URL),
                TIME_OUT);
        // With debug off the transport does not keep copies of the request and response XML.
        httpTransportSE.debug = false;
        // Opens a plain connection to the service URL before the SOAP call.
        URL url = new URL(System.getProperty("smb.service.url", SERVICE_URL));
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(TIME_OUT);
        // An unreachable host makes connect throw IOException here, after at most TIME_OUT, before
        // any SOAP request is built on the wire.
        connection.connect();
        // Blocking network I/O. On Android this must run off the main thread, because the platform
        // rejects network access from the UI thread.
        httpTransportSE.call(METHOD, envelope);
        // bodyIn holds the parsed response body; the cast assumes it is a SoapObject, and any
        // failure here propagates to doAppRequest's catches.
        return (SoapObject) envelope.bodyIn;
    }

    /**
     * 登录
     */
    public static CloudResponseCommandToAPP login(LoginRequestCommand requestLog) {
        // Login is logged by message only, and no request fields are written to the log.
        Log.i(TAG, "执行登录操作");

        // The header has no token because login is the call that begins a session; the command
        // type tells the server which request field to read.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_LOGIN).build();
        // The header's type and the filled request field are set as a pair, and every method below
        // repeats this pairing with its own enum constant and setter.
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setLoginRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        // Null here means the login round trip failed, not that the credentials were rejected; a
        // rejection would come back in a parsed response.
        return resultObj;
    }

    /**
     * 登出
     */
    public static CloudResponseCommandToAPP logout(LogoutRequestCommand requestLog) {

        // Like login, logout builds its header without a token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_LOGOUT).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setLogoutRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 获取验证码
     */
    public static CloudResponseCommandToAPP sendSmsPin(SendSmsPinRequestCommand requestLog) {

        // Requests an SMS PIN without a token, since it is used before the user is registered or
        // logged in.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_SEND_SMS_PIN).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setSendSmsPinRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 注册
     */
    public static CloudResponseCommandToAPP register(RegisterRequestCommand requestLog) {

        // Registration also carries no token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_REGISTER).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setRegisterRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        if (resultObj == null) {
            resultObj = null;
        }
        // Null signals a transport or parse failure, the same as for every other command.
        return resultObj;
    }

    /**
     * 设置/修改密码
     */
    public static CloudResponseCommandToAPP changePassword(ChangePasswordRequestCommand requestLog) {

        // Password changes are sent without a token; any identity check must come from fields
        // inside ChangePasswordRequestCommand.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_CHANGE_PASSWORD).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setChangePasswordRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 更新用户信息
     */
    public static CloudResponseCommandToAPP updateUserInfo(UpdateUserInfoRequestCommand requestLog, String token) {
        Log.i(TAG, "更新用户信息");
        // Token-bearing commands put the caller's token in the header next to the command type;
        // the token is passed through as given, with no check here.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_UPDATE_USER_INFO).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setUpdateUserInfoRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 上传用户位置信息
     */
    public static CloudResponseCommandToAPP uploadUserLocation(UploadUserPositonRequestCommand requestLog) {

        // Position uploads are sent without a token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_UPLOAD_USER_POSITION).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setUploadUserPositonRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 按时间预约
     */
    public static CloudResponseCommandToAPP appointByTime(AppointByTimeRequestCommand requestLog, String token) {
        Log.i(TAG, "按时间预约");
        // Booking by time carries the session token in the header.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_APPOINT_BY_TIME).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setAppointByTimeRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        if (resultObj == null) {
            resultObj = null;
        }

        // Same null convention: no response object when the call or parsing fails.
        return resultObj;
    }

    /**
     * 按车次预约
     */
    public static CloudResponseCommandToAPP appointByTrain(AppointByTrainRequestCommand requestLog, String token) {
        Log.i(TAG, "按车次预约");
        // Booking by train also sends the token, with the REQUEST_APPOINT_BY_TRAIN type.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_APPOINT_BY_TRAIN).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setAppointByTrainRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 查询路线可选取的车次
     */
    public static CloudResponseCommandToAPP queryAvailableTrains(QueryAvailableTrainsRequestCommand requestLog) {

        // Train lookup for a route needs no token; main calls it directly with route ID 1.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_QUERY_AVAILABLE_TRAIN).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setQueryAvailableTrainsRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 查询路线信息
     */
    public static CloudResponseCommandToAPP queryRouteInfo(QueryRouteInfoRequestCommand requestLog) {

        // Route info is requested without a token, which lets main call it with an empty request.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_QUERY_ROUTE_INFO).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setQueryRouteInfoRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        if (resultObj == null) {
            resultObj = null;
        }
        return resultObj;
    }

    /**
     * 获取车辆当前位置信息
     */
    public static CloudResponseCommandToAPP queryCarLocation(QueryCarLocationRequestCommand requestLog, String token) {

        // Car location lookup carries the token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_QUERY_CAR_LOCATION).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setQueryCarLocationRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 获取车辆信息
     */
    public static CloudResponseCommandToAPP queryCarInfo(QueryCarInfoRequestCommand requestLog) {

        // Car info lookup carries no token, unlike the car location lookup above.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_QUERY_CAR_INFO).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setQueryCarInfoRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 用户上车登记
     */
    public static CloudResponseCommandToAPP userCheckIn(UserCheckInRequestCommand requestLog, String token) {

        // Boarding check-in carries the token so the server can tie it to the session.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_USER_CHECK_IN).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setUserCheckInRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 用户下车登记
     */
    public static CloudResponseCommandToAPP userCheckOut(UserCheckOutRequestCommand requestLog, String token) {

        // Check-out uses the enum constant REQUEST_USER_CHEAK_OUT exactly as spelled in
        // APPRequestCommandEnum.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_USER_CHEAK_OUT).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setUserCheckOutRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 打开车门
     */
    public static CloudResponseCommandToAPP openCarDoor(OpenCarDoorRequestCommand requestLog) {

        // The open-door command is built without a token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_OPEN_CAR_DOOR).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setOpenCarDoorRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 查询订单
     */
    public static CloudResponseCommandToAPP queryOrder(QueryOrderRequestCommand requestLog, String token) {
        // Order queries are logged, then sent with the token.
        Log.i(TAG, "查询订单");
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_QUERY_ORDER).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setQueryOrderRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 退票
     */
    public static CloudResponseCommandToAPP cancelOrder(CancelOrderRequestCommand requestLog, String token) {
        // Only the order number is written to the log, read through getOrderno on the request.
        Log.i(TAG, "退票！" + "    orederNo: " + requestLog.getOrderno());
        // Cancelling an order carries the token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_CANCEL_ORDER).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setCancelOrderRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 检查版本信息
     */
    public static CloudResponseCommandToAPP compareVersion(CompareVersionRequestCommand requestLog) {

        // Version comparison carries no token, so it can run before login.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_COMPARE_VERSION).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setCompareVersionRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 投诉
     */
    public static CloudResponseCommandToAPP complain(ComplainRequestCommand requestLog) {

        // Complaints are sent without a token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_COMPLAIN).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setComplainRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 查询鱼子账户明细
     */
    public static CloudResponseCommandToAPP queryCoinAccount(QueryCoinAccountRequestCommand requestLog, String token) {

        // Account detail queries carry the token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_QUERY_COIN_ACCOUNT).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setQueryCoinAccountRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 分享成功上报
     */
    public static CloudResponseCommandToAPP share(ShareRequestCommand requestLog, String token) {

        // Share reports carry the token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setToken(token).setAppRequestCommandType(APPRequestCommandEnum.REQUEST_SHARE).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setShareRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        return resultObj;
    }

    /**
     * 获取分享页地址
     */
    public static CloudResponseCommandToAPP askForURL(AskForURLRequestCommand requestLog) {

        // Fetching the share page address needs no token.
        APPHeadRequestCommand head = APPHeadRequestCommand.newBuilder().setAppRequestCommandType(APPRequestCommandEnum.REQUEST_ASK_FOR_URL).build();
        APPRequestCommandToCloud requestObj = APPRequestCommandToCloud.newBuilder().setAppHeadRequest(head).setAskForURLRequest(requestLog).build();

        CloudResponseCommandToAPP resultObj = doAppRequest(requestObj);

        // Last command method; like the rest, it returns doAppRequest's result unchanged, null
        // included.
        return resultObj;
    }

    /**
     * Runs three sample requests in sequence from a plain JVM and prints each response that is not
     * null; a null result prints nothing.
     */
    public static void main(String[] args) {

        // An empty builder, so every field of the route-info request keeps its default value.
        QueryRouteInfoRequestCommand request = QueryRouteInfoRequestCommand.newBuilder().build();

        CloudResponseCommandToAPP response = ServiceCore.queryRouteInfo(request);

        if (response != null) {

            // A parsed response's toString prints its fields as text.
            System.err.println(response);
        }

        // Asks for the trains on route ID 1.
        QueryAvailableTrainsRequestCommand requestCmd = QueryAvailableTrainsRequestCommand.newBuilder().setRouteID(1).build();

        CloudResponseCommandToAPP responseCmd = ServiceCore.queryAvailableTrains(requestCmd);
        if (responseCmd != null) {
            System.out.println(responseCmd);
        }


        // Builds a login request from fixed sample credentials written into the code.
        LoginRequestCommand requestLogin = LoginRequestCommand.newBuilder().setUserid("13800000000").setPassword("123456").build();

        // Goes through the same path as the app, including the Log.i call in login.
        CloudResponseCommandToAPP responseLogin = ServiceCore.login(requestLogin);
        if (responseLogin != null) {
            System.out.println(responseLogin);
        }

    }

}

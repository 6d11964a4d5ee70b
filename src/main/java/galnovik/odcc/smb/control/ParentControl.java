/*
 * Sends requests to the cloud service through ServiceCore and turns each reply into an Android
 * Handler message whose what field is one of the integer codes declared here, with any payload,
 * such as order info, lists or a URL, in obj. Most public methods start a new Thread that builds a
 * protobuf request, makes the blocking call, maps the reply's return code to a code and posts it
 * to the handler given at construction; the matching WithoutThread methods do the same work on the
 * caller's thread. In most methods a null reply or a missing part is reported as NETWORK_ERROR. A
 * successful login copies the profile into the User and stores it as the static
 * SMBClientApplication.user, whose token most later calls read, so login must succeed before those
 * calls, and a NOT_LOGIN reply sets that user back to null.
 */
package galnovik.odcc.smb.control;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.protobuf.ByteString;

import java.util.Date;
import java.util.List;

import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.mode.SMBAPPCloud.AppointByTimeRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.AskForURLRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.AppointByTimeResponseCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.AppointByTrainRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.AppointByTrainResponseCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.CancelOrderRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.ChangePasswordRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.CloudCommonResponseCommandToAPP;
import galnovik.odcc.smb.mode.SMBAPPCloud.CloudResponseCommandToAPP;
import galnovik.odcc.smb.mode.SMBAPPCloud.CompareVersionRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.ComplainRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.IndustryEmun;
import galnovik.odcc.smb.mode.SMBAPPCloud.LoginRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.LoginResponseCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.LogoutRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.OpenCarDoorRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.OrderstatusEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.PassengerOrderInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryAvailableTrainsRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryAvailableTrainsResponseCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCarInfoRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCarInfoResponseCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCarLocationRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryCoinAccountRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryOrderRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryOrderResponseCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryRouteInfoRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.QueryRouteInfoResponseCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.RegisterRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.ReturnCodeEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.RouteInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.SendSmsPinRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.SexEmun;
import galnovik.odcc.smb.mode.SMBAPPCloud.ShareRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.TrainInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.TypeEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.UpdateFlagEnum;
import galnovik.odcc.smb.mode.SMBAPPCloud.UpdateUserInfoRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.UploadUserPositonRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.UserCheckInRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.UserCheckOutRequestCommand;
import galnovik.odcc.smb.mode.SMBAPPCloud.queryTypeEnum;
import galnovik.odcc.smb.mode.User;
import galnovik.odcc.smb.webservice.ServiceCore;

/**
 * @类名: ParentControl
 * @描述: 负责云端的各种请求 ，以及返回code，
 */
public class ParentControl {

    /**
     * Tag for most of the Log.i calls below; the logging in queryCarLocation, queryCarInfo,
     * userCheckIn and userCheckout passes an empty tag instead.
     */
    private final static String TAG = "ParentControl";
    private Context context;
    /**
     * Every result of this class goes to this handler. Messages posted from the worker threads are
     * queued and handled on the thread of the handler's Looper, so a handler built on the UI
     * thread gets its results there.
     */
    private Handler handler;

    /**
     * Only stores both arguments. Every method that reports a result reads handler, so it must be
     * non-null unless only logout, uploadUserPositon or openCarDoor are called.
     */
    public ParentControl(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    // 发给Handler的消息码
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    /**
     * 失败
     */
    public static final int FAILED = 1;
    /**
     * 	非法id
     */
    public static final int INVALID_ID = 3;
    /**
     * 	参数错误
     */
    public static final int PARAMATER_ERROR = 2;
    // 网络错误
    public static final int NETWORK_ERROR = 2001;// 无信号
    // 验证短信
    public static final int SEND_SMS_PIN_SUCCESS = 2100;// ----发送验证短信-----成功

    /**
     * sendSmsPin posts this for both the FAILED and the INVALID_ID return codes.
     */
    public static final int SEND_SMS_PIN_FAIL = 2101;// ----发送验证短信-----失败
    /**
     * register also posts this code when the server answers PHONENUMBER_IS_EXIST, so a handler
     * shared by both screens sees the same value.
     */
    public static final int SEND_SMS_PIN_PHONE_EXIST = 2102;// ----发送验证短信-----手机号码已经存在
    /**
     * Besides sendSmsPin, loginWithoutThreads posts this code when the server answers
     * PHONENUMBER_UNREGISTERED.
     */
    public static final int SEND_SMS_PIN_PHONE_NOTREGISTER = 2103;// ----发送验证短信
    // ----
    // 手机号码不存在
    // ----------------------注册/忘记密码------------------------------%
    public static final int CODE_SUCCESS = 2300;// -----验证码------成功
    /**
     * register posts this when the server answers CHECK_CODE_ERR for the SMS pin.
     */
    public static final int CODE_FAIL = 2301;// -----验证码-----失败
    /**
     * register posts this when the server answers CHECK_CODE_SEND_ERR.
     */
    public static final int CODE_SEND_FAIL = 2401;// -----验证码-----发送失败

    /**
     * On this code register goes on to log in with the same phone number and password, so a login
     * result message follows it.
     */
    public static final int REGISTER_SUCCESS = 2500;// ---注册成功
    /**
     * register posts this only for the FAILED return code; the exist and pin errors have their own
     * codes above.
     */
    public static final int REGISTER_FAIL = 2501;// ---注册失败
    public static final int PASSWORD_SUCCESS = 2200;
    public static final int PASSWORD_ERROR = 2201;

    // --------------------忘记密码----------------------------------------
    public static final int CHANGEPASSWORD_SUCCESS = 3300;// 修改密码成功
    /**
     * changePassword posts this only for the FAILED return code.
     */
    public static final int CHANGEPASSWORD_FAIL = 3301;// 修改密码失败

    // 升级软件
    /** 软件流程 */
    public static final int UPDATEVERSION_SUCCESS = 2600;// 需要更新，附带下载地址
    /**
     * compareVersion posts this whenever the update flag is NONEED, before and regardless of the
     * return code, and with no payload.
     */
    public static final int NONEED_UPDATE = 2603;// 软件已经升级，不需要更新
    public static final int NEED_UPDATE = 2604;// 软件升级，需要更新
    /**
     * compareVersion posts this when an update is flagged but the return code is FAILED.
     */
    public static final int UPDATEVERSION_FAIL = 2601;// ----升级软件-----失败

    // 查询车辆位置
    public static final int QUREYCAR_LOCITION_SUCCESS = 2900;// ----车辆位置-----成功
    /**
     * queryCarLocation posts the success code with the whole location part of the reply in obj;
     * this failure code has no payload.
     */
    public static final int QUREYCAR_LOCITION_FAIL = 2901;// ----车辆位置-----失败

    // 投诉
    public static final int COMPLAIN_SUCCESS = 2700;// ----投诉-----成功
    /**
     * complain posts COMPLAIN_SUCCESS or this code, neither with a payload.
     */
    public static final int COMPLAIN_FAIL = 2701;// ----投诉-----失败
    // 查看车辆信息
    public static final int QUREYCAR_CARINFO_SUCCESS = 3200;// ----车辆信息----成功
    /**
     * queryCarInfo pairs this with QUREYCAR_CARINFO_SUCCESS, which carries the
     * QueryCarInfoResponseCommand in obj.
     */
    public static final int QUREYCAR_CARINFO_FAIL = 3201;// ----车辆信息----失败

    // 上车
    public static final int USERCHCEKIN_SUCCESS = 3002;// ----上车----成功
    /**
     * Posted by the appointment, full order list and coin account methods when the server answers
     * NOT_LOGIN; each of them sets SMBClientApplication.user to null at the same moment.
     */
    public static final int NOT_LOGIN = 3000;
    public static final int USERCHCEKIN_FAIL = 3001;// ----上车----失败

    // 下车
    public static final int USERCHCEKOUT_SUCCESS = 3100;// ----下车----成功
    /**
     * userCheckout posts USERCHCEKOUT_SUCCESS or this code, with no payload.
     */
    public static final int USERCHCEKOUT_FAIL = 3101;// ----下车----失败

    // 取消订单
    public static final int CANCELORDER_SUCCESS = 2800;// ----退订----成功
    /**
     * cancelOrderWithoutThread posts CANCELORDER_SUCCESS or this code, with no payload.
     */
    public static final int CANCELORDER_FAIL = 2801;// ----退订----失败
    // ---------------------个人信息的查看与更新-----------------
    public static final int UPDATE_USER_INFO_SUCCESS = 1900;
    /**
     * Posted by both updateUserInfo methods; the one with many arguments posts it for every return
     * code other than SUCCESS.
     */
    public static final int UPDATE_USER_INFO_FAILD = 1901;

    // ---------------------登录----------------------
    public static final int LOGIN_SUCCESS = 1300;
    /**
     * login and loginWithoutThreads post this only for the FAILED return code; the success code
     * carries the updated User in obj.
     */
    public static final int LOGIN_FAIL = 1301;

    /**
     * The success code carries the PassengerOrderInfo in obj; this fail code carries either the
     * server's message text or the string "order fail!".
     */
    public static final int APPOINT_BY_TIME_SUCCESS = 1500;
    public static final int APPOINT_BY_TIME_FAIL = 1501;
    /**
     * Posted when the server returns an order; APPOINT_BY_TRAIN_FAIL carries the server's message
     * text in obj for failure codes and nothing when a SUCCESS reply has no order.
     */
    public static final int APPOINT_BY_TRAIN_SUCCESS = 1400;
    public static final int APPOINT_BY_TRAIN_FAIL = 1401;
    /**
     * queryRouteInfoWithoutThread puts the List of RouteInfo in obj with this code.
     */
    public static final int QUERY_ROUTE_INFO_SUCCESS = 1100;
    public static final int QUERY_ROUTE_INFO_FAIL = 1101;
    /**
     * queryAvailableTrainsWithOutThread puts the List of TrainInfo in obj with this code.
     */
    public static final int QUERY_TRAIN_INFO_SUCCESS = 1200;
    public static final int QUERY_TRAIN_INFO_FAIL = 1201;


    // ----------------------查看所有车量信息-------------
    public static final int QUERY_CAR_INFO_SUCCESS = 1700;
    public static final int QUERY_CAR_INFO_FAIL = 1701;
    /**
     * querAllCarInfo posts this with a QueryCarInfoResponseCommand array in obj, one slot per
     * TrainInfo in the same order, a slot being null where that request got no reply.
     */
    public static final int QUERY_ALL_CAR_INFO_SUCCESS = 1800;
    /**
     * The same array payload as QUERY_ALL_CAR_INFO_SUCCESS, but posted by the variant that takes
     * plain Integer train IDs, so a handler can tell the two apart.
     */
    public static final int QUERY_ALL_CAR_INFO_SUCCESS_FORINT = 3400;
    // -------------------------查询订单-----------------------
    public static final int QUERY_ORDER_LIST_SUCCESS = 1600;
    /**
     * queryAllOrderWithoutThread posts this for FAILED, or for SUCCESS when the order list is
     * null.
     */
    public static final int QUERY_ORDER_LIST_FAIL = 1601;
    // 米块账户、分享、分享地址
    public static final int QUERY_COIN_ACCOUNT_SUCCESS = 3500;
    /**
     * queryCoinAccount posts this for every return code other than SUCCESS and NOT_LOGIN.
     */
    public static final int QUERY_COIN_ACCOUNT_FAIL = 3501;
    public static final int SHARE_SUCCESS = 3600;
    /**
     * share posts this for every return code other than SUCCESS; the success code carries the coin
     * value from the reply in obj.
     */
    public static final int SHARE_FAIL = 3601;
    /**
     * askForURL posts this with the URL string in obj; it posts NETWORK_ERROR for a null reply and
     * nothing at all for any other return code.
     */
    public static final int ASK_URL_SUCCESS = 4000;


    // 判读是否需要升级
    /**
     * @描述: 检查版本-----与服务器进行验证
     * @param appVersion
     */
    public void compareVersion(final String appVersion) {
        // The request and the blocking ServiceCore call run on a new thread so the caller returns
        // at once. A null reply, a reply without the version part, or one without an update flag
        // are all reported as NETWORK_ERROR.
        new Thread() {

            @Override
            public void run() {
                CompareVersionRequestCommand compareVersion = CompareVersionRequestCommand.newBuilder()
                        .setAppVersion(appVersion).build();
                CloudResponseCommandToAPP response = ServiceCore.compareVersion(compareVersion);
                if (response == null) {
                    Log.i(TAG, "版本--");
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {

                    if (response.getCompareVersionResponse() == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);

                    } else if (response.getCompareVersionResponse().getUpdateFlag() == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        // Obtaining the message from the handler sets it as the target, so the
                        // sendMessage call below delivers it there.
                        Message msg = handler.obtainMessage();
                        Log.i(TAG, "   URL：" + response.getCompareVersionResponse().getAppUrl() + "  " + response.getCompareVersionResponse().getAppVersion());
                        Log.i(TAG, "   返回码：" + response.getResponseCommon().getRetcode());
                        Log.i(TAG, "   0 不需要  1 需要，   是否需要更新：" + response.getCompareVersionResponse().getUpdateFlag());
                        Log.i(TAG, UpdateFlagEnum.NEED.getNumber() + "=====" + response.getCompareVersionResponse().getUpdateFlag());
                        // The update flag is tested before the return code. Example: a flag of
                        // NONEED gives NONEED_UPDATE even with a FAILED code; any other flag with
                        // SUCCESS gives UPDATEVERSION_SUCCESS and the download URL string in obj,
                        // and with FAILED gives UPDATEVERSION_FAIL.
                        if (response.getCompareVersionResponse().getUpdateFlag().equals(UpdateFlagEnum.NONEED)) {
                            Log.i(TAG, "" + response.getCompareVersionResponse().getUpdateFlag().getNumber());
                            msg.what = NONEED_UPDATE;
                        } else {

                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                                msg.obj = response.getCompareVersionResponse().getAppUrl();
                                msg.what = UPDATEVERSION_SUCCESS;
                            } else if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.FAILED)) {
                                msg.what = UPDATEVERSION_FAIL;

                            }
                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();

    }

    // 登录
    /**
     * @描述: 登入
     */
    public void login(final User user) {
        // Runs the login on a new thread. On SUCCESS the passed User is changed in place, so the
        // caller's own object holds the server's profile afterwards.
        new Thread() {
            @Override
            public void run() {
                // Only userid and password are read from the User here; every other field is
                // overwritten from the reply on success.
                LoginRequestCommand log = LoginRequestCommand.newBuilder().setUserid(user.userid)
                        .setPassword(user.password).build();
                CloudResponseCommandToAPP response = ServiceCore.login(log);
                // The message is obtained before the checks but sent only in the last branch; the
                // null paths use sendEmptyMessage instead.
                Message msg = handler.obtainMessage();
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    CloudCommonResponseCommandToAPP responseCommon = response.getResponseCommon();
                    LoginResponseCommand responseResult = response.getLoginResponse();
                    if (responseCommon == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else if (responseResult == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        if (responseCommon.getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                            Log.i(TAG, "登录成功");
                            // userInfo refers to the same object as user, not a copy, so the User
                            // in msg.obj already carries the fields set below.
                            User userInfo = user;
                            user.age = responseResult.getAge();
                            user.company = responseResult.getCompany();
                            user.email = responseResult.getEmail();
                            // The icon is copied out of the ByteString into a byte array, while
                            // industry and sex are kept as their enum numbers;
                            // updateUserInfo(User) turns those numbers back into enums.
                            user.icon = responseResult.getIcon().toByteArray();
                            user.idcard = responseResult.getIdcard();
                            user.industry = responseResult.getIndustry().getNumber();
                            user.nickname = responseResult.getNickname();
                            user.sex = responseResult.getSex().getNumber();
                            user.token = responseResult.getToken();
                            user.username = responseResult.getUsername();
                            user.coin = responseResult.getCoin();
                            user.score = responseResult.getScore();
                            // The user is saved through the application and then made the static
                            // current user; later calls read SMBClientApplication.user.token, so
                            // this must happen before any of them runs.
                            SMBClientApplication.getAppliation().saveUser(user);
                            SMBClientApplication.user = user;
                            msg.what = LOGIN_SUCCESS;
                            msg.obj = userInfo;
                        } else if (responseCommon.getRetcode().equals(ReturnCodeEnum.FAILED)) {
                            Log.i(TAG, "登录失败");
                            msg.what = LOGIN_FAIL;

                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * Runs on the caller's thread and blocks for the network call; the reply is discarded and no
     * message is posted.
     */
    public void logout() {
        LogoutRequestCommand logout = LogoutRequestCommand.newBuilder().build();
        ServiceCore.logout(logout);
    }

    /**
     * @描述: 发送短信验证码
     * @param phoneNumber 手机号码
     * @param type
     */
    public void sendSmsPin(final String phoneNumber, final TypeEnum type) {
        // Runs on a new thread. The type enum is passed through unchanged to tell the server what
        // the pin is for.
        new Thread() {
            public void run() {
                SendSmsPinRequestCommand.Builder sendSmsPinBiuler = SendSmsPinRequestCommand.newBuilder()
                        .setPhonenumber(phoneNumber).setType(type);
                SendSmsPinRequestCommand sendSmsRequest = sendSmsPinBiuler.build();
                CloudResponseCommandToAPP response = ServiceCore.sendSmsPin(sendSmsRequest);
                if (response == null) {
                    Log.i(TAG, "发送手机验证--");
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (response.getResponseCommon() == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        Message msg = handler.obtainMessage();
                        Log.i(TAG, "发送手机验证" + response.getResponseCommon().getRetmsg() + "=" + response.getResponseCommon().getRetcode());
                        // Mapping example: PHONENUMBER_IS_EXIST gives 2102,
                        // PHONENUMBER_UNREGISTERED gives 2103, FAILED and INVALID_ID both give
                        // 2101, and any other return code, SUCCESS included, falls to the last
                        // branch and gives SEND_SMS_PIN_SUCCESS.
                        if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.PHONENUMBER_IS_EXIST)) {
                            msg.what = SEND_SMS_PIN_PHONE_EXIST;
                        } else if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.PHONENUMBER_UNREGISTERED)) {
                            msg.what = SEND_SMS_PIN_PHONE_NOTREGISTER;
                        } else if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.FAILED)) {
                            msg.what = SEND_SMS_PIN_FAIL;
                        } else if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.INVALID_ID)) {
                            msg.what = SEND_SMS_PIN_FAIL;
                        } else {
                            msg.what = SEND_SMS_PIN_SUCCESS;
                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    // 注册
    /**
     * @描述: 注册，成功后自动登录
     * @param password
     * @param phoneNumber
     * @param pin
     */
    public void register(final String password, final String phoneNumber, final String pin) {
        // Runs on a new thread; on success it posts REGISTER_SUCCESS and then logs in with the
        // same credentials on that same thread.
        new Thread() {
            public void run() {
                RegisterRequestCommand.Builder registerBiuler = RegisterRequestCommand.newBuilder()
                        .setPassword(password).setPhonenumber(phoneNumber).setPin(pin);
                RegisterRequestCommand registerRequest = registerBiuler.build();
                CloudResponseCommandToAPP response = ServiceCore.register(registerRequest);
                // The ternary avoids calling getResponseCommon on a null reply, because this value
                // is taken before the null check below.
                CloudCommonResponseCommandToAPP responseCmd = response == null ? null : response.getResponseCommon();
                if (response == null) {
                    Log.i(TAG, "手机注册--");
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (responseCmd == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        Message msg = handler.obtainMessage();
                        Log.i(TAG, "手机注册的" + response.getResponseCommon().getRetmsg() + "=" + response.getResponseCommon().getRetcode());
                        // PHONENUMBER_IS_EXIST reuses SEND_SMS_PIN_PHONE_EXIST, the pin errors map
                        // to CODE_FAIL and CODE_SEND_FAIL, FAILED gives REGISTER_FAIL, and every
                        // other code is treated as a successful registration.
                        if (responseCmd.getRetcode().equals(ReturnCodeEnum.PHONENUMBER_IS_EXIST)) {
                            msg.what = SEND_SMS_PIN_PHONE_EXIST;
                        } else if (responseCmd.getRetcode().equals(ReturnCodeEnum.CHECK_CODE_ERR)) {
                            msg.what = CODE_FAIL;
                        } else if (responseCmd.getRetcode().equals(ReturnCodeEnum.CHECK_CODE_SEND_ERR)) {
                            msg.what = CODE_SEND_FAIL;
                        } else if (responseCmd.getRetcode().equals(ReturnCodeEnum.FAILED)) {
                            msg.what = REGISTER_FAIL;
                        } else {
                            // REGISTER_SUCCESS is queued before the login starts, so the handler
                            // sees it ahead of the login result posted by loginWithoutThreads,
                            // such as LOGIN_SUCCESS.
                            msg.what = REGISTER_SUCCESS;
                            handler.sendMessage(msg);
                            // A fresh User holding only the phone number as userid and the
                            // password; loginWithoutThreads fills in the rest and makes it the
                            // static current user on success.
                            User user = new User();
                            user.userid = phoneNumber;
                            user.password = password;
                            loginWithoutThreads(user);
                            // The return is needed: msg is already queued, and reaching the
                            // sendMessage call after the if chain would queue the same Message
                            // again, which Android rejects with an IllegalStateException because
                            // the message is still in use.
                            return;
                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        }.start();
    }

    /**
     * This has the same result handling as login(), plus 2103 for an unregistered number, but
     * blocks the calling thread. Call it only from a worker thread, as register() does.
     */
    public void loginWithoutThreads(User user) {
        LoginRequestCommand log = LoginRequestCommand.newBuilder().setUserid(user.userid)
                .setPassword(user.password).build();
        CloudResponseCommandToAPP response = ServiceCore.login(log);
        // As in login, this message is only sent from the final branch; the null paths post a
        // separate empty message.
        Message msg = handler.obtainMessage();
        if (response == null) {
            handler.sendEmptyMessage(NETWORK_ERROR);
        } else {
            CloudCommonResponseCommandToAPP responseCommon = response.getResponseCommon();
            LoginResponseCommand responseResult = response.getLoginResponse();
            if (responseCommon == null) {
                handler.sendEmptyMessage(NETWORK_ERROR);
            } else if (responseResult == null) {
                handler.sendEmptyMessage(NETWORK_ERROR);
            } else {
                if (responseCommon.getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                    Log.i(TAG, "登录成功");
                    // userInfo is the same object as the user passed in, so register's new User
                    // becomes the object in msg.obj and the static current user.
                    User userInfo = user;
                    user.age = responseResult.getAge();
                    user.company = responseResult.getCompany();
                    user.email = responseResult.getEmail();
                    user.icon = responseResult.getIcon().toByteArray();
                    user.idcard = responseResult.getIdcard();
                    user.industry = responseResult.getIndustry().getNumber();
                    user.nickname = responseResult.getNickname();
                    user.sex = responseResult.getSex().getNumber();
                    user.token = responseResult.getToken();
                    user.username = responseResult.getUsername();
                    user.coin = responseResult.getCoin();
                    user.score = responseResult.getScore();
                    // Saving and setting the static user must come before the message, since the
                    // handler may start token-bearing calls as soon as it sees LOGIN_SUCCESS.
                    SMBClientApplication.getAppliation().saveUser(user);
                    SMBClientApplication.user = user;
                    msg.what = LOGIN_SUCCESS;
                    msg.obj = userInfo;
                } else if (responseCommon.getRetcode().equals(ReturnCodeEnum.FAILED)) {
                    Log.i(TAG, "登录失败");
                    msg.what = LOGIN_FAIL;

                } else if (responseCommon.getRetcode().equals(ReturnCodeEnum.PHONENUMBER_UNREGISTERED)) {
                    msg.what = SEND_SMS_PIN_PHONE_NOTREGISTER;
                }
                handler.sendMessage(msg);
            }
        }
    }


    /**
     * @描述: 重置密码（忘记密码）
     * @param pin
     */
    public void changePassword(final String password, final String phoneNumber, final String pin) {
        // Runs on a new thread and sets a new password for the phone number, proven by the SMS pin
        // from sendSmsPin.
        new Thread() {
            public void run() {
                ChangePasswordRequestCommand changePassword = ChangePasswordRequestCommand.newBuilder()
                        .setPassword(password).setPhonenumber(phoneNumber).setPin(pin).build();
                CloudResponseCommandToAPP response = ServiceCore.changePassword(changePassword);
                Message msg = handler.obtainMessage();
                if (response == null) {
                    Log.i(TAG, "忘记密码--");
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (response.getResponseCommon() == null) {
                        Log.i(TAG, "忘记密码--");
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        Log.i(TAG, "忘记密码111---的" + response.getResponseCommon().getRetcode() + "----" + ReturnCodeEnum.SUCCESS);
                        // SUCCESS gives CHANGEPASSWORD_SUCCESS and FAILED gives
                        // CHANGEPASSWORD_FAIL; the two tests are separate ifs, but a return code
                        // has one value, so at most one of them sets msg.what.
                        if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                            msg.what = CHANGEPASSWORD_SUCCESS;

                        }
                        if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.FAILED)) {
                            msg.what = CHANGEPASSWORD_FAIL;

                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        }

        .

        start();

    }


    /**
     * @描述: 修改用户信息
     */
    public void updateUserInfo(String company, int age, String deviceID, String email, ByteString icon, String idCard,
                               IndustryEmun industry, String nickName, SexEmun sex, String username) {
        // This runs on the caller's thread, with the global user's token, and posts the outcome to
        // the handler.
        CloudResponseCommandToAPP response = ServiceCore.updateUserInfo(UpdateUserInfoRequestCommand.newBuilder()
                .setCompany(company).setAge(age).setDeviceid(deviceID).setEmail(email)
                .setIcon(icon).setIdcard(idCard).setIndustry(industry).setNickname(nickName)
                .setSex(sex).setUsername(username).build(), SMBClientApplication.user.token);
        // The nested ternary reads as: null reply gives NETWORK_ERROR, otherwise SUCCESS gives
        // UPDATE_USER_INFO_SUCCESS and every other return code UPDATE_USER_INFO_FAILD. Example: a
        // reply with FAILED posts 1901.
        handler.sendEmptyMessage(response == null ? NETWORK_ERROR : response.getResponseCommon().getRetcode()
                .equals(ReturnCodeEnum.SUCCESS) ? UPDATE_USER_INFO_SUCCESS : UPDATE_USER_INFO_FAILD);
    }

    /**
     * @描述: 修改用户信息
     * @param user
     */
    public void updateUserInfo(User user) {
        // A final local copy of the reference lets the anonymous Thread read it; it is still the
        // same User object, not a copy of its fields.
        final User users = user;
        new Thread() {
            public void run() {
                // Profile fields come straight from the User, but the device id is a fixed
                // literal. ByteString.copyFrom copies the icon bytes, so changes made to user.icon
                // after this point do not reach the request.
                UpdateUserInfoRequestCommand.Builder updateUserInfoBuilder = UpdateUserInfoRequestCommand.newBuilder()
                        .setCompany(users.company).setAge(users.age).setDeviceid("1456615665").setEmail(users.email)
                        .setIcon(ByteString.copyFrom(users.icon)).setIdcard(users.idcard)
                        .setNickname(users.nickname).setUsername(users.username);

                // Sex is kept as an int on User: a stored number of 0 goes out as MAN and any
                // other number as WOMAN.
                if (users.sex == 0) {
                    updateUserInfoBuilder.setSex(SexEmun.MAN);
                } else {
                    updateUserInfoBuilder.setSex(SexEmun.WOMAN);
                }
                // login() stores the server's industry number into user.industry; it is sent back as that enum.
                updateUserInfoBuilder.setIndustry(IndustryEmun.forNumber(users.industry));
                UpdateUserInfoRequestCommand updateUserInfo = updateUserInfoBuilder.build();
                // The token comes from the User passed in here, unlike most other calls, which
                // read SMBClientApplication.user.token.
                CloudResponseCommandToAPP response = ServiceCore.updateUserInfo(updateUserInfo, users.token);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    CloudCommonResponseCommandToAPP responseCommon = response.getResponseCommon();
                    Log.i(TAG, "接收到个人信息更新返回" + response);

                    if (responseCommon == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        Message msg = handler.obtainMessage();
                        // SUCCESS gives UPDATE_USER_INFO_SUCCESS and FAILED gives
                        // UPDATE_USER_INFO_FAILD; the reply's profile data is not copied back into
                        // the User.
                        if (responseCommon.getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                            msg.what = UPDATE_USER_INFO_SUCCESS;
                        } else if (responseCommon.getRetcode().equals(ReturnCodeEnum.FAILED)) {
                            msg.what = UPDATE_USER_INFO_FAILD;
                        }
                        handler.sendMessage(msg);
                    }
                }
            }
        }.

                start();

    }

    /**
     * 定位上传
     *
     * @param Userlat
     * @param Userlng
     */
    public void uploadUserPositon(int Userlat, int Userlng) {
        // Runs on the caller's thread and blocks; the coordinates go to the server as the int
        // values given, the call carries no token, and its reply is discarded with no message
        // posted.
        UploadUserPositonRequestCommand uploadUserPositon = UploadUserPositonRequestCommand.newBuilder()
                .setUserlat(Userlat).setUserlng(Userlng).build();
        ServiceCore.uploadUserLocation(uploadUserPositon);
    }


    /**
     * @描述: 按时间预约，time大于0时带上出发时间
     * @param routeID
     * @param time
     */
    public void appointByTime(int routeID, long time) {
        // new Date(time) reads time as milliseconds since the epoch; this log line runs on the
        // caller's thread before the request thread starts.
        Log.i(TAG, "appoint by time:" + new Date(time) + "    routID  " + routeID);
        new Thread() {
            public void run() {
                // All the work, including reading the global token, happens in
                // appointByTimeWithoutThread on this new thread.
                appointByTimeWithoutThread(routeID, time);
            }
        }.

                start();
    }

    /**
     * Blocks the calling thread and reads SMBClientApplication.user.token, so a user must be
     * logged in. The outcome is posted to the handler rather than returned.
     */
    public void appointByTimeWithoutThread(int routeID, long time) {
                AppointByTimeRequestCommand appointByTime = AppointByTimeRequestCommand.newBuilder()
                        .setRouteID(routeID)
                        .build();
                // The request is rebuilt only when time is above zero, so time of 0 or less sends
                // the route ID alone with no departure time. Example: routeID 5 and time 0 sends
                // just route 5; a positive time adds it as the departure time.
                if (time > 0) {
                    appointByTime = AppointByTimeRequestCommand.newBuilder()
                            .setRouteID(routeID)
                            .setDepartureTime(time)
                            .build();
                }
                CloudResponseCommandToAPP response = ServiceCore.appointByTime(appointByTime, SMBClientApplication.user.token);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (response.getResponseCommon() == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        if (response.getAppointByTimeResponse() == null) {
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        } else {
                            Log.i(TAG, "接收到按时间预约的结果： 订单号--" + response.getResponseCommon() + "==" + response.getAppointByTimeResponse());
                            Message msg = handler.obtainMessage();
                            ReturnCodeEnum retcode = response.getResponseCommon().getRetcode();
                            // NOT_LOGIN clears the static user and posts NOT_LOGIN; after that,
                            // calls that read SMBClientApplication.user.token need a new login
                            // first.
                            if (retcode.equals(ReturnCodeEnum.NOT_LOGIN)) {
                                // 服务器返回未登录时清除本地用户
                                SMBClientApplication.user = null;
                                msg.what = NOT_LOGIN;
                            } else if (retcode.equals(ReturnCodeEnum.SUCCESS)) {
                                AppointByTimeResponseCommand responseResult = response.getAppointByTimeResponse();
                                // A SUCCESS code is not enough on its own: without order info in
                                // the reply the result is APPOINT_BY_TIME_FAIL with the string
                                // "order fail!" in obj.
                                if (responseResult.hasPassengerOrderInfo()) {
                                    msg.what = APPOINT_BY_TIME_SUCCESS;
                                    msg.obj = responseResult.getPassengerOrderInfo();
                                } else {
                                    msg.what = APPOINT_BY_TIME_FAIL;
                                    msg.obj = "order fail!";
                                }
                            } else if (retcode.equals(ReturnCodeEnum.FAILED)) {
                                // FAILED, APPOINT_LEGALITY and DEPATURE_TIME_ERR all become
                                // APPOINT_BY_TIME_FAIL, each carrying the server's own message
                                // text in obj for display.
                                msg.what = APPOINT_BY_TIME_FAIL;
                                msg.obj = response.getResponseCommon().getRetmsg();
                            } else if (retcode.equals(ReturnCodeEnum.APPOINT_LEGALITY)) {
                                msg.what = APPOINT_BY_TIME_FAIL;
                                msg.obj = response.getResponseCommon().getRetmsg();
                            } else if (retcode.equals(ReturnCodeEnum.DEPATURE_TIME_ERR)) {
                                msg.what = APPOINT_BY_TIME_FAIL;
                                msg.obj = response.getResponseCommon().getRetmsg();
                            }

                            handler.sendMessage(msg);
                        }
                    }
                }
    }


    /**
     * @描述: 按车次订位
     */
    public void appointByTrain(final TrainInfo info, final int routId) {
        // Starts a thread that runs appointByTrainWithoutThread with the same train and route.
        new

                Thread() {
                    public void run() {
                        appointByTrainWithoutThread(info, routId);
                    }
                }.

                start();
    }

    /**
     * Blocks the calling thread. Train ID, car ID from the train's nested car info, and departure
     * time are taken from the TrainInfo, while the route ID comes from the caller; the global
     * user's token must exist.
     */
    public void appointByTrainWithoutThread(TrainInfo info, int routId) {
                        Log.i(TAG, "发出按车次订位请求：车次：" + String.valueOf(info));
                        AppointByTrainRequestCommand appointByTrain = AppointByTrainRequestCommand.newBuilder()
                                .setTrainid(info.getTrainid())
                                .setRouteID(routId)
                                .setCarid(info.getCarInfo().getCarid())
                                .setDeparturetime(info.getDeparturetime())
                                .build();
                        CloudResponseCommandToAPP response = ServiceCore.appointByTrain(appointByTrain, SMBClientApplication.user.token);
                        if (response == null) {
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        } else {
                            Log.i(TAG, "接收到按车次定位的反馈信息：     " + response);
                            CloudCommonResponseCommandToAPP responseCmd = response.getResponseCommon();
                            AppointByTrainResponseCommand responseResult = response.getAppointByTrainResponse();
                            if (responseCmd == null) {
                                handler.sendEmptyMessage(NETWORK_ERROR);
                            } else if (responseResult == null) {
                                handler.sendEmptyMessage(NETWORK_ERROR);
                            } else {
                                Message msg = handler.obtainMessage();
                                // NOT_LOGIN clears the static user; SUCCESS needs order info to
                                // count as booked, and every other return code becomes
                                // APPOINT_BY_TRAIN_FAIL with the server's message text in obj.
                                if (responseCmd.getRetcode().equals(ReturnCodeEnum.NOT_LOGIN)) {
                                    SMBClientApplication.user = null;
                                    msg.what = NOT_LOGIN;
                                } else if (responseCmd.getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                                    if (responseResult.hasPassengerOrderInfo()) {
                                        msg.what = APPOINT_BY_TRAIN_SUCCESS;
                                        msg.obj = responseResult.getPassengerOrderInfo();
                                    } else {
                                        Log.i(TAG, "APPOINT_BY_TRAIN_SUCCESS   " + responseResult.getPassengerOrderInfo());
                                        msg.what = APPOINT_BY_TRAIN_FAIL;
                                    }

                                } else {
                                    msg.what = APPOINT_BY_TRAIN_FAIL;
                                    msg.obj = responseCmd.getRetmsg();
                                }

                                handler.sendMessage(msg);
                            }
                        }
    }

    /**
     * 查询路线下所有列车信息
     *
     * @param routeID
     */
    public void queryAvailableTrains(final int routeID) {
        // Starts a thread that runs queryAvailableTrainsWithOutThread for the route.
        new Thread() {
            public void run() {
                queryAvailableTrainsWithOutThread(routeID);
            }
        }.

                start();
    }

    /**
     * Blocks the calling thread. This request carries no token, and the reply's return code is not
     * read; only the presence of the trains part and its list decides the message.
     */
    public void queryAvailableTrainsWithOutThread(int routeID) {
                QueryAvailableTrainsRequestCommand queryAvailableTrains = QueryAvailableTrainsRequestCommand.newBuilder()
                        .setRouteID(routeID)
                        .build();
                CloudResponseCommandToAPP response = ServiceCore.queryAvailableTrains(queryAvailableTrains);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    QueryAvailableTrainsResponseCommand responseResult = response.getQueryAvailableTrainsResponse();
                    if (responseResult == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        // The list of TrainInfo goes to the handler as obj with
                        // QUERY_TRAIN_INFO_SUCCESS; an empty list is still a success with zero
                        // trains.
                        List<TrainInfo> trainInfos = responseResult.getTrainInfoList();
                        Log.i(TAG, "接收到可用车次信息：" + trainInfos.size() + "    " + trainInfos);
                        Message msg = handler.obtainMessage();
                        if (trainInfos != null) {
                            msg.what = QUERY_TRAIN_INFO_SUCCESS;
                            msg.obj = trainInfos;
                        } else {
                            msg.what = QUERY_TRAIN_INFO_FAIL;
                        }
                        handler.sendMessage(msg);

                    }
                }
    }

    /**
     * 功能：查询路线信息
     */
    public void queryRouteInfo() {
        // Starts a thread that runs queryRouteInfoWithoutThread.
        new Thread() {
            @Override
            public void run() {
                queryRouteInfoWithoutThread();
            }
        }.

                start();
    }

    /**
     * Blocks the calling thread and sends an empty request with no token. The return code is not
     * read; the result depends only on whether a route list arrived.
     */
    public void queryRouteInfoWithoutThread() {
                QueryRouteInfoRequestCommand queryRouteInfo = QueryRouteInfoRequestCommand.newBuilder().build();
                CloudResponseCommandToAPP response = ServiceCore.queryRouteInfo(queryRouteInfo);
                if (response == null) {
                    // The application's queryRouteAndNetErr flag is set to true on a null reply
                    // and again below when no route list is found; this method only ever sets it
                    // to true.
                    SMBClientApplication.application.queryRouteAndNetErr = true;
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    List<RouteInfo> routes = null;
                    QueryRouteInfoResponseCommand responseResult = response.getQueryRouteInfoResponse();
                    if (responseResult != null) {
                        routes = responseResult.getRouteInfoList();
                        Log.i(TAG, "从网络获取到的数据： List<RouteInfo>   共" + routes.size() + "条");
                    }
                    Message msg = handler.obtainMessage();
                    // routes stays null only when the reply has no route part, which leads to
                    // QUERY_ROUTE_INFO_FAIL; otherwise the list of RouteInfo goes out as obj.
                    if (routes != null) {
                        msg.what = QUERY_ROUTE_INFO_SUCCESS;
                        msg.obj = routes;
                        handler.sendMessage(msg);
                    } else {
                        SMBClientApplication.application.queryRouteAndNetErr = true;
                        msg.what = QUERY_ROUTE_INFO_FAIL;
                        handler.sendMessage(msg);
                    }
                }
    }


    /**
     * 查询车辆位置
     */
    public void queryCarLocation(final int trainID) {
        // Runs on a new thread with the global user's token, so a user must be logged in; both the
        // common part and the location part must be present.
        new Thread() {
            public void run() {
                QueryCarLocationRequestCommand queryCarLocation = QueryCarLocationRequestCommand.newBuilder().setTrainid(trainID).build();
                CloudResponseCommandToAPP response = ServiceCore.queryCarLocation(queryCarLocation, SMBClientApplication.user.token);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (response.getResponseCommon() == null) {
                        Log.i(TAG, "车辆的位置--");
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        if (response.getQueryCarLocationResponse() == null) {
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        } else {
                            Message msg = handler.obtainMessage();
                            Log.i("", "--车辆位置：" + response.getResponseCommon().getRetcode());
                            // Two separate ifs: FAILED gives QUREYCAR_LOCITION_FAIL, and SUCCESS
                            // gives QUREYCAR_LOCITION_SUCCESS with the whole location part of the
                            // reply in obj.
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.FAILED)) {
                                msg.what = QUREYCAR_LOCITION_FAIL;
                            }
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                                msg.what = QUREYCAR_LOCITION_SUCCESS;
                                msg.obj = response.getQueryCarLocationResponse();
                            }
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        .

                start();
    }


    /**
     * 查询车辆信息
     */
    public void queryCarInfo(final int trainID) {
        // Runs on a new thread; unlike the location query, this request carries no token.
        new Thread() {
            public void run() {
                QueryCarInfoRequestCommand queryCarInfo = QueryCarInfoRequestCommand.newBuilder().setTrainid(trainID).build();
                CloudResponseCommandToAPP response = ServiceCore.queryCarInfo(queryCarInfo);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (response.getResponseCommon() == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        if (response.getQueryCarInfoResponse() == null) {
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        } else {
                            Message msg = handler.obtainMessage();
                            Log.i("", "--车辆查询：" + response.getResponseCommon().getRetcode() + "----" + response.getQueryCarInfoResponse().getDriverPic() + "--" + ReturnCodeEnum.SUCCESS);
                            // FAILED gives QUREYCAR_CARINFO_FAIL, and SUCCESS gives
                            // QUREYCAR_CARINFO_SUCCESS with the car info part of the reply in obj
                            // for the handler.
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.FAILED)) {
                                msg.what = QUREYCAR_CARINFO_FAIL;
                            }
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                                msg.what = QUREYCAR_CARINFO_SUCCESS;
                                msg.obj = response.getQueryCarInfoResponse();
                            }
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        .

                start();
    }


    /**
     * Blocks the calling thread and posts nothing: it returns null when there is no reply and
     * otherwise the car info part, without reading the return code, so a FAILED reply still
     * returns its part.
     */
    public QueryCarInfoResponseCommand queryCarInfoWithoutThread(final int trainID) {
        QueryCarInfoRequestCommand queryCarInfo = QueryCarInfoRequestCommand.newBuilder().setTrainid(trainID).build();
        CloudResponseCommandToAPP response = ServiceCore.queryCarInfo(queryCarInfo);
        if (response == null) {
            return null;
        } else {
            return response.getQueryCarInfoResponse();
        }
    }

    /**
     * 获取某路线一天内所有排班车辆信息
     *
     * @param trains
     */
    public void querAllCarInfo(final List<TrainInfo> trains) {
        // Runs one blocking car info request per train, one after another, on a single new thread,
        // so the time taken grows with the number of trains.
        new Thread() {
            public void run() {
                // The array has one slot per train in list order, and a slot stays null when its
                // request got no reply. Example: for three trains where the second reply is
                // missing, obj is [info, null, info]; an empty list gives a zero-length array.
                QueryCarInfoResponseCommand[] carInfos = new QueryCarInfoResponseCommand[trains.size()];
                Message msg = handler.obtainMessage();
                for (int i = 0; i < trains.size(); i++) {
                    carInfos[i] = queryCarInfoWithoutThread(trains.get(i).getTrainid());
                }
                // QUERY_ALL_CAR_INFO_SUCCESS is posted after the loop whatever the single results
                // were, so the handler has to check each slot for null.
                msg.what = QUERY_ALL_CAR_INFO_SUCCESS;
                msg.obj = carInfos;
                handler.sendMessage(msg);
            }
        }.

                start();

    }


    /**
     * 按车次ID获取所有车辆信息
     *
     * @param trains
     */
    public void querAllCarInfos(final List<Integer> trains) {
        // Starts a thread that runs queryAllCarInfosWithOutThread with the list of train IDs.
        new Thread() {
            public void run() {
                queryAllCarInfosWithOutThread(trains);
            }
        }.

                start();

    }

    /**
     * Blocks the calling thread for one request per ID in list order; each Integer is unboxed to
     * the int that queryCarInfoWithoutThread takes.
     */
    public void queryAllCarInfosWithOutThread(List<Integer> trains) {
                QueryCarInfoResponseCommand[] carInfos = new QueryCarInfoResponseCommand[trains.size()];
                Message msg = handler.obtainMessage();
                for (int i = 0; i < trains.size(); i++) {
                    carInfos[i] = queryCarInfoWithoutThread(trains.get(i));
                }
                // Posts QUERY_ALL_CAR_INFO_SUCCESS_FORINT rather than QUERY_ALL_CAR_INFO_SUCCESS,
                // so a handler can tell this ID-based result from the TrainInfo-based one; slots
                // may be null as above.
                msg.what = QUERY_ALL_CAR_INFO_SUCCESS_FORINT;
                msg.obj = carInfos;
                handler.sendMessage(msg);
    }

    /**
     * 乘客登车
     */

    public void userCheckIn(final int trainID, String token) {
        // Runs on a new thread; the request is sent with SMBClientApplication.user.token, read
        // when the thread runs, so a user must be logged in at that time.
        new Thread() {
            public void run() {
                UserCheckInRequestCommand userCheckIn = UserCheckInRequestCommand.newBuilder().setTrainid(trainID).build();
                CloudResponseCommandToAPP response = ServiceCore.userCheckIn(userCheckIn, SMBClientApplication.user.token);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (response.getResponseCommon() == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        if (response.getUserCheckInResponse() == null) {
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        } else {
                            Message msg = handler.obtainMessage();
                            Log.i("", "用户上车：--" + response.getUserCheckInResponse() + "----" + response.getResponseCommon().getRetcode());
                            // SUCCESS gives USERCHCEKIN_SUCCESS and FAILED gives USERCHCEKIN_FAIL,
                            // with no payload; the check-in part is only logged.
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                                msg.what = USERCHCEKIN_SUCCESS;

                            }
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.FAILED)) {
                                msg.what = USERCHCEKIN_FAIL;

                            }
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        .

                start();

    }

    /**
     * 乘客下车
     *
     * @param trainID
     * @param token
     */
    public void userCheckout(final int trainID, String token) {
        // Runs on a new thread with the global user's token, read when the thread runs, so a user
        // must be logged in then.
        new Thread() {
            public void run() {
                UserCheckOutRequestCommand userCheckout = UserCheckOutRequestCommand.newBuilder().setTrainid(trainID).build();
                CloudResponseCommandToAPP response = ServiceCore.userCheckOut(userCheckout, SMBClientApplication.user.token);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (response.getResponseCommon() == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        if (response.getUserCheckOutResponse() == null) {
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        } else {
                            Message msg = handler.obtainMessage();
                            Log.i("", "用户下车：--" + response.getUserCheckOutResponse() + "----" + response.getResponseCommon().getRetcode());
                            // SUCCESS gives USERCHCEKOUT_SUCCESS and FAILED gives
                            // USERCHCEKOUT_FAIL, neither with a payload.
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                                msg.what = USERCHCEKOUT_SUCCESS;
                            }
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.FAILED)) {
                                msg.what = USERCHCEKOUT_FAIL;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        .

                start();

    }

    /**
     * Runs on the caller's thread and blocks; the request carries only the train ID and no token,
     * and the reply is discarded with no message posted.
     */
    public void openCarDoor(int trainID) {
        OpenCarDoorRequestCommand openCarDoor = OpenCarDoorRequestCommand.newBuilder().setTrainid(trainID).build();
        ServiceCore.openCarDoor(openCarDoor);
    }


    /**
     * Blocks the calling thread and returns the order for one order number, or null when none came
     * back; when there is no reply at all it also posts NETWORK_ERROR to the handler.
     */
    public PassengerOrderInfo queryOrderWithoutThread(String orderNo) {
        PassengerOrderInfo info = null;
        QueryOrderRequestCommand queryOrder = QueryOrderRequestCommand.newBuilder()
                .setOrderno(orderNo)
                .setQueryType(queryTypeEnum.ORDER_NO)
                .build();
        CloudResponseCommandToAPP response = ServiceCore.queryOrder(queryOrder, SMBClientApplication.user.token);
        if (response == null) {
            handler.sendEmptyMessage(NETWORK_ERROR);
        } else {
            Log.i(TAG, "接收到定单查询数据：      数据：" + response);
            QueryOrderResponseCommand responseResult = response.getQueryOrderResponse();
            // Only the first order in the list is returned. Example: a reply with two orders
            // returns the first, and an empty list leaves info at null.
            if (responseResult.getPassengerOrderInfoList() != null && responseResult.getPassengerOrderInfoList().size() > 0) {
                info = responseResult.getPassengerOrderInfoList().get(0);
            }

        }
        return info;
    }

    /**
     * 查询所有定单，已预订的定单保存到本地
     */
    public void queryAllOrder() {
        // The global token is read when the new thread runs, not when queryAllOrder is called.
        new Thread() {
            public void run() {
                queryAllOrderWithoutThread(SMBClientApplication.user.token);
            }
        }
        .

                start();
    }

    /**
     * Blocks the calling thread and asks for every order of the user that the given token
     * identifies.
     */
    public void queryAllOrderWithoutThread(String token) {
                QueryOrderRequestCommand queryOrder = QueryOrderRequestCommand.newBuilder()
                        .setQueryType(queryTypeEnum.ORDER_ALL)
                        .build();
                // The reply's parts are read without the checks used elsewhere.
                CloudResponseCommandToAPP response = ServiceCore.queryOrder(queryOrder, token);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    Log.i(TAG, "接收到定单列表数据：      数据：" + response.getQueryOrderResponse().getPassengerOrderInfoCount());
                    QueryOrderResponseCommand responseResult = response.getQueryOrderResponse();
                    CloudCommonResponseCommandToAPP responseCmd = response.getResponseCommon();
                    Message msg = handler.obtainMessage();
                    // NOT_LOGIN clears the static user and posts NOT_LOGIN; FAILED gives
                    // QUERY_ORDER_LIST_FAIL; SUCCESS gives the list.
                    if (responseCmd.getRetcode().equals(ReturnCodeEnum.NOT_LOGIN)) {
                        SMBClientApplication.user = null;
                        msg.what = NOT_LOGIN;
                    } else if (responseCmd.getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                        if (responseResult.getPassengerOrderInfoList() != null) {
                            msg.what = QUERY_ORDER_LIST_SUCCESS;
                            Log.i(TAG, "接收到order:");
                            // Only BOOKED orders are saved through the application; every order,
                            // whatever its state, still goes to the handler in obj. Example: one
                            // BOOKED order and two in other states means one order saved and three
                            // sent.
                            for (PassengerOrderInfo info : responseResult.getPassengerOrderInfoList()) {
                                OrderstatusEnum statusTemp = info.getOrderstatus();
                                if (statusTemp.equals(OrderstatusEnum.BOOKED)) {
                                    SMBClientApplication.application.saveOrder(info);
                                    Log.i(TAG, "Parent_info" + info.getOrderno());
                                }
                            }
                            msg.obj = responseResult.getPassengerOrderInfoList();

                        } else {
                            msg.what = QUERY_ORDER_LIST_FAIL;
                        }
                    } else if (responseCmd.getRetcode().equals(ReturnCodeEnum.FAILED)) {
                        msg.what = QUERY_ORDER_LIST_FAIL;
                    }
                    handler.sendMessage(msg);
                }
    }

    /**
     * 功能：定单退票功能
     */
    public void cancelOrder(String token, final String orderno) {

        // Starts a thread that runs cancelOrderWithoutThread; the token is passed in by the caller
        // rather than read from the global user.
        new Thread() {
            public void run() {
                cancelOrderWithoutThread(token, orderno);
            }
        }

        .

                start();
    }

    /**
     * Blocks the calling thread and cancels the order with the given number, using the token given
     * by the caller.
     */
    public void cancelOrderWithoutThread(String token, String orderno) {
                CancelOrderRequestCommand cancelOrder = CancelOrderRequestCommand.newBuilder().setOrderno(orderno).build();
                CloudResponseCommandToAPP response = ServiceCore.cancelOrder(cancelOrder, token);

                if (response == null) {
                    Log.i(TAG, "退票--   " + orderno);
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (response.getResponseCommon() == null) {
                        Log.i(TAG, "退票--");
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        if (response.getCancelOrderResponse() == null) {
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        } else {
                            Message msg = handler.obtainMessage();
                            Log.i(TAG, "   退票信息：" + response.getResponseCommon().getRetcode() + "----" + response.hasCancelOrderResponse());
                            // SUCCESS gives CANCELORDER_SUCCESS and FAILED gives CANCELORDER_FAIL;
                            // the cancel part of the reply is only logged.
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                                msg.what = CANCELORDER_SUCCESS;
                            } else if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.FAILED)) {
                                msg.what = CANCELORDER_FAIL;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                }
    }

    /**
     * 接口：提交投诉或建议信息接口
     */
    public void complain(String token, final String orderNo, final String complainValue, final String evaluate) {
        // Runs on a new thread; the request is sent without a token, and the order number and
        // rating are added only when they are not null.
        new Thread() {
            public void run() {
                ComplainRequestCommand.Builder builder = ComplainRequestCommand.newBuilder().setComplain(complainValue);
                if (orderNo != null) {
                    builder.setOrderno(orderNo);
                }
                // The rating string is parsed as a float and rounded to the nearest int. Example:
                // "4.0" sends 4, "3.5" sends 4 and "2.4" sends 2; a string that is not a number
                // makes parseFloat throw NumberFormatException on this thread.
                if (evaluate != null) {// 评分，如 "4.0"
                    builder.setEvaluate(Math.round(Float.parseFloat(evaluate)));
                }
                ComplainRequestCommand complain = builder.build();
                CloudResponseCommandToAPP response = ServiceCore.complain(complain);
                if (response == null) {
                    Log.i(TAG, "内容：--");
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    if (response.getResponseCommon() == null) {
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    } else {
                        if (response.getComplainResponse() == null) {
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        } else {
                            Message msg = handler.obtainMessage();
                            Log.i(TAG, "获取的内容：" + complain.getComplain() + "---返回码--" + response.getResponseCommon().getRetcode());
                            // SUCCESS gives COMPLAIN_SUCCESS and FAILED gives COMPLAIN_FAIL, each
                            // tested in its own if and neither with a payload.
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                                msg.what = COMPLAIN_SUCCESS;
                            }
                            if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.FAILED)) {
                                msg.what = COMPLAIN_FAIL;
                            }
                            handler.sendMessage(msg);
                        }
                    }
                }
            }
        }

        .

                start();
    }

    /**
     * 行程评价：订单号、评价内容和星级
     */
    public void complain(String orderNo, String complainValue, int evaluate) {
        // The int rating is turned into a string for the method above, which parses it back.
        // Example: 5 becomes "5", parsed as 5.0 and sent as 5. The token argument is null.
        complain(null, orderNo, complainValue, String.valueOf(evaluate));
    }

    /**
     * 查询时间段内的米块账户明细
     */
    public void queryCoinAccount(final long startTime, final long endTime) {
        // Runs on a new thread with the global user's token; the time range is passed to the
        // server as given.
        new Thread() {
            public void run() {
                QueryCoinAccountRequestCommand queryCoinAccount = QueryCoinAccountRequestCommand.newBuilder()
                        .setStartTime(startTime).setEndTime(endTime).build();
                CloudResponseCommandToAPP response = ServiceCore.queryCoinAccount(queryCoinAccount, SMBClientApplication.user.token);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    Message msg = handler.obtainMessage();
                    // NOT_LOGIN clears the static user; SUCCESS gives QUERY_COIN_ACCOUNT_SUCCESS
                    // with the list of coin account entries in obj; any other code gives
                    // QUERY_COIN_ACCOUNT_FAIL.
                    if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.NOT_LOGIN)) {
                        SMBClientApplication.user = null;
                        msg.what = NOT_LOGIN;
                    } else if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                        msg.what = QUERY_COIN_ACCOUNT_SUCCESS;
                        msg.obj = response.getQueryCoinAccountResponse().getCoinAccountInfosList();
                    } else {
                        msg.what = QUERY_COIN_ACCOUNT_FAIL;
                    }
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 分享成功后上报，返回获得的米块数
     */
    public void share(final String orderNo, final int shareType) {
        // Runs on a new thread with the global user's token; the order number and share type are
        // sent as given.
        new Thread() {
            public void run() {
                ShareRequestCommand share = ShareRequestCommand.newBuilder().setOrderno(orderNo).setShareType(shareType).build();
                CloudResponseCommandToAPP response = ServiceCore.share(share, SMBClientApplication.user.token);
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    Message msg = handler.obtainMessage();
                    if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                        msg.what = SHARE_SUCCESS;
                        // On SUCCESS obj holds the coin value from the share part of the reply;
                        // every other return code gives SHARE_FAIL with no payload.
                        msg.obj = response.getShareResponse().getCoin();
                    } else {
                        msg.what = SHARE_FAIL;
                    }
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 获取分享页面地址
     */
    public void askForURL() {
        // Runs on a new thread with an empty request and no token. Only a null reply or a SUCCESS
        // code posts anything; any other return code posts no message.
        new Thread() {
            public void run() {
                CloudResponseCommandToAPP response = ServiceCore.askForURL(AskForURLRequestCommand.newBuilder().build());
                if (response == null) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else if (response.getResponseCommon().getRetcode().equals(ReturnCodeEnum.SUCCESS)) {
                    Message msg = handler.obtainMessage();
                    msg.what = ASK_URL_SUCCESS;
                    msg.obj = response.getAskForURLResponse().getUrl();
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

}

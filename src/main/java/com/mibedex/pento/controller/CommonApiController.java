/*
 * Wraps the subscribe and unsubscribe requests of PentoService behind a shared loading dialog and
 * a single integer result callback. Each public method checks its list argument, shows the dialog
 * and starts the request. From the Volley listener it then dismisses the dialog with a success or
 * failure message and reports one ApiCbStatus code through sendCallback. Both operations use the
 * same dialog, so overlapping calls show and dismiss that one dialog.
 */
package com.mibedex.pento.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.mibedex.pento.service.PentoService;
import com.mibedex.pento.view.LoadingDialog;

public class CommonApiController {

    private final static String TAG = CommonApiController.class.getSimpleName();

    private Context mContext;
    private LoadingDialog           mDialog;

    public CommonApiController(Context context, LoadingDialog dialog) {
        this.mContext = context;
        this.mDialog = dialog;
    }

    /**
     * 订阅
     * @param pentoList
     * @param callback
     */
    public void subscription(String pentoList, final IApiCallback callback) {
        // A null or empty list is rejected before any dialog is shown, so the caller gets
        // STATUS_PARAMS_ERROR synchronously and no request is made.
        if (TextUtils.isEmpty(pentoList)) {
            sendCallback(ApiCbStatus.STATUS_PARAMS_ERROR, callback);
            return;
        }

        mDialog.show(LoadingDialog.LoadingType.LOADING, "正在订阅");
        PentoService.getInstance().subscriptionCreate(pentoList, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Starts as STATUS_OK and is switched to STATUS_OPERATE_FAILURE only when the
                // server's ok field is false; the dialog is dismissed before the callback runs, so
                // the caller already sees the result message.
                int status = ApiCbStatus.STATUS_OK;
                if (response.get("ok").getAsBoolean() == true) {
                    mDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "订阅成功", null);
                } else {
                    status = ApiCbStatus.STATUS_OPERATE_FAILURE;
                    mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "订阅失败", null);
                }
                sendCallback(status, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP failures arrive here rather than in onResponse, so they
                // report STATUS_REQUEST_FAILURE, which is kept apart from a server answer of ok
                // false.
                Log.d(TAG, " subscription-> " + (error == null ? " null " : error.toString()));
                mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "订阅失败", null);
                sendCallback(ApiCbStatus.STATUS_REQUEST_FAILURE, callback);
            }
        });
    }

    /**
     * 退订
     * @param pentoList
     * @param callback
     */
    public void unsubscription(String pentoList, final IApiCallback callback) {
        if (TextUtils.isEmpty(pentoList)) {
            sendCallback(ApiCbStatus.STATUS_PARAMS_ERROR, callback);
            return;
        }

        mDialog.show(LoadingDialog.LoadingType.LOADING, "正在退订");
        PentoService.getInstance().subscriptionDestroy(pentoList, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Same decision as in subscription: the ok field picks both the dialog message and
                // the status code.
                int status = ApiCbStatus.STATUS_OK;
                if (response.get("ok").getAsBoolean() == true) {
                    mDialog.dismissWithType(LoadingDialog.LoadingType.SUCCESS, "退订成功", null);
                } else {
                    mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "退订失败", null);
                    status = ApiCbStatus.STATUS_OPERATE_FAILURE;
                }
                sendCallback(status, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Mirrors the subscription error path: log, failure dialog, then
                // STATUS_REQUEST_FAILURE.
                Log.d(TAG, " unsubscription-> " + (error == null ? " null " : error.toString()));
                mDialog.dismissWithType(LoadingDialog.LoadingType.FAIL, "退订失败", null);
                sendCallback(ApiCbStatus.STATUS_REQUEST_FAILURE, callback);
            }
        });
    }

    /**
     * A null callback is allowed; the result is then dropped, although the dialog has already been
     * updated.
     */
    private void sendCallback(int code, IApiCallback callback) {
        if (callback != null) {
            callback.onResult(code);
        }
    }

    /**
     * 操作返回状态
     */
    public static final class ApiCbStatus {
        /** 操作成功*/
        public static final int STATUS_OK = 0;
        /** 参数错误*/
        public static final int STATUS_PARAMS_ERROR = 1;
        /** 操作失败*/
        public static final int STATUS_OPERATE_FAILURE = 2;
        /** 请求失败*/
        public static final int STATUS_REQUEST_FAILURE = -90001;
    }

    /*********************** callback ***********************/
    /**
     * 操作请求结果回调接口
     */
    public interface IApiCallback {
        /**
         * 操作请求结果回调
         * @param code
         *  response 的状态码
         */
        public void onResult(int code);
    }
}

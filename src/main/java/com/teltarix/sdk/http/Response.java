/*
 * Holds one parsed server reply that never changes after construction: result code, message and a
 * typed payload that may be null.
 */
package com.teltarix.sdk.http;

/**
 * 服务器应答: {"code": "...", "msg": "...", "obj": ...}
 */
public class Response<T> {

    private String code;
    private String msg;
    private T obj;

    public Response(String code, String msg, T obj) {
        this.code = code;
        this.msg = msg;
        this.obj = obj;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getObj() {
        return obj;
    }
}

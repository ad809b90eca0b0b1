/*
 * Carries the outcome of one API call: a single parsed BaseDataInfo or a list of items, a success
 * flag, a code, detail and message, an optional exception and optional SCA information. It is a
 * plain mutable holder that callers fill through the setters.
 */
package com.brarovan.android.MobileHelpers.service;

import com.brarovan.android.MobileHelpers.DataInfo.BaseDataInfo;
import com.brarovan.android.MobileHelpers.DataInfo.ScaInfo;

import java.util.ArrayList;

public class ApiResult {
    private BaseDataInfo response;
    /**
     * This is a raw ArrayList, so element types are unchecked and readers must cast each item.
     */
    private ArrayList items;
    private boolean success;
    private Exception exception;
    private String code;
    private String detail;
    private String message;
    /**
     * Holds -1 until setIndex is called.
     */
    private int index;
    private ScaInfo scaInfo;


    /**
     * A fresh result reads as a failure until setSuccess(true) is called. Its strings are empty
     * rather than null, so getMessage, getCode and getDetail never return null unless a setter
     * stores one.
     */
    public ApiResult(){

        response = null;
        items = null;
        success = false;
        exception = null;
        code = "";
        detail = "";
        message = "";
        index = -1;
        scaInfo = null;
    }

    public String getMessage() {
        return message;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setScaInfo(ScaInfo scaInfo) {
        this.scaInfo = scaInfo;
    }

    public void setResponse(BaseDataInfo response) {
        this.response = response;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public ArrayList getItems() {
        return items;
    }

    public BaseDataInfo getResponse() {
        return response;
    }

    public int getIndex() {
        return index;
    }

    public ScaInfo getScaInfo() {
        return scaInfo;
    }
}

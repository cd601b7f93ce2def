package com.fenlalia.app.bean;

import com.fenlalia.core.http.HttpResult;

/**
 * Reply of a MIoT device RPC: {"code":0,"message":"…","result":&lt;T&gt;}. The envelope is the
 * backend's, but here code 0 is success, -2 a time-out and -3 an offline device.
 */
public class MiotResult<T> extends HttpResult<T> {
}

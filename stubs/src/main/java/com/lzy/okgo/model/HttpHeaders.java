// Stand-in for the OkGo HTTP library (com.lzy.okgo), written from this project's callers.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

/** Request headers, name to value, sent in the order they were put. */
public class HttpHeaders extends LinkedHashMap<String, String> {
}

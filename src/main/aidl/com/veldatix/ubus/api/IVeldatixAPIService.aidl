package com.veldatix.ubus.api;

interface IVeldatixAPIService {
    String publicAPI(String version, String name, String paras);
}

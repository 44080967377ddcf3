package com.veldatix.usupport;

public class DomainUtil {
    public static final String MODULE_UPDATE = "update";

    /**
     * 获取对应版本的模块域名
     *
     * @param domain      主域名
     * @param module      模块标签
     * @return
     */
    public static String getModuleDomain(String domain, String module) {
        String ret;
        // Production example: "e.school-portal.example" with module "update" gives
        // "update.school-portal.example".
        if ("school-portal.example".equalsIgnoreCase(domain) || "e.school-portal.example".equalsIgnoreCase(domain) || "www.school-portal.example".equalsIgnoreCase(domain)) {
            ret = module + ".school-portal.example";
        } else if (domain.startsWith("e.") && domain.endsWith(".school-portal.example")) {
            // Environment example: "e.test.school-portal.example" with "update" gives
            // "test.school-portal.example/yxp_update".
            ret = domain.replaceFirst("e.", "") + "/yxp_" + module;
        } else if (domain.startsWith("www.") && domain.endsWith(".school-portal.example")) {
            ret = domain.replaceFirst("www.", "") + "/yxp_" + module;
        }else {
        	ret = domain + "/yxp_" + module;
        }
        return ret;
    }
    
    /**
     * 获取域名schema
     */
    public static String getModuleSchema(String domain, String module){
    	String ret;
    	
        // Only the domain is examined; the module never changes the result, and the suffix check
        // is case-sensitive while the bare-name check is not.
        if (!"school-portal.example".equalsIgnoreCase(domain) && !domain.endsWith(".school-portal.example")) {
            ret = "http://";
        }else{
        	ret = "https://";
        }
        return ret;
    }

    /**
     * 获得H版的url
     */
    public static String getModuleHDomain(String HDomain, String module) {
        String ret;
        if ("http://school-portal.example".equalsIgnoreCase(HDomain) || "http://e.school-portal.example".equalsIgnoreCase(HDomain)|| "http://www.school-portal.example".equalsIgnoreCase(HDomain)) {
            ret = getModuleSchema(HDomain.replaceFirst("http://", ""),module)+ module + ".school-portal.example";
        } else if (HDomain.startsWith("http://e.") && HDomain.endsWith(".school-portal.example")) {
            ret = getModuleSchema(HDomain,module)+ HDomain.replaceFirst("http://e.", "") + "/yxp_"+ module;
        } else if (HDomain.startsWith("http://www.") && HDomain.endsWith(".school-portal.example")) {
        	ret = getModuleSchema(HDomain,module)+  HDomain.replaceFirst("http://www.", "") + "/yxp_"+ module;
        }else {
        	ret = getModuleSchema(HDomain,module)+ HDomain.replaceFirst("http://", "") + "/yxp_"+ module;
        }
        return ret;
    }

}

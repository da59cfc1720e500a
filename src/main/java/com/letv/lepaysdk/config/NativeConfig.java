/*
 * Holds compile-time developer switches, with the logging flag grouped in a nested class.
 */
package com.letv.lepaysdk.config;

/**
 * @ Description: 开发者配置类
 */
public class NativeConfig {
    public static final class DevelopConfig{
        //是否打印LOG
        public static final boolean ISLOG = true;
    }
}

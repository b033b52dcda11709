/* Stand-in for the SDK's native library (libm4399OperateSDKNative): empty, it only has to load. */

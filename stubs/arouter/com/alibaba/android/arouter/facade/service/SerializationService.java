// A working replacement of ARouter (com.alibaba.android.arouter) with the members the app calls: the served
// arouter-api needs the unserved support library and finds routes by scanning dex files. Not the vendor's code.
package com.alibaba.android.arouter.facade.service;

/** The service that turns objects into extras; no route provides one here. */
public interface SerializationService {
}

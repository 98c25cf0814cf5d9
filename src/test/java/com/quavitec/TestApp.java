package com.quavitec;

import com.quavitec.bzframeworkpublic.BaseApplication;
import com.quavitec.core.init.Initializer;

/** The framework's application with only the framework's own start-up, for framework tests. */
public class TestApp extends BaseApplication {
    @Override
    protected void init() {
        Initializer.init();
    }
}

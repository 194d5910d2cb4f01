// Stand-in for the Weex SDK's JSCallback: the answer a module hands back to the calling page.
package com.taobao.weex.bridge;

public interface JSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}

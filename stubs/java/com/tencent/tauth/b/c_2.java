// Stand-in for the Tencent QQ SDK's request callback, which the app implements: a(Object) gets the
// answer (a.a_2 or a.b_2), a(String) the error message.
package com.tencent.tauth.b;

public interface c_2 {

    void a(Object response);

    void a(String message);
}

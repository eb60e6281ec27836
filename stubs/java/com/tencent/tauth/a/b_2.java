// Stand-in for the Tencent QQ SDK's user info answer: nickname and avatar URL.
package com.tencent.tauth.a;

public class b_2 {

    private final String nickname;
    private final String avatarUrl;

    public b_2(String nickname, String avatarUrl) {
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    public String a() {
        return nickname;
    }

    public String b() {
        return avatarUrl;
    }
}

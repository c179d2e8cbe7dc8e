// Stand-in for the Tencent QQ SDK: the session token type (no session is ever opened).
package com.tencent.connect.auth;

public class QQToken {
}

/*
 * Reuses the registration screen, posting findpwd under the 找回密码 title.
 */
package com.jalvotra.motherandbaby;

/**
 * 找回密码：为手机号设置新密码
 */
public class FindPasswordActivity extends ReginActivity {
    {
        action = "findpwd";
        title = "找回密码";
    }
}

/*
 * Lists the results an operation can report, each constant pairing a numeric code from getCode
 * with a Chinese message from getResult. Codes fall in bands: 200 for success, 4000xx for input
 * and account checks, 410001 for a system error, 5100xx for authorization and open-platform
 * binding, and 6000xx for interest groups and content. Codes are not unique, so mapping a number
 * back to a constant must choose among duplicates.
 */
package com.meltalia.duanqu.data.handler;

/**
 * Each constant supplies its own bodies for the two abstract methods below, so a new constant will
 * not compile unless it defines both a code and a message.
 */
public enum ResultCode {
    /**
     * The only code outside the error bands: 200, with a message saying the data was handled
     * successfully.
     */
    SUCCESS {
        public final int getCode() {
            return 200;
        }

        public final String getResult() {
            return "操作数据成功";
        }
    },
    /**
     * MOBILE_ISUSE (400001) and MOBILE_IN_OTHER (400011) carry nearly the same message that the
     * phone number is already bound, so callers must compare codes, not text, to tell them apart.
     */
    MOBILE_ISUSE {
        public final int getCode() {
            return 400001;
        }

        public final String getResult() {
            return "该手机号码已被绑定";
        }
    },
    FORMAT_ERROR {
        public final int getCode() {
            return 400002;
        }

        public final String getResult() {
            return "格式错误";
        }
    },
    VERIFICATIONCODE_ERROR {
        public final int getCode() {
            return 400003;
        }

        public final String getResult() {
            return "验证码错误！";
        }
    },
    REG_ERROR {
        public final int getCode() {
            return 400004;
        }

        public final String getResult() {
            return "注册用户失败！";
        }
    },
    QQBIND_ERROR {
        public final int getCode() {
            return 400005;
        }

        public final String getResult() {
            return "该QQ帐号已经绑定过了！";
        }
    },
    USER_NULL {
        public final int getCode() {
            return 400006;
        }

        public final String getResult() {
            return "该用户不存在！";
        }
    },
    NULL_VALUE {
        public final int getCode() {
            return 400007;
        }

        public final String getResult() {
            return "取不到数据！";
        }
    },
    FAILURE {
        public final int getCode() {
            return 400008;
        }

        public final String getResult() {
            return "操作数据失败";
        }
    },
    PARAMETER_ERROR {
        public final int getCode() {
            return 400009;
        }

        public final String getResult() {
            return "参数错误";
        }
    },
    NOT_LOGIN {
        public final int getCode() {
            return 400010;
        }

        public final String getResult() {
            return "未登录";
        }
    },
    MOBILE_IN_OTHER {
        public final int getCode() {
            return 400011;
        }

        public final String getResult() {
            return "该手机号已被绑定";
        }
    },
    /**
     * Code 400012; the message says no account matches the given phone number.
     */
    MOBILD_ISNULL_ID {
        public final int getCode() {
            return 400012;
        }

        public final String getResult() {
            return "找不到手机号码对应的帐号";
        }
    },
    FORBIDTALK {
        public final int getCode() {
            return 400013;
        }

        public final String getResult() {
            return "您已被禁止发言，有问题请联系我们";
        }
    },
    LIMITS_OF_POWER {
        public final int getCode() {
            return 400014;
        }

        public final String getResult() {
            return "权限限制";
        }
    },
    /**
     * 400015 reports sensitive words in general input, while NICKNAME_BADWORD_ERROR (400021)
     * reports them in a nickname specifically.
     */
    HAS_SENSITIVE_WORDS {
        public final int getCode() {
            return 400015;
        }

        public final String getResult() {
            return "输入文字中含有敏感词";
        }
    },
    /**
     * 400016 is shared with LOGIN_PASS_ERROY further down, whose message adds a prompt to re-enter
     * the password.
     */
    PASSWORD_ERROR {
        public final int getCode() {
            return 400016;
        }

        public final String getResult() {
            return "密码错误";
        }
    },
    /**
     * 400017 is shared with LOGIN_PHONE_EXIST below; a lookup by code that scans values() in
     * declaration order finds this constant first.
     */
    ACCOUNT_NOT_EXIST {
        public final int getCode() {
            return 400017;
        }

        public final String getResult() {
            return "账号不存在";
        }
    },
    MOBILE_ISUSED {
        public final int getCode() {
            return 400018;
        }

        public final String getResult() {
            return "手机号码已经被注册";
        }
    },
    PASSWORD_LENGTH_ERROR {
        public final int getCode() {
            return 400019;
        }

        public final String getResult() {
            return "密码长度不规范";
        }
    },
    NICKNAME_LENGTH_ERROR {
        public final int getCode() {
            return 400020;
        }

        public final String getResult() {
            return "昵称长度不规范";
        }
    },
    NICKNAME_BADWORD_ERROR {
        public final int getCode() {
            return 400021;
        }

        public final String getResult() {
            return "昵称有敏感词";
        }
    },
    USERFACE_NULL {
        public final int getCode() {
            return 400022;
        }

        public final String getResult() {
            return "头像不能为空";
        }
    },
    EMAIL_ERROR {
        public final int getCode() {
            return 400023;
        }

        public final String getResult() {
            return "邮箱格式错误";
        }
    },
    EMAIL_ISUSED {
        public final int getCode() {
            return 400024;
        }

        public final String getResult() {
            return "邮箱已经被注册";
        }
    },
    EMAIL_IN_OTHER {
        public final int getCode() {
            return 400025;
        }

        public final String getResult() {
            return "该邮箱已被绑定";
        }
    },

    /**
     * 410001 stands alone in its band as the generic system-error result.
     */
    SYS_ERROR {
        public final int getCode() {
            return 410001;
        }

        public final String getResult() {
            return "系统错误";
        }
    },
    /**
     * The 5100xx band covers authorization expiry and binding of open-platform accounts, from
     * EXPIRED at 510001 to MUST_BIND_ONE at 510005.
     */
    EXPIRED {
        public final int getCode() {
            return 510001;
        }

        public final String getResult() {
            return "授权过期";
        }
    },
    NO_BIND {
        public final int getCode() {
            return 510002;
        }

        public final String getResult() {
            return "没有绑定";
        }
    },
    OTHER_BIND {
        public final int getCode() {
            return 510003;
        }

        public final String getResult() {
            return "该平台已经绑定过其他帐号";
        }
    },

    BIND_FOR_OTHER {
        public final int getCode() {
            return 510004;
        }

        public final String getResult() {
            return "该帐号已被绑定";
        }
    },

    /**
     * The message says one user must bind one open platform.
     */
    MUST_BIND_ONE {
        public final int getCode() {
            return 510005;
        }

        public final String getResult() {
            return "一个用户必须绑定一个开放平台！";
        }
    },

    /**
     * The 6000xx band covers interest-group and content states; GROUP_NUM_LIMIT at 600007 is
     * declared last, after two 4000xx constants.
     */
    GROUP_REMOVE {
        public final int getCode() {
            return 600001;
        }

        public final String getResult() {
            return "该兴趣组已删除";
        }
    },
    CONTENT_REMOVE {
        public final int getCode() {
            return 600002;
        }

        public final String getResult() {
            return "该内容已删除";
        }
    },
    /**
     * MEMBER_NUM_LIMIT concerns members per group while GROUP_NUM_LIMIT concerns groups a user
     * creates or joins; the limits themselves are not held here.
     */
    MEMBER_NUM_LIMIT{
        public final int getCode() {
            return 600003;
        }

        public final String getResult() {
            return "组员数已超过限制";
        }
    },
    CANNOT_INVITED{
        public final int getCode() {
            return 600004;
        }

        public final String getResult() {
            return "该组员已被邀请";
        }
    },
    NOT_INVALID{
        public final int getCode() {
            return 600005;
        }

        public final String getResult() {
            return "操作无效";
        }
    },
    LEADER_NOT_EXIT{
        public final int getCode() {
            return 600006;
        }

        public final String getResult() {
            return "组长不能退出兴趣组";
        }
    },
    /**
     * Repeats code 400017 with a login message that the phone number is not registered; declared
     * after the 6000xx constants, so ordinal() does not follow code order.
     */
    LOGIN_PHONE_EXIST{
        public final int getCode() {
            return 400017;
        }

        public final String getResult() {
            return "手机号码尚未注册（不存在）";
        }
    },
    /**
     * Repeats code 400016 of PASSWORD_ERROR with a login-oriented message; the two constants are
     * unequal even though getCode() matches.
     */
    LOGIN_PASS_ERROY{
        public final int getCode() {
            return 400016;
        }

        public final String getResult() {
            return "密码错误请重新输入";
        }
    },
    GROUP_NUM_LIMIT{
        public final int getCode() {
            return 600007;
        }

        public final String getResult() {
            return "您创建/加入的兴趣组数已满";
        }
    };


    /**
     * Numeric result code; not the ordinal, and not unique across constants.
     */
    public abstract int getCode();

    /**
     * User-facing Chinese message describing the result.
     */
    public abstract String getResult();
}

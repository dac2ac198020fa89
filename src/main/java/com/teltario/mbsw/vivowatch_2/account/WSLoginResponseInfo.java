package com.teltario.mbsw.vivowatch_2.account;

/**
 * The account web service's sign-in reply: a result code and, on success, the account.
 */
public class WSLoginResponseInfo {
    public static class Info {
        public String login = "";
        public String cus_id = "";
        public String ticket = "";
    }

    private WSResultCode mResultCode = WSResultCode.UNKOWN_ERROR;
    private final Info mInfo = new Info();

    public WSResultCode getResultCode() {
        return mResultCode;
    }

    public void setResultCode(WSResultCode resultCode) {
        mResultCode = resultCode;
    }

    public Info getInfo() {
        return mInfo;
    }
}

// Stand-in for Getui's com.igexin.sdk.message.SetTagCmdMessage (no registry serves the Getui SDK): the result of
// setting tags.
package com.igexin.sdk.message;

public class SetTagCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code, int action) {
        super(action);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}

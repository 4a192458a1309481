// Stand-in for Getui's com.igexin.sdk.message.GTCmdMessage (no registry serves the Getui SDK): a command result; its
// action says which kind (10009 set tag, 10006 feedback).
package com.igexin.sdk.message;

public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}

package com.telririx.doclib.event;

/**
 * A session event for the home screen: 4000 the login token has expired.
 */
public class ExpiredEventMsg {
    /**
     * BaseFragment posts 4000 when a reply has stateCode 80003.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

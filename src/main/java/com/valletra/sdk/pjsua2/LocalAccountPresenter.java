/*
 * Keeps at most one local account on the SipManager. Logging in first logs out whatever account
 * the manager holds and deletes the previous local account, then creates, configures and installs
 * a new one. Calls are placed through the local account and are ignored when none is logged in.
 */
package com.valletra.sdk.pjsua2;

public class LocalAccountPresenter {

    private SipManager mSipCore;
    private LocalSipAccountImpl mLocalAccount;

    public LocalAccountPresenter(SipManager core) {
        mSipCore = core;
    }

    public LocalSipAccountImpl getLocalAccount() {
        return mLocalAccount;
    }

    public boolean localAccountLogin(LocalAccountBuilder builder,int transport) {
        if (mSipCore.getSipAccount() != null) {
            mSipCore.getSipAccount().logout();
        }
        if(mLocalAccount!=null)
            localAccountLogout();
        // Always true at this point, since any previous local account was just cleared. If any
        // step of creation throws, the field is reset to null and false is returned, so the next
        // login starts afresh.
        if (mLocalAccount == null) {
            mLocalAccount = new LocalSipAccountImpl(mSipCore,builder);
            try {
                mLocalAccount.createLocal(builder.build(),builder.getDisplayName(),transport,false);
                mLocalAccount.setTransport(transport);
                mSipCore.setSipAccount(mLocalAccount);
            } catch (Exception e) {
                mLocalAccount = null;
                return false;
            }
        }
        return true;
    }

    public void localAccountLogout(){
        if(mLocalAccount!=null){
            mLocalAccount.delete();
            mLocalAccount = null;
            mSipCore.resetSipAccount();
        }
    }

    public void makeCallByLocalAccount(String displayName, String callNumber, boolean video) {
        if(mLocalAccount==null)
            return;
        mLocalAccount.makeCall(displayName,callNumber,video,false);
    }

    public void makeCallByLocalAccount(String uri,boolean video){
        if(mLocalAccount==null)
            return;
        mLocalAccount.makeCall(uri,video);
    }

}

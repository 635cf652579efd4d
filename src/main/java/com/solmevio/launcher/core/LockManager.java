/*
 * Keeps three process-wide boolean flags behind one shared instance: the tick lock that
 * Queue_commander tests and sets, plus download and install markers. Each flag lives in a
 * one-element array and is only read or overwritten; nothing here waits or blocks.
 */
package com.solmevio.launcher.core;

public class LockManager {


    private static final LockManager instance = new LockManager();
    private final boolean[] key = {false};

    private final boolean[] install = {false};

    private final boolean[] inDownload = {false};

    public static LockManager getInstance() {
        return instance;
    }

    public boolean getState(){
        return  key[0];
    }
    public void lock(){
        key[0]=true;
    }

    public void unlock(){
        key[0]=false;
    }

    public void setDownloadInProgress(){
        inDownload[0]=true;
    }

    public boolean isInDownload(){
        return  inDownload[0];
    }

    public void setDownloadComplete(){
        inDownload[0]=false;
    }


    public void setInInstall(){
        install[0]=true;
    }

    public void setInstallComplete(){
        install[0]=false;
    }

    public Boolean isInInstall(){
        return  install[0];
    }

}

/*
 * Holds the launcher's shared runtime state as a single instance and links callers, persistent
 * Settings and the scheduled Queue_commander. Each value sits in a one-element array. Most setters
 * mirror their value into Settings, and setState and setPercentage also broadcast an Intent so
 * listeners can follow progress. initialise must run first: it keeps the application Context,
 * restores branches, branch, link, status and percentage from Settings, creates the REST API and
 * schedules the state machine at a fixed rate. Outside commands arrive through pinCommand and are
 * applied only when StateConfirmation accepts them for the current status.
 */
package com.solmevio.launcher.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.solmevio.launcher.core.utils.CleanUtils;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.FileUtils;
import com.solmevio.launcher.core.utils.HandledExecutor;
import com.solmevio.launcher.core.utils.PrintUtil;
import com.solmevio.launcher.core.utils.RestApiInterface;
import com.solmevio.launcher.core.utils.Settings;
import com.solmevio.launcher.core.utils.StateConfirmation;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/*
used to comunicate with core
 */
public class core_interface {
    private static final core_interface instance = new core_interface();
    /**
     * Null until initialise runs; getAutoDownLoad returns false and broadcastState swallows the
     * error while it is null.
     */
    Context context;
    /**
     * Writes the status directly, without the persisting and broadcasting that setState does.
     */
    public void updateStatus(state state){
        this.status[0]=state;
    }
    private final List<String> allBranches=new ArrayList<>();
    /**
     * Empty until set; getLastVersion falls back to the version code saved in Settings.
     */
    String[] lastVersion= {""};
    public final int[] percentageDownload = {0};
    /**
     * Handle to the scheduled Queue_commander. initialise checks it so that a repeat call does not
     * schedule a second task while one is still active.
     */
    final ScheduledFuture<?>[] task = new ScheduledFuture[1];
    public final Uri[] setup = new Uri[1];
    /**
     * Start time of the current wait, in milliseconds; timer holds its length.
     */
    public final long[] timeOut = {0};
    /**
     * State to resume after WAIT; during a wait, broadcastState also sends this name.
     */
    public final state[] preWaitState = {state.START};
    private final Queue_commander main=new Queue_commander();
    private final int[] permissionCode = {0};
    private final String[] link =new String[1];
    private final HandledExecutor executor= new HandledExecutor(1);
    public final String[] currentBranch = {"production"};
    public final state[] status = {null};
    public final long[] timer= {0};

    public static core_interface getInstance() {
        return instance;
    }
    public state getStatus() {
        return status[0];
    }
    /**
     * Null or empty input is ignored. If a different non-empty version was already known, the
     * download is cleaned before saving. For example, stored "12" and new "13" cleans, while new
     * "12" does not.
     */
    public void setLastVersion(String lastVersion){
        if (lastVersion == null||lastVersion.isEmpty())  return;
        try {
            if (this.lastVersion[0] != null && !this.lastVersion[0].isEmpty() && !this.lastVersion[0].equals(lastVersion)) {
                CleanUtils.cleanDownload();
            }
        }catch (Exception e)
        {
            PrintUtil.printStackTrace(e);
        }

        Settings.getInstance().saveVersionCode(lastVersion);
        this.lastVersion[0] =lastVersion;
    }

    public String getLastVersion(){
        // After a restart the in-memory value is empty, so the first call loads the saved version
        // code as a string.
        if (this.lastVersion[0] == null||this.lastVersion[0].isEmpty())
        {
            this.lastVersion[0] = String.valueOf(Settings.getInstance().getVersionCode());
        }
        return this.lastVersion[0];
    }

    /**
     * Null or empty links are ignored, so the previous link stays in memory and in Settings.
     */
    public void setLink(String link) {
        if (link == null) return;
        if (link.isEmpty()) return;
        this.link[0] =link;
        Settings.getInstance().saveLoadingUrl(link);
    }

    public String getLink(){
        return this.link[0];
    }

    /**
     * Any exception from confirming or processing the command is printed and swallowed, so the
     * caller never sees it.
     */
    public void pinCommand(Command command) {
        try {
            if (StateConfirmation.confirmCommand(status[0], command)) {
                StateConfirmation.processCommand(this, command);
            }
        }
        catch(ConcurrentModificationException e){
            PrintUtil.printStackTrace(e);
        }
        catch (Exception e){
            PrintUtil.printStackTrace(e);
        }
    }

    public Context getContext() {
        return this.context;
    }

    public int getPermissionCode(){
        return permissionCode[0];
    }

    public void setPermissionCode(int code){
        permissionCode[0] =code;
    }

    public void setSetupUri(Uri uri) {
        setup[0] =uri;
    }

    public Uri getSetupUri() {
        return setup[0];
    }

    public state getPreWaitState() {
        return preWaitState[0];
    }

    /**
     * preWaitState is set before setState(WAIT), because setState broadcasts and the broadcast
     * reads preWaitState. The start time is recorded last.
     */
    public void setWait(state pre, long time){
        preWaitState[0] = pre;
        this.timer[0]=time;
        setState(state.WAIT);
        setTimeOut(System.currentTimeMillis());
    }

    /**
     * Logging and persisting happen only when the state changes, but a broadcast is sent on every
     * call.
     */
    public void setState(state state){
        if(state!= status[0]){
            PrintUtil.print("SET STATUS",state.name());
            status[0] =state;
            Settings.getInstance().saveState(state);
        }
        broadcastState();
    }

    public String getFullSizeInMB() {
        return FileUtils.getSizeInMB(Settings.getInstance().getConnectionFullLength());
    }

    public String getCurrentSizeInMB() {
        return FileUtils.getSizeInMB(Settings.getInstance().getDownloadState());
    }

    /**
     * During WAIT the broadcast carries the state being waited on, so receivers see for example
     * REQUEST_SOURCE instead of WAIT. A null status or context is caught here.
     */
    public void broadcastState() {
        try {
            String stateName = status[0].name();
            if (status[0] == state.WAIT) {
                stateName = preWaitState[0].name();
            }
            Intent intent = new Intent();
            intent.setAction(Constants.STATE_MSG);
            intent.putExtra(Constants.STATE_MSG, stateName);
            this.context.sendBroadcast(intent);
        }catch (Exception e){PrintUtil.printStackTrace(e);}
    }

    public long getTimer() {
        return timer[0];
    }

    public String getCurrentBranch(){
        return currentBranch[0];
    }

    /**
     * Settings is initialised before anything reads it. Saved branches are merged without
     * duplicates, and the saved status is used only when none is held in memory, so a repeat call
     * keeps the live state.
     */
    public void initialise( Context context) {
        this.context = context.getApplicationContext();

        Settings.getInstance().initialize(context);
        for(String s: Settings.getInstance().loadBranches()){
            if(!allBranches.contains(s))
                allBranches.add(s);
        }

        setCurrentBranch(Settings.getInstance().getCurrentBranch());
        setLink(Settings.getInstance().getLoadingUrl());
        if(status[0]==null){
            status[0] =Settings.getInstance().loadState();
        }

        // Only download-related states restore the saved percentage; every other state starts at
        // 0.
        switch (status[0]) {
            case DOWNLOAD_CONTINUE:
            case DOWNLOAD_IN_PROGRESS:
            case DOWNLOAD_FAILED:
            case REJECTED_BY_USER:
            case DOWNLOAD_UPDATE:
            case DOWNLOAD_ABORT:
            case DOWNLOAD_REJECTED:
                percentageDownload[0] =Settings.getInstance().getPercentage();
                break;
            default:
                percentageDownload[0] = 0;
        }

        executor.setRemoveOnCancelPolicy(true);
        RestApiInterface.getInstance().CreateApi();

        // A new fixed-rate task is scheduled only when none exists or the old one was cancelled. A
        // RejectedExecutionException ends the process.
        if(task[0]==null||task[0].isCancelled()){
            try {
                task[0] =executor.scheduleAtFixedRate(main, Constants.DELAY, Constants.PERIOD, TimeUnit.MILLISECONDS);
            }catch (RejectedExecutionException e){
                System.exit(0);
            } catch (Exception e) {
                PrintUtil.printStackTrace(e);
            }
        }

    }

    /**
     * Repeating the same value does nothing; a new value is saved, logged and broadcast.
     */
    public void setPercentage(int percent) {
        if(percentageDownload[0]!=percent){
            Settings.getInstance().savePercentage(percent);
            PrintUtil.print("DOWNLOADED%",String.valueOf(percent));
            percentageDownload[0] = percent;
            broadcastState();
        }
    }

    public int getPercentage() {
        return percentageDownload[0];
    }

    /**
     * cancel(false) lets a tick that is already running finish before the executor is shut down.
     */
    private void stopProcess(){
        try {
            if (task[0] != null && !task[0].isCancelled()) {
                task[0].cancel(false);
            }
            executor.shutdown();
        }catch (Exception e){ PrintUtil.printStackTrace(e);}
    }

    /**
     * Replaces the whole list and persists it. A null array throws, which the REQUEST_BRANCH
     * callback catches.
     */
    public void setBranches(String[] response){
        allBranches.clear();
        for (String s:response) {
            allBranches.add(s) ;
        }
        Settings.getInstance().saveBranches(response);
    }

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    public List<String> getBranches(){
        return new ArrayList<>(allBranches);
    }

    public long getTimeOut() {
        return this.timeOut[0];
    }

    public void setTimeOut(Long timeOut) {
        this.timeOut[0] =timeOut;
    }

    public void setCurrentBranch(String branch) {
        this.currentBranch[0] =branch;
        Settings.getInstance().saveCurrentBranch(branch);
    }

    public void shutdown() {
        stopProcess();
        CleanUtils.saveSettingsToStop(this);
    }

    /**
     * Decided from the status alone, not from LockManager's flag. It includes DOWNLOAD_COMPLETE
     * but not the rejection or abort states.
     */
    public boolean isInDownload() {
        switch (status[0]){
            case DOWNLOAD_CONTINUE:
            case DOWNLOAD_IN_PROGRESS:
            case DOWNLOAD_FAILED:
            case DOWNLOAD_UPDATE:
            case DOWNLOAD_COMPLETE:
                return true;
            default:return false;
        }
    }

    /**
     * Returns false before initialise and when Settings throws.
     */
    public boolean getAutoDownLoad(){
        try {
            if(context==null){
             return false;
            }
        return Settings.getInstance().autoDownload();
        }catch (Exception e){
            PrintUtil.printStackTrace(e);
        }
        return false;
    }

    public void setAutoDownload(Boolean aBoolean) {
        try {
            Settings.getInstance().setAutoDownload(aBoolean);
        }catch (Exception e){
            PrintUtil.printStackTrace(e);
        }

    }

    /**
     * Sets START directly, with no persisting or broadcast; the next tick moves it on to
     * PERMISSION_CHECK.
     */
    public void abortDownload() {
        CleanUtils.cleanDownload();
        status[0]=state.START;
    }
}

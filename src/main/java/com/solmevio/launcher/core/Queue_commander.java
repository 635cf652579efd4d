/*
 * Moves the launcher's update state machine forward by one step each time it runs, reading the
 * status held by core_interface and choosing the next state. A tick does nothing if LockManager's
 * lock is already held; otherwise it takes the lock and rebroadcasts the current state. Network
 * steps go through apiWorker and finish in ApiReceiver callbacks, so the lock stays held until a
 * callback releases it, and ticks in between return at once. Timed retries use core.setWait, which
 * parks the machine in WAIT until the WAIT case restores the saved state.
 */
package com.solmevio.launcher.core;

import com.solmevio.launcher.core.interfaces.ApiReceiver;
import com.solmevio.launcher.core.utils.CleanUtils;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.core.utils.DownLoadManager;
import com.solmevio.launcher.core.utils.FileUtils;
import com.solmevio.launcher.core.utils.HashUtil;
import com.solmevio.launcher.core.utils.PrintUtil;
import com.solmevio.launcher.core.utils.Settings;
import com.solmevio.launcher.core.utils.VersionCheck;
import com.solmevio.launcher.core.utils.apiWorker;

import java.util.Locale;

import retrofit2.Response;

public class Queue_commander implements Runnable{

    @Override
    public void run() {
        // Every case below must eventually call unlock, either directly or from a callback; a path
        // that skipped it would make every later tick return here.
        if(LockManager.getInstance().getState())return ;
        LockManager.getInstance().lock();
        core_interface core=core_interface.getInstance();
        // Sent on every tick that gets the lock, even when nothing changed, so listeners keep
        // receiving the current state.
        core.broadcastState();

        switch (core.getStatus()) {

            case START:
            // A permission error is retried, because the next tick runs the permission check
            // again.
            case ERROR_PERMISSION_REQURE:

                core.setState(state.PERMISSION_CHECK);
                LockManager.getInstance().unlock();
                break;

            case PERMISSION_CHECK:
                // With permission granted and a branch already chosen, branch selection is skipped
                // and the latest version is requested; without a branch, the branch list is
                // fetched first.
                if(VersionCheck.checkPermission(core)){
                    if(VersionCheck.isBranchSelected(core)){
                        core.setState(state.REQUEST_IN_PROGRESS);
                    }
                    else{
                        core.setState(state.REQUEST_BRANCH);
                    }
                }
                else{
                    core.setState(state.ERROR_PERMISSION_REQURE);
                }
                LockManager.getInstance().unlock();
                break;

            case REQUEST_BRANCH:
                    apiWorker.getBranchesFromServer(core, new ApiReceiver() {
                        @Override
                        public void onReceiveAnswer(Response response){
                            // A false result from checkBranch stores the server's list and waits
                            // for a branch choice, while a true result goes straight to the
                            // version request. Only setBranches is inside the try, so an error
                            // there still leads to SELECT_BRANCH.
                            if(!VersionCheck.checkBranch(core,(String[])response.body())){
                    try {
                        core.setBranches((String[]) (response.body()));
                    }catch (Exception e){PrintUtil.printStackTrace(e);}
                               core.setState(state.SELECT_BRANCH);
                            }
                            else{

                                core.setState(state.REQUEST_IN_PROGRESS);
                            }
                            LockManager.getInstance().unlock();
                        }
                        @Override
                        public void onFailure(){
                            // Both failure kinds wait TIMEOUT_MAX and then enter ERROR_CONNECTION,
                            // which waits again before retrying REQUEST_BRANCH.
                            core.setWait(state.ERROR_CONNECTION,Constants.TIMEOUT_MAX);
                            LockManager.getInstance().unlock();
                        }
                        @Override
                        public void onNetworkError(){
                            core.setWait(state.ERROR_CONNECTION,Constants.TIMEOUT_MAX);
                            LockManager.getInstance().unlock();
                        }
                    });
                break;

            case WAIT:
                // timeOut holds the moment setWait ran and timer holds the wait length, both in
                // milliseconds. For example, a wait set at 10000 with length 5000 resumes on the
                // first tick after 15000.
                if(core.getTimeOut()+core.getTimer()<System.currentTimeMillis()){
                    core.setState(core.getPreWaitState());
                    CleanUtils.cleanTimeout();
                }
                LockManager.getInstance().unlock();
                break;

            case SELECT_BRANCH:
                // A missing or empty branch list schedules a connection-error wait, but a
                // non-empty current branch then replaces that wait with the version request in the
                // same tick.
                if(core.getBranches()==null||core.getBranches().isEmpty()){
                    core.setWait(state.ERROR_CONNECTION,Constants.TIMEOUT_MAX);
                }
                if(core.getCurrentBranch()!=null&&!core.getCurrentBranch().isEmpty()){
                    core.setState(state.REQUEST_IN_PROGRESS);
                }
                LockManager.getInstance().unlock();
                break;

            case REQUEST_IN_PROGRESS:
                apiWorker.getLastVersion(core, new ApiReceiver() {
                    @Override
                    public void onReceiveAnswer(Response response){
                            try {
                                // The first array element is taken as the latest version. A null
                                // body, an empty array or a non-array body throws, and this same
                                // state is retried after TIMEOUT_DEF.
                                String[] argument = (String[]) (response.body());
                                core.setLastVersion(argument[0]);

                                if (VersionCheck.isNewVersion(core)) {
                                    core.setState(state.REQUEST_SOURCE);
                                } else {
                                    core.setState(state.READY_TO_OPEN);
                                }
                                LockManager.getInstance().unlock();
                            } catch (Exception e) {
                                core.setWait(state.REQUEST_IN_PROGRESS, Constants.TIMEOUT_DEF);
                                LockManager.getInstance().unlock();
                                PrintUtil.printStackTrace(e);
                            }

                    }
                    @Override
                    public void onFailure(){
                        core.setWait(state.REQUEST_IN_PROGRESS,Constants.TIMEOUT_DEF);
                        LockManager.getInstance().unlock();
                    }
                    @Override
                    public void onNetworkError(){
                        // Unlike the other requests, a network error here sets ERROR_CONNECTION
                        // with no wait; that case adds the TIMEOUT_MAX wait on the next tick.
                        core.setState(state.ERROR_CONNECTION);
                        LockManager.getInstance().unlock();
                    }
                });
                break;

            case REQUEST_SOURCE:
                apiWorker.getSource(core, new ApiReceiver() {
                    @Override
                    public void onReceiveAnswer(Response response){
                        try {
                            String[] argument = (String[])response.body();

                            // The step skips straight to DOWNLOAD_COMPLETE only when the returned
                            // link matches the stored one, checkTempFile passes and auto download
                            // is on. Every other outcome stores the link and goes to
                            // UPDATE_READY_TO_DOWNLOAD.
                            if(core.getLink()!=null&&core.getLink().equals(argument[0])){
                                if(FileUtils.checkTempFile()&&(core.getAutoDownLoad())){
                                    core.setState(state.DOWNLOAD_COMPLETE);
                                }
                                else{
                                    core.setLink(argument[0]);
                                    core.setState(state.UPDATE_READY_TO_DOWNLOAD);
                                }
                            }
                            else{
                                core.setLink(argument[0]);
                                core.setState(state.UPDATE_READY_TO_DOWNLOAD);
                            }
                            LockManager.getInstance().unlock();
                        } catch (Exception e) {
                            // A body that cannot be read as an array with a first element is
                            // retried from REQUEST_SOURCE after TIMEOUT_DEF.
                            core.setWait(state.REQUEST_SOURCE,Constants.TIMEOUT_DEF);
                            LockManager.getInstance().unlock();
                            PrintUtil.printStackTrace(e);
                        }

                    }
                    @Override
                    public void onFailure(){
                        core.setWait(state.REQUEST_SOURCE,Constants.TIMEOUT_DEF);
                        LockManager.getInstance().unlock();
                    }
                    @Override
                    public void onNetworkError(){
                        core.setWait(state.ERROR_CONNECTION,Constants.TIMEOUT_MAX);
                        LockManager.getInstance().unlock();
                    }
                });
                break;

            case ERROR_CONNECTION:
                // Every connection error waits TIMEOUT_MAX and then restarts from the branch
                // request, not from the step that failed.
                core.setWait(state.REQUEST_BRANCH,Constants.TIMEOUT_MAX);
                LockManager.getInstance().unlock();
                break;

            case UPDATE_READY_TO_DOWNLOAD:
                    // When checkFileIncomplete is true, the download starts only if auto download
                    // is on; otherwise the state stays unchanged and this case repeats each tick
                    // until something else changes it. A false result treats the file as already
                    // downloaded.
                    if(FileUtils.checkFileIncomplete()){
                        if(Settings.getInstance().autoDownload()){
                            core.setState(state.DOWNLOAD_IN_PROGRESS);
                        }
                        LockManager.getInstance().unlock();
                    }
                    else{
                        core.setState(state.DOWNLOAD_COMPLETE);
                        LockManager.getInstance().unlock();
                    }
                break;

            case DOWNLOAD_IN_PROGRESS:
                // A temp file that already passes checkTempFile ends this step without downloading
                // anything.
                if(FileUtils.checkTempFile()){
                    core.setState(state.DOWNLOAD_COMPLETE);
                    LockManager.getInstance().setDownloadComplete();
                    LockManager.getInstance().unlock();
                    break;
                }

                // Download data is cleaned first. If the saved download state is still non-zero
                // afterwards, the work goes to DOWNLOAD_CONTINUE instead of a fresh download.
                CleanUtils.cleanDownload();

                if(Settings.getInstance().getDownloadState()!=0){
                    core.setState(state.DOWNLOAD_CONTINUE);
                    LockManager.getInstance().setDownloadComplete();
                    LockManager.getInstance().unlock();
                    break;
                }


                // downloadFile returns its result directly, so this tick keeps the lock until the
                // call returns.
                if(DownLoadManager.downloadFile(core)){
                    core.setState(state.DOWNLOAD_COMPLETE);
                }
                else{
                    // If the status was changed to REJECTED_BY_USER during the download, it is
                    // left as is rather than overwritten; any other failure restarts from the
                    // version request.
                    if(core.getStatus()==state.REJECTED_BY_USER){
                        LockManager.getInstance().setDownloadComplete();
                        LockManager.getInstance().unlock();
                        break;
                    }
                    core.setState(state.REQUEST_IN_PROGRESS);
                }
                // The in-download flag is cleared on every exit from this case and from
                // DOWNLOAD_CONTINUE.
                LockManager.getInstance().setDownloadComplete();
                LockManager.getInstance().unlock();
                break;

            case DOWNLOAD_CONTINUE:
                // A failed resume restarts the full download when checkConnection succeeds and
                // moves to DOWNLOAD_FAILED when it does not. A user rejection is again left
                // untouched.
                if(DownLoadManager.downloadContinue(core)){
                    core.setState(state.DOWNLOAD_COMPLETE);
                }
                else{
                    if(core.getStatus()==state.REJECTED_BY_USER){
                        LockManager.getInstance().setDownloadComplete();
                        LockManager.getInstance().unlock();
                        break;
                    }
                    if(DownLoadManager.checkConnection(core)){
                        core.setState(state.DOWNLOAD_IN_PROGRESS);

                    }
                    else{
                        core.setState(state.DOWNLOAD_FAILED);
                    }
                }
                LockManager.getInstance().setDownloadComplete();
                LockManager.getInstance().unlock();
                break;

            case DOWNLOAD_COMPLETE:
                // A file that is still incomplete goes back to resuming before any hash is
                // requested.
                if(FileUtils.checkFileIncomplete()){
                    core.setState(state.DOWNLOAD_CONTINUE);
                    LockManager.getInstance().unlock();
                    break;
                }
                apiWorker.getMD5(core, new ApiReceiver() {
                    @Override
                    public void onReceiveAnswer(Response response){
                        try {
                            String[] arguments = (String[])response.body();

                            String md5 = arguments[0];

                            // The server hash is upper-cased with Locale.ROOT, so case mapping
                            // does not depend on the device locale. A match readies the install,
                            // resets the percentage and records the update time.
                            if(HashUtil.validate(md5.toUpperCase(Locale.ROOT))){
                                core.setState(state.UPDATE_READY_TO_INSTALL);
                                core.setPercentage(0);
                                Settings.getInstance().saveLastUpdate(System.currentTimeMillis());
                                LockManager.getInstance().unlock();
                            }
                            else{
                                // A hash mismatch, or any error while reading the body, discards
                                // the download and starts it again.
                                CleanUtils.cleanDownload();
                                core.setState(state.DOWNLOAD_IN_PROGRESS);
                                LockManager.getInstance().unlock();
                            }
                        } catch (Exception e) {
                            CleanUtils.cleanDownload();
                            PrintUtil.printStackTrace(e);
                            core.setState(state.DOWNLOAD_IN_PROGRESS);
                            LockManager.getInstance().unlock();
                        }

                    }
                    @Override
                    public void onFailure(){
                        // A failed hash request is retried from DOWNLOAD_COMPLETE after
                        // TIMEOUT_DEF.
                        core.setWait(state.DOWNLOAD_COMPLETE,Constants.TIMEOUT_DEF);
                        LockManager.getInstance().unlock();
                    }
                    @Override
                    public void onNetworkError(){
                        core.setWait(state.ERROR_CONNECTION,Constants.TIMEOUT_MAX);
                        LockManager.getInstance().unlock();
                    }
                });
                break;

            case DOWNLOAD_FAILED:
                // With a connection, the resume is retried after TIMEOUT_DEF; without one, the
                // failure state waits and checks again.
                if(DownLoadManager.checkConnection(core)){
                    core.setWait(state.DOWNLOAD_CONTINUE,Constants.TIMEOUT_DEF);
                }
                else{
                    core.setWait(state.DOWNLOAD_FAILED,Constants.TIMEOUT_DEF);
                }
                LockManager.getInstance().unlock();
                break;

            case DOWNLOAD_REJECTED:
                // A rejected download is discarded and the whole flow restarts from START.
                CleanUtils.cleanDownload();
                core.setState(state.START);
                LockManager.getInstance().unlock();
                break;

            default:
                // States with no case here, such as READY_TO_OPEN or UPDATE_READY_TO_INSTALL, only
                // release the lock and stay as they are.
                LockManager.getInstance().unlock();
                break;
        }
    }
}

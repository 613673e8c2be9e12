/*
 * Adds EventBus handling to the home screens. initDatas gets the DaoManager and registers this
 * activity, and onDestroy unregisters it. A single background subscriber receives every posted
 * object and dispatches it by class and type code. Doc events of type 8001 write the document
 * through the DAO off the main thread. The other recognised codes call hooks that are empty here
 * for subclasses to fill in, and hooks that touch views have to move to the main thread
 * themselves.
 */
package com.telririx.doclib.activity;

import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.doclib.event.ExpiredEventMsg;
import com.telririx.doclib.event.FolderEventMsg;
import com.telririx.doclib.event.OrderEventMsg;
import com.telririx.doclib.web.xlsx.data.DocData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseHomeActivity extends BaseSecureActivity {

    protected DaoManager daoManager;

    @Override
    public void initDatas() {
        daoManager = DaoManager.getInstance(this);
        // Registration depends on BaseActivity.onCreate calling initDatas, so a subclass that
        // overrides initDatas must call super to keep receiving events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void ResumeDatas() {
    }

    /**
     * Subscribing to Object delivers every event posted on the default bus, including
     * BaseActivity's ExpiredEventMsg; unrecognised classes are ignored. BACKGROUND runs on the
     * posting thread unless that is the main thread, in which case EventBus's background thread is
     * used.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object object) {

        if(object instanceof DocEventMsg){
            DocEventMsg eventMsg = (DocEventMsg) object;
            if(eventMsg != null){
                hanldeDocData(eventMsg);
            }
        }else if(object instanceof FolderEventMsg){
            FolderEventMsg eventMsg = (FolderEventMsg) object;
            if(eventMsg != null){
                hanldeFolderData(eventMsg);
            }
        }else if(object instanceof OrderEventMsg){
            OrderEventMsg eventMsg = (OrderEventMsg) object;
            if(eventMsg != null){
                handleOrderData(eventMsg);
            }
        }else if(object instanceof ExpiredEventMsg){
            ExpiredEventMsg eventMsg = (ExpiredEventMsg) object;
            if(eventMsg != null){
                handleExpired(eventMsg);
            }
        }
    }

    protected void handleExpired(ExpiredEventMsg msg){

    }

    /**
     * Only type 6000 is handled, and only the order number is passed on.
     */
    protected void handleOrderData(OrderEventMsg msg){
        if(msg.getType() == 6000){
            handleOrderStatus(msg.getNo());
        }
    }

    protected void handleOrderStatus(String no){

    }

    private void hanldeFolderData(FolderEventMsg msg){
        if(msg.getType() == 9001){
            updateFolderUI(msg.getFolderId());
        }
    }


    /**
     * Only 8001 touches storage, through updateDoc with the event's save flag. Codes 8002 to 8005
     * pass just the doc id to their UI hooks, and other codes are dropped.
     */
    private void hanldeDocData(DocEventMsg eventMsg){

        DocData docData = eventMsg.getDocData();
        if(eventMsg.getType() == 8001){
            daoManager.updateDoc(eventMsg.getDocId(), docData, eventMsg.isSave());
        }else if(eventMsg.getType() == 8002){
            updateUI(eventMsg.getDocId());
        }else if(eventMsg.getType() == 8003){
            delUpdateUI(eventMsg.getDocId());
        }else if(eventMsg.getType() == 8004){
            moveUpdateUI(eventMsg.getDocId());
        }else if(eventMsg.getType() == 8005){
            recoveryUpdateUI(eventMsg.getDocId());
        }
    }

    protected void updateUI(long docId){

    }

    protected void updateFolderUI(long folderId){

    }

    protected void delUpdateUI(long docId){

    }

    protected void moveUpdateUI(long docId){

    }

    protected void recoveryUpdateUI(long docId){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initDatas.
        EventBus.getDefault().unregister(this);
    }

}

/*
 * Creates an empty picture document in the folder the caller passes, opens DoodleActivity on it
 * and finishes with no screen of its own. All of the work runs from setDatas: createDooble inserts
 * the document through DaoManager, opens the editor, posts a refresh event carrying the new id,
 * then finishes.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.DoodleActivity;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.ppt.R;

import org.greenrobot.eventbus.EventBus;

public class NewDoobleActivity extends BaseActivity {

    /**
     * Message id that the handler uses to clear isCreate 500 ms after creation.
     */
    private static final int CREATEDOOBLE = 10001;
    /*文件夹id*/
    private long folderId;
    /*插入文件的id*/
    private long docId;
    /*创建涂鸦*/
    private boolean isCreate = false;
    /*Dao*/
    private DaoManager daoManager;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_dooble);
    }

    @Override
    public void initViews() {
        
    }

    @Override
    public void initDatas() {
        // Falls back to DaoManager.DEFALUTFOLDER when the caller passes no folder.
        folderId = getIntent().getLongExtra("folderId", DaoManager.DEFALUTFOLDER);
        daoManager = DaoManager.getInstance(this);
    }

    @Override
    public void setDatas() {
        createDooble(Config.PICTURETYPE);
    }

    @Override
    public void setListener() {
        
    }

    @Override
    public void ResumeDatas() {

    }

    @Override
    public void onClick(View v) {
        
    }

    private void createDooble(int type){
        isCreate = true;
        // The returned id is handed to DoodleActivity and to the EventBus event, so both refer to
        // the same new document.
        docId = daoManager.createDoc(null, folderId, type);
        addHandle("pic_create");
        intent = new Intent(this, DoodleActivity.class);
        intent.putExtra("docId", docId);
        Jump(intent);
        sendUpdteUI();
        finish();
        // Posted after finish(); the message still arrives 500 ms later and resets isCreate.
        handler.sendEmptyMessageDelayed(CREATEDOOBLE, 500);
    }

    private void sendUpdteUI(){
        // 刷新首页
        DocEventMsg eventMsg = new DocEventMsg();
        // Type 8002 with the new id lets subscribers on the home screen refresh.
        eventMsg.setType(8002);
        eventMsg.setDocId(docId);
        EventBus.getDefault().post(eventMsg);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CREATEDOOBLE:
                    isCreate = false;
                    break;
            }
        }
    };
}

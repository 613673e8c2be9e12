/*
 * Creates an empty PDF-type document as soon as the screen starts, in the folder given by the
 * "folderId" extra, and hands it straight to DocEditorActivity; no choices are shown. setDatas
 * runs the whole flow through createPdf, which also posts an update event and then finishes the
 * activity.
 */
package com.telririx.ppt.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.telririx.doclib.activity.BaseActivity;
import com.telririx.doclib.activity.DocEditorActivity;
import com.telririx.doclib.config.Config;
import com.telririx.doclib.dao.DaoManager;
import com.telririx.doclib.event.DocEventMsg;
import com.telririx.ppt.R;

import org.greenrobot.eventbus.EventBus;

public class NewPdfActivity extends BaseActivity  {

    /*操作消息 */
    private static final int CREATEPDF = 10001;
    private long folderId;             //文件夹Id
    private long docId;
    private boolean isCreate = false;
    private DaoManager daoManager;
    private Handler handler;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_new_pdf);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initDatas() {
        // Falls back to DaoManager.DEFALUTFOLDER when no folder is passed.
        folderId = getIntent().getLongExtra("folderId",DaoManager.DEFALUTFOLDER);
        daoManager = DaoManager.getInstance(this);
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case CREATEPDF:
                        isCreate = false;
                        break;
                }
            }
        };
    }

    @Override
    public void setDatas() {
        createPdf(Config.PDFTYPE);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void ResumeDatas() {

    }

    private void createPdf(int type) {
        isCreate = true;
        // The title is null, so the document is created untitled.
        docId = daoManager.createDoc(null,folderId,type);
        addHandle("pdf_create");
        intent = new Intent(this,DocEditorActivity.class);
        intent.putExtra("docId",docId);
        Jump(intent);
        // Posts the same type-8002 event as the spreadsheet screen, carrying docId.
        sendUpdteUI();
        finish();
        // Queued after finish, so it is the last step here; it clears isCreate 500 ms later.
        handler.sendEmptyMessageDelayed(CREATEPDF,500);
    }

    private void sendUpdteUI(){
        DocEventMsg eventMsg = new DocEventMsg();
        eventMsg.setType(8002);
        eventMsg.setDocId(docId);
        EventBus.getDefault().post(eventMsg);
    }
}
